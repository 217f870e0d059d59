/*
 * Binds server items to grid cells that show a poster, a title and an optional hot badge. setList
 * clears the per-position ItemData cache before handing the list to the base adapter. getView
 * translates each item once and caches it by position, then bindData on the holder fills the
 * fields marked with @Poster and @Title. Positions below hotLimit show the badge, and release
 * clears the cache together with the base adapter's state.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.data.annotation.Poster;
import com.telritec.data.annotation.ServerData;
import com.telritec.data.annotation.Title;
import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.pad.R;
import com.telritec.ui.core.adapter.ImageBaseAdapter;
import com.telritec.ui.core.holder.CoreViewHolder;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class ItemListAdapter extends ImageBaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * ItemData per list position. It is valid only for the list it was built from, hence it is
	 * cleared on setList and release.
	 */
	private SparseArray<ItemData> sparseArray = new SparseArray<ItemData>();
	/**
	 * 0 means no cell shows the badge; VideoListViewPageFragment sets 10.
	 */
	private int hotLimit=0;
	

    public ItemListAdapter(Activity activity) {
        super(activity);
        mInflater = LayoutInflater.from(mContext.get());
    }

    public ItemListAdapter(Fragment fragment) {
        super(fragment);
        mInflater = LayoutInflater.from(mContext.get());
    }

    public ItemListAdapter(android.support.v4.app.Fragment fragment) {
        super(fragment);
        mInflater = LayoutInflater.from(mContext.get());
    }

    public ItemListAdapter(FragmentActivity activity) {
        super(activity);
        mInflater = LayoutInflater.from(mContext.get());
    }

    @Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public void setList(List<SrvData> list) {
		// A new list is translated afresh: the cache is by position.
		sparseArray.clear();
		super.setList(list);
	}

	/**
	 * Positions 0 to limit-1 get the hot badge; for example, 10 marks the first ten.
	 */
	public void setHotLimit(int limit){
		hotLimit=limit;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hld;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_sub_item, null);
			// The cell height is 1.2 times the normal image height, and the image inside uses the
			// same size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AvitApplication.getNormalImageWidth() , (int)(AvitApplication.getNormalImageHeight()*1.2f)));
			hld = new ViewHolder(requestManager);
			hld.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
            // Placeholder until bindData loads the poster.
            hld.imageView.setImageResource(R.drawable.haibao_logo_nan);
			hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(AvitApplication.getNormalImageWidth() , (int)(AvitApplication.getNormalImageHeight()*1.2f)));
			hld.textView = (TextView) convertView.findViewById(R.id.textView);
			hld.hot= (ImageView) convertView.findViewById(R.id.hot);
			convertView.setTag(hld);
		} else {
			hld = (ViewHolder) convertView.getTag();
		}

        ItemData info = sparseArray.get(position);
        if (info == null) {
            info = mList.get(position).translate(ItemData.class);
            sparseArray.put(position, info);
        }
		// If translation yields null, a recycled cell keeps what it showed before.
		if (info != null) {
            hld.bindData(info);
		}
		// Set in both directions on every call because cells are recycled between positions.
		if(position<hotLimit){
			hld.hot.setVisibility(View.VISIBLE);
		}else{
			hld.hot.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void release() {
		super.release();
		sparseArray.clear();
	}

    /**
     * The annotations tell CoreViewHolder which fields receive the MIN poster and the title; the
     * adapter sets hot itself.
     */
    @ServerData
    static class ViewHolder extends CoreViewHolder{
        @Poster(key=Poster.KEY.MIN)
		ImageView imageView;
		@Title
		TextView textView;
		ImageView hot;

        public ViewHolder(RequestManager requestManager) {
            super(requestManager);
        }
    }

}
