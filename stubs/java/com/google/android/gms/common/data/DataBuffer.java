// Stand-in for Google Play services' data buffers: a list that can be closed.
package com.google.android.gms.common.data;

import java.util.List;

public class DataBuffer<T> {
    private List<T> items;

    public DataBuffer(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void close() {
        items = null;
    }
}
