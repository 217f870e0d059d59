/*
 * Shows up to seven movie entries as fixed-size poster tiles with a title, using the list and
 * inflater from AbsBaseAdapter. Each tile loads the first URL of the movie's semicolon-separated
 * poster list through the inherited image fetcher, when one is available.
 */
package com.telritec.ott.pad.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.pad.R;

import java.util.List;

public class SubListAdapter extends AbsBaseAdapter<DataMovieInfo> {

	@Override
	public int getCount() {
		int count = 0;
		if (mList == null) {
			count = 0;
		} else if (mList.size() <= 7) {
			count = mList.size();
		} else {
			// Lists longer than seven are cut to their first seven entries.
			count = 7;
		}

		return count;
	}

	public SubListAdapter(Context ctx) {
		super();
	}

	public SubListAdapter(Context ctx, List<DataMovieInfo> infos) {
		super(infos);
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// 获取当前的ITEM
		DataMovieInfo info = mList.get(pos);
		ViewHolder hld = null;
		if (null == view) {
			// The tile and its image are both sized to the normal image dimensions, and the
			// placeholder is set only here, when the view is first created.
			view = mInflater.inflate(R.layout.home_sub_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AvitApplication
					.getNormalImageWidth(), AvitApplication
					.getNormalImageHeight()));

			hld = new ViewHolder();
			hld.imageView = (ImageView) view.findViewById(R.id.imageView);
			hld.imageView.setImageResource(R.drawable.haibao_logo_nan);
			hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(
					AvitApplication.getNormalImageWidth(), AvitApplication
							.getNormalImageHeight()));
			hld.textView = (TextView) view.findViewById(R.id.textView);
			view.setTag(hld);
		}
		hld = (ViewHolder) view.getTag();

		hld.textView.setText(info.getTitleBrief());

		ImageFetcher mImageFetcher = getImageFetcher();

		// With no fetcher the image keeps whatever it showed before.
		if (mImageFetcher != null) {
			String posterUrl = info.getPosterUrl();
			String posterUrls[] = posterUrl.split(";");
			// A URL string without semicolons yields itself as the only element.
			mImageFetcher.loadImage(posterUrls[0], hld.imageView);// 返回海报URL中第一个
		}
		return view;
	}

	@Override
	public void release() {
		super.release();
	}
}
