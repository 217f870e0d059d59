package com.telritec.data.core;

import com.telritec.data.annotation.Poster;

import java.util.EnumMap;
import java.util.Map;

/** What a list shows of an item: its id, title and poster addresses by size. */
public class ItemData {

    private String id;
    private String title;
    private final Map<Poster.KEY, Object> poster = new EnumMap<Poster.KEY, Object>(Poster.KEY.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<Poster.KEY, Object> getPoster() {
        return poster;
    }
}
