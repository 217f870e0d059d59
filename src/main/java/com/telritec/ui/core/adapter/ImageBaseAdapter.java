/*
 * Holds a list of server items for an adapter view, together with a Glide request manager made for
 * the activity or fragment that owns it, so subclasses that draw rows can load images tied to that
 * owner's lifecycle. The owner's context is held weakly. setList swaps the list and redraws.
 * release drops the list, so the count falls to zero. getItemId is the position itself.
 */
package com.telritec.ui.core.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telritec.data.core.SrvData;

import java.lang.ref.WeakReference;
import java.util.List;

/** An adapter over server items whose images load through Glide for the owning screen. */
public abstract class ImageBaseAdapter extends BaseAdapter {

    protected List<SrvData> mList;
    /**
     * Held weakly so the adapter does not keep the screen alive; subclasses reading it must allow
     * get() to return null.
     */
    protected WeakReference<Context> mContext;
    protected RequestManager requestManager;

    public ImageBaseAdapter(Activity activity) {
        mContext = new WeakReference<Context>(activity);
        requestManager = Glide.with(activity);
    }

    /**
     * For either kind of fragment, the context is the activity it is attached to at construction
     * time, which is null before attachment; Glide requests follow the fragment's lifecycle.
     */
    public ImageBaseAdapter(Fragment fragment) {
        mContext = new WeakReference<Context>(fragment.getActivity());
        requestManager = Glide.with(fragment);
    }

    public ImageBaseAdapter(android.support.v4.app.Fragment fragment) {
        mContext = new WeakReference<Context>(fragment.getActivity());
        requestManager = Glide.with(fragment);
    }

    public ImageBaseAdapter(FragmentActivity activity) {
        mContext = new WeakReference<Context>(activity);
        requestManager = Glide.with(activity);
    }

    /**
     * The list is kept by reference, so later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void setList(List<SrvData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Observers are not notified here, so a view still showing rows keeps them until it asks for
     * the count again.
     */
    public void release() {
        mList = null;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a set list and a position from 0 to getCount() - 1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
