// Stand-in for the Adapty SDK's ImmutableList (com.adapty:android-sdk is not served here): a
// read-only list.
package com.adapty.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ImmutableList<T> extends AbstractList<T> {
    private final List<T> items;

    public ImmutableList(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
