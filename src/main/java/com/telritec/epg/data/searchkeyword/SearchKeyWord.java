/*
 * Holds the reply listing the most searched words. The getter copies them into a new array, or
 * gives null when they are absent.
 */
package com.telritec.epg.data.searchkeyword;

import com.telritec.epg.data.common.Rsp;

import java.util.List;

/** The words most searched for. */
public class SearchKeyWord extends Rsp {

    private List<String> search_keyword;

    public String[] getSearch_keyword() {
        return search_keyword == null ? null : search_keyword.toArray(new String[search_keyword.size()]);
    }
}
