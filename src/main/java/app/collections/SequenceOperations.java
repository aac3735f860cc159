/*
 * Declares no members and is visible only within app.collections.
 */
package app.collections;

class SequenceOperations {
}
