/*
 * Declares the editing operations a refreshable adapter offers over items of type T: appending,
 * inserting at an index, replacing, removing, clearing and reloading.
 */
package com.obrilor.fwidget.adapter;

import java.util.List;

public interface FSRefreshAdapterCallBack<T> {
    /**
     * Pairs an item with an index, so the batch add, remove and replace calls can give each item
     * its own position.
     */
    public static class Current<T> {
        public int position;
        public T t;
    }

    void add(T t);

    void add(T t, int i);

    void addAll(List<T> list);

    void addAll(List<T> list, int i);

    void addCurrentAll(List<Current<T>> list);

    void clear();

    void reload(List<T> list);

    void remove(int i);

    void remove(T t);

    void removeCurrentAll(List<Current<T>> list);

    void replace(T t, int i);

    void replaceCurrentAll(List<Current<T>> list);
}
