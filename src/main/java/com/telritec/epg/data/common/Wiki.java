/*
 * Holds a wiki from the server. The getters hand its lists out as new arrays, or null for an
 * absent list, and fill turns it into a list item.
 */
package com.telritec.epg.data.common;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;

import java.util.List;

/** A programme's entry: a series, film or show, with its category tags, posters and stills. */
public class Wiki extends SrvData {

    private String id;
    private String title;
    private String desc;
    private List<String> tags;
    private WikiInfo info;
    /** From the smallest size to the largest. */
    private List<WikiCover> poster;
    private List<WikiCover> screens;

    /**
     * WikiInfo uses this too. The list is copied into a new array, so changing the array leaves
     * the wiki as it was; a null list gives null.
     */
    static String[] array(List<String> list) {
        return list == null ? null : list.toArray(new String[list.size()]);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String[] getTags() {
        return array(tags);
    }

    public WikiInfo getInfo() {
        return info;
    }

    public WikiCover[] getPoster() {
        return poster == null ? null : poster.toArray(new WikiCover[poster.size()]);
    }

    public WikiCover[] getScreens() {
        return screens == null ? null : screens.toArray(new WikiCover[screens.size()]);
    }

    @Override
    protected void fill(ItemData item) {
        item.setId(id);
        item.setTitle(title);
        // Each cover puts its url under the Poster.KEY that its type names, so a later cover of
        // the same type replaces an earlier one. Stills are not put in.
        if (poster != null) {
            for (WikiCover cover : poster) {
                cover.fill(item);
            }
        }
    }
}
