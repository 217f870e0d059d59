package com.telritec.epg.data.common;

import com.telritec.data.annotation.Poster;
import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;

/** A picture of a wiki, a poster or a still, and the size it is for (a {@link Poster.KEY} name). */
public class WikiCover extends SrvData {

    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    @Override
    protected void fill(ItemData item) {
        item.getPoster().put(Poster.KEY.valueOf(type), url);
    }
}
