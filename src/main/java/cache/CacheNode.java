/*
 * Holds one cached value twice: as a field and inside an immutable key-value entry built once at
 * construction; prev and next are the links BaseCache maintains.
 */
package cache;

import java.util.AbstractMap;
import java.util.Map;

public final class CacheNode<K, V> {
    final V value;
    final Map.Entry<K, V> entry;
    CacheNode<K, V> prev;
    CacheNode<K, V> next;

    CacheNode(K key, V value) {
        this.value = value;
        this.entry = new AbstractMap.SimpleImmutableEntry<K, V>(key, value);
    }
}
