/*
 * Supplies list rows that each show one poster image, reusing recycled rows through a holder kept
 * in the row's tag. getView inflates or reuses a row, looks up the translated ItemData for the
 * position in a cache, fills the cache on a miss, and hands the result to the holder for binding.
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
import android.widget.ImageView;

import com.telritec.data.annotation.Poster;
import com.telritec.data.annotation.ServerData;
import com.telritec.data.core.ItemData;
import com.telritec.ott.pad.R;
import com.telritec.ui.core.adapter.ImageBaseAdapter;
import com.telritec.ui.core.holder.CoreViewHolder;
import com.bumptech.glide.RequestManager;

public class ScreenListAdapter extends ImageBaseAdapter {

	/**
	 * Cache keyed by position, so a row that scrolls back into view reuses its earlier translation
	 * instead of converting the entry again.
	 */
	private SparseArray<ItemData> sparseArray = new SparseArray<ItemData>();

	private LayoutInflater mInflater;
	/**
	 * The four constructors differ only in the owner they pass to the superclass; each then builds
	 * the inflater from the context the superclass stores, so that step must come after super.
	 */
	public ScreenListAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public ScreenListAdapter(Fragment fragment) {
		super(fragment);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public ScreenListAdapter(android.support.v4.app.Fragment fragment) {
		super(fragment);
		mInflater = LayoutInflater.from(mContext.get());
	}

	public ScreenListAdapter(FragmentActivity activity) {
		super(activity);
		mInflater = LayoutInflater.from(mContext.get());
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.epg_actor_item, null);
			holder = new ViewHolder(requestManager);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, which was set when the row was
			// first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		ItemData info = sparseArray.get(position);
		if (info == null) {
			info = mList.get(position).translate(ItemData.class);
			sparseArray.put(position, info);
		}
		// A translation that returns null is stored but reads back as null, so the next call
		// translates again and binding is skipped meanwhile.
		if (info != null) {
			holder.bindData(info);
		}
		return convertView;
	}

	@ServerData
	static class ViewHolder extends CoreViewHolder {
		@Poster(key = Poster.KEY.NORMAL)
		public ImageView img;

		public ViewHolder(RequestManager requestManager) {
			super(requestManager);
		}
	}
}
