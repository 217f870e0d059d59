package com.telritec.ott.data.provider.abs;

import com.telritec.ott.data.provider.exception.ProviderException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list from the portal, loaded page by page: the first {@link #getList(Object)} after
 * {@link #setUpdate(boolean)} loads page 1, each later one adds the next page, and every call
 * returns all pages loaded so far.
 */
public abstract class AbsDataListProvider<T> {

    private List<T> mList;
    private int page;
    private boolean update = true;

    /** Loads page {@code page}, from 1; a list without pages gives everything on page 1 and nothing after. */
    protected abstract List<T> loadPage(Object param, int page) throws ProviderException;

    public List<T> getList() throws ProviderException {
        return getList(null);
    }

    public synchronized List<T> getList(Object param) throws ProviderException {
        if (update || mList == null) {
            mList = new ArrayList<T>(loadPage(param, 1));
            page = 1;
            update = false;
        } else {
            List<T> more = loadPage(param, page + 1);
            if (!more.isEmpty()) {
                mList.addAll(more);
                page++;
            }
        }
        return new ArrayList<T>(mList);
    }

    /** The pages loaded so far, or null before the first load. */
    public synchronized List<T> getCurrentData() {
        return mList == null ? null : new ArrayList<T>(mList);
    }

    public synchronized void setUpdate(boolean update) {
        this.update = update;
    }
}
