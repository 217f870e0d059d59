/*
 * Holds the reply of a wiki-list action. Each entry wraps one Wiki, and EPGProvider.wikis unwraps
 * these into the list it hands to a screen.
 */
package com.telritec.epg.data.getWikiss;

import com.telritec.epg.data.common.Rsp;
import com.telritec.epg.data.common.Wiki;

import java.util.List;

/** A list of wikis. */
public class GetWikiss extends Rsp {

    private List<Wikis> wikis;

    public Wikis[] getWikis() {
        return wikis == null ? null : wikis.toArray(new Wikis[wikis.size()]);
    }

    public static class Wikis {

        private Wiki wiki;

        public Wiki getWiki() {
            return wiki;
        }
    }
}
