// Stand-in for the Adapty SDK's ImmutableMap (com.adapty:android-sdk is not served here): a
// read-only map, looked up by key and iterated entry by entry.
package com.adapty.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ImmutableMap<K, V> implements Iterable<ImmutableMap.Entry<K, V>> {
    private final Map<K, V> map;

    public ImmutableMap(Map<K, V> map) {
        this.map = new LinkedHashMap<>(map);
    }

    public V get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public Set<Entry<K, V>> entrySet() {
        Set<Entry<K, V>> entries = new LinkedHashSet<>();
        for (Map.Entry<K, V> e : map.entrySet()) {
            entries.add(new Entry<>(e.getKey(), e.getValue()));
        }
        return entries;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        return entrySet().iterator();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static final class Entry<K, V> {
        private final K key;
        private final V value;

        Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }
    }
}
