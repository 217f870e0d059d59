/*
 * Supplies grid cells that show a poster, a title and a badge, sized from the application's normal
 * image dimensions for a two-way list view. Each list entry is translated to ItemData once and
 * cached by position, then bound through the holder, while the badge is switched by position.
 * release clears the cache along with the superclass cleanup.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritec.data.annotation.Poster;
import com.telritec.data.annotation.ServerData;
import com.telritec.data.annotation.Title;
import com.telritec.data.core.ItemData;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.pad.R;
import com.telritec.ui.core.adapter.ImageBaseAdapter;
import com.telritec.ui.core.holder.CoreViewHolder;
import com.bumptech.glide.RequestManager;
import com.jess.ui.TwoWayAbsListView;

public class SubListAdapter extends ImageBaseAdapter {

	/**
	 * Translations cached by position; only release empties it.
	 */
	private SparseArray<ItemData> sparseArray = new SparseArray<ItemData>();
	private LayoutInflater mInflater;

	public SubListAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public SubListAdapter(Fragment fragment) {
		super(fragment);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public SubListAdapter(android.support.v4.app.Fragment fragment) {
		super(fragment);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public SubListAdapter(FragmentActivity activity) {
		super(activity);
		mInflater = LayoutInflater.from(mContext.get());
	}

	@Override
	public int getCount() {
		// Returns 0 when no list has been set, so the view can ask for the count before data
		// arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hld;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_sub_item, null);
			// Cell height is 1.2 times the normal image height, cut to an int: a normal height of
			// 200 gives 240, while the width stays the normal width.
			convertView.setLayoutParams(new TwoWayAbsListView.LayoutParams(AvitApplication.getNormalImageWidth(),
					(int) (AvitApplication.getNormalImageHeight() * 1.2f)));
			hld = new ViewHolder(requestManager);
			hld.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// The placeholder drawable is set only when the cell is inflated, before any poster is
			// bound.
			hld.imageView.setImageResource(R.drawable.haibao_logo_nan);
			hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(AvitApplication.getNormalImageWidth(),
					(int) (AvitApplication.getNormalImageHeight() * 1.2f)));
			
			hld.textView = (TextView) convertView.findViewById(R.id.textView);
			hld.hot = (ImageView) convertView.findViewById(R.id.hot);
			convertView.setTag(hld);
		} else {
			hld = (ViewHolder) convertView.getTag();
		}
		ItemData info = sparseArray.get(position);
		if (info == null) {
			info = mList.get(position).translate(ItemData.class);
			sparseArray.put(position, info);
		}
		// The null check covers a translation that yields null; that value is stored but reads
		// back as null, so the next call translates again.
		if (info != null) {
			hld.bindData(info);
		}
		
		// the first three items carry the "hot" badge
		if (position < 3) {
			hld.hot.setVisibility(ImageView.VISIBLE);
		} else {
			hld.hot.setVisibility(ImageView.GONE);
		}
		
		return convertView;
	}

	@ServerData
	static class ViewHolder extends CoreViewHolder {
		@Title
		TextView textView;

		@Poster(key = Poster.KEY.MIN)
		ImageView imageView;
		
		ImageView hot;
		public ViewHolder(RequestManager requestManager) {
			super(requestManager);
		}
	}

	@Override
	public void release() {
		// The superclass release runs first, then the cache is emptied so later views translate
		// afresh.
		super.release();
		sparseArray.clear();
	}
}
