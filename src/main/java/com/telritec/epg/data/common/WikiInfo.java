/*
 * Holds a wiki's director, writer and starring names. Each getter copies its list into a new array
 * through Wiki.array, or gives null when the list is absent.
 */
package com.telritec.epg.data.common;

import java.io.Serializable;
import java.util.List;

/** Who made a wiki. */
public class WikiInfo implements Serializable {

    private List<String> director;
    private List<String> writer;
    private List<String> starring;

    public String[] getDirector() {
        return Wiki.array(director);
    }

    public String[] getWriter() {
        return Wiki.array(writer);
    }

    public String[] getStarring() {
        return Wiki.array(starring);
    }
}
