/*
 * Keeps cache nodes in a doubly linked list with the newest at the head. remove unlinks whichever
 * node the subclass's findNode returns, and addNode pushes a new node in front, so a subclass
 * pairs addNode with its own key index.
 */
package cache;

/**
 * Keeps the nodes in a doubly linked list; subclasses index them by key through findNode.
 */
public abstract class BaseCache<K, V> {
    private CacheNode<K, V> head;

    protected abstract CacheNode<K, V> findNode(K key);

    public abstract V put(K key, V value);

    public V remove(K key) {
        CacheNode<K, V> node = findNode(key);
        if (node == null) return null;
        // With no prev the node is the head, so head moves to its successor; removing the only
        // node leaves head null.
        if (node.prev != null) node.prev.next = node.next;
        else head = node.next;
        if (node.next != null) node.next.prev = node.prev;
        node.prev = null;
        node.next = null;
        return node.value;
    }

    protected CacheNode<K, V> addNode(K key, V value) {
        CacheNode<K, V> node = new CacheNode<K, V>(key, value);
        node.next = head;
        if (head != null) head.prev = node;
        head = node;
        return node;
    }
}
