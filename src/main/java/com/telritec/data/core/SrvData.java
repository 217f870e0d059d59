package com.telritec.data.core;

import java.io.Serializable;

/** An item from a server, shown through the {@link ItemData} it translates into. */
public abstract class SrvData implements Serializable {

    /** Puts this item's id, title and posters into {@code item}. */
    protected abstract void fill(ItemData item);

    public <T> T translate(Class<T> c) {
        ItemData item = new ItemData();
        fill(item);
        return c.cast(item);
    }
}
