package com.telritec.data.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads data once per parameter and keeps it: a later {@link #get(Object)} with an equal parameter
 * gets the kept value until {@link #setUpdate(boolean)} drops them all. A null load is not kept.
 */
public abstract class DataProvider<T> {

    private final Map<String, T> cache = new HashMap<String, T>();

    protected abstract T initData(Object obj);

    public T get() {
        return get(null);
    }

    public T get(Object param) {
        String key = String.valueOf(param);
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
        }
        T data = initData(param);
        if (data != null) {
            synchronized (cache) {
                cache.put(key, data);
            }
        }
        return data;
    }

    public void setUpdate(boolean update) {
        if (update) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }
}
