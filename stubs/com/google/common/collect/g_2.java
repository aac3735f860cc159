// Stand-in for Guava's ImmutableList: a read-only list.
package com.google.common.collect;

import java.util.AbstractList;

public class g_2<E> extends AbstractList<E> {
    private final Object[] items;

    private g_2(Object... items) { this.items = items; }

    public static <E> g_2<E> w(E element) { return new g_2<>(element); }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) { return (E) items[index]; }

    @Override
    public int size() { return items.length; }
}
