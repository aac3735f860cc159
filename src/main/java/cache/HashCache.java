/*
 * Indexes BaseCache nodes in a HashMap by key, so findNode, contains and getEntry are plain map
 * lookups.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

public class HashCache<K, V> extends BaseCache<K, V> {
    private HashMap<K, CacheNode<K, V>> map = new HashMap<K, CacheNode<K, V>>();

    //判断key是否在缓存
    public boolean contains(K key) {
        return map.containsKey(key);
    }

    //查找节点 若找到 返回cacheNode
    @Override
    protected CacheNode<K, V> findNode(K key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        CacheNode<K, V> node = findNode(key);
        // An existing key is not overwritten: put returns its current value and leaves the node as
        // it is. A null return means a new node was added.
        if (node != null) return node.value;
        map.put(key, addNode(key, value));
        return null;
    }

    @Override
    public V remove(K key) {
        V value = super.remove(key);
        map.remove(key);
        return value;
    }

    public Map.Entry<K, V> getEntry(K key) {
        if (contains(key)) {
            return map.get(key).entry;
        }
        return null;
    }
}
