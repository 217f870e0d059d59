package com.telritec.data.core;

import java.util.List;

/** What a provider hands to a screen: the server's error, its items, and any other payload. */
public class UISrvData {

    public Error error;
    public List<SrvData> mList;
    public Object object;
}
