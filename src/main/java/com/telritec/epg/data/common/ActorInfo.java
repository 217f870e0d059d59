/*
 * Holds an actor from the server and turns it into an ItemData for lists, with its id, its name as
 * the title, and its cover.
 */
package com.telritec.epg.data.common;

import com.telritec.data.annotation.Poster;
import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;

/** An actor: name, biography and picture. */
public class ActorInfo extends SrvData {

    private String id;
    private String title;
    private String content;
    private String cover;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    @Override
    protected void fill(ItemData item) {
        item.setId(id);
        item.setTitle(title);
        // One cover serves every size: it goes under MIN, NORMAL and LARGE alike.
        for (Poster.KEY key : Poster.KEY.values()) {
            item.getPoster().put(key, cover);
        }
    }
}
