/*
 * An empty interface: implementing it adds no methods, only the type itself.
 */
package app.markers;

public interface CollectionMarker {
}
