/*
 * Base for list adapters: rows live in mList, and subclasses reach the poster loader through
 * getImageFetcher and write getView themselves. The inflater is taken from the application
 * instance, so AvitApplication.onCreate must have run first. setList swaps the rows and asks the
 * attached view to redraw, and release drops both list and fetcher, after which getCount reports
 * 0.
 */
package com.telritec.ott.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;

import java.util.List;

/** An adapter over a list, with the image fetcher its rows load posters through. */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;
    private ImageFetcher mImageFetcher;

    public AbsBaseAdapter() {
        mContext = AvitApplication.getAppInstance();
        mInflater = LayoutInflater.from(mContext);
    }

    public AbsBaseAdapter(List<T> list) {
        this();
        mList = list;
    }

    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    public void setImageFetcher(ImageFetcher fetcher) {
        mImageFetcher = fetcher;
    }

    public void release() {
        mList = null;
        mImageFetcher = null;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Precondition: a list is set and position is below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order, not the items.
        return position;
    }
}
