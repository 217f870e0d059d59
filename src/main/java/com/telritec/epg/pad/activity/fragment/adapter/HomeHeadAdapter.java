/*
 * Feeds a head gallery with large posters and repeats the same items: it reports 200 positions and
 * maps each one to position modulo the list size. Each item is translated to ItemData once and
 * cached by that index. release clears the cache along with the base adapter's state. Every slot
 * of the first item shows a bundled asset image instead of a poster.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telritec.data.annotation.Poster;
import com.telritec.data.core.ItemData;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.ui.GalleryImageView;
import com.telritec.ott.pad.R;
import com.telritec.ui.core.adapter.ImageBaseAdapter;

public class HomeHeadAdapter extends ImageBaseAdapter {

	private SparseArray <ItemData> sparseArray = new SparseArray <ItemData>();

	private int screenWidth;

	private int imageVPadding;

	public HomeHeadAdapter(Activity activity) {
		super(activity);
		init(activity);
	}

	public HomeHeadAdapter(Fragment fragment) {
		super(fragment);
		init(fragment.getActivity());
	}

	public HomeHeadAdapter(android.support.v4.app.Fragment fragment) {
		super(fragment);
		init(fragment.getActivity());
	}

	public HomeHeadAdapter(FragmentActivity activity) {
		super(activity);
		init(activity);
	}

	/**
	 * Stores a quarter of the app width, rounded to nearest (e.g. 1282 / 4 = 320.5, plus 0.5 gives
	 * 321), and the head-image vertical padding from resources.
	 */
	private void init(Activity activity) {
		screenWidth =AvitApplication.getWidth();
		screenWidth = (int) (screenWidth / 4.0 + 0.5);
		imageVPadding = (int) activity.getResources().getDimension(R.dimen.head_image_vertical_padding);
	}

	@Override
    public int getCount() {
		// A fixed 200 positions lets the gallery scroll through the items repeatedly. Example:
		// with 3 items, position 7 shows item 1.
		return mList == null || mList.isEmpty() ? 0 : 200;
	}

	@Override
    public Object getItem(int position) {
		return mList.get(position%mList.size());
	}

	@Override
    public long getItemId(int position) {
		return position;
	}



	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		GalleryImageView view;
		if (convertView == null) {
			view = new GalleryImageView(mContext.get());
			// With no items, an empty image view is returned without layout or binding.
			if (mList == null || mList.isEmpty()) {
				return view;
			}
			view.setPadding(0, 0, 0, 0);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// The height is the head-image width divided by 1.48.
			view.setLayoutParams(new Gallery.LayoutParams(AvitApplication.getHeadImageWidth() ,(int) (AvitApplication.getHeadImageWidth()/1.48f)));
			view.setImageResource(R.drawable.na_big);
			convertView = view;
		} else {
			view = (GalleryImageView) convertView;
		}

        // The cache key is the item index, not the gallery position, so all repeats of an item
        // share one translation.
        ItemData info = sparseArray.get(position%mList.size());
        if (info == null) {
            info = mList.get(position % mList.size()).translate(ItemData.class);
            sparseArray.put(position % mList.size(), info);
        }
		if (info != null) {
            // Every repeat of item 0 (positions 0, n, 2n, …) shows the bundled asset image; other
            // items load their LARGE poster with a placeholder.
            if (position % mList.size() == 0) {
                requestManager.load("file:///android_asset/guangchangwu.jpg").into(view);
            } else {
                requestManager.load((String) info.getPoster().get(Poster.KEY.LARGE))
                        .placeholder(R.drawable.na_big).into(view);
            }

		}
		return convertView;
	}

	@Override
	public void release() {
		super.release();
		sparseArray.clear();
	}

}
