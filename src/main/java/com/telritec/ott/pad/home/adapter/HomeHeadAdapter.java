/*
 * Feeds a gallery of head posters from a list of NodeInfo items and presents the list as a long
 * loop. getCount reports 200 positions when the list has items, and getItem and getView map each
 * position back with position modulo the list size. For each position getView sizes a
 * GalleryImageView to the head image dimensions and shows a placeholder. It then picks one poster
 * URL from the node's semicolon-separated URL and spec lists and hands it to the inherited image
 * fetcher.
 */
package com.telritec.ott.pad.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.ui.GalleryImageView;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.pad.R;

import java.util.List;

public class HomeHeadAdapter extends AbsBaseAdapter<NodeInfo> {
	private int screenWidth;
	private int imageHPadding, imageVPadding;

	public HomeHeadAdapter(final Activity activity) {

		// A quarter of the screen width, rounded to nearest: a 1280-pixel screen gives 1280 / 4 +
		// 0.5 = 320.5, truncated to 320.
		screenWidth = AvitApplication.getWidth();
		screenWidth = (int) ((double) screenWidth / 4 + 0.5);

		imageHPadding = (int) mContext.getResources().getDimension(
				R.dimen.head_image_horizontal_padding);
		imageVPadding = (int) mContext.getResources().getDimension(
				R.dimen.head_image_vertical_padding);
	}

	public HomeHeadAdapter(final Activity activity, final List<NodeInfo> list) {
		mContext = AvitApplication.getAppInstance();
		mList = list;

		screenWidth = AvitApplication.getWidth();
		screenWidth = (int) ((double) screenWidth / 4 + 0.5);
		imageHPadding = (int) mContext.getResources()
				.getDimension(R.dimen.head_image_horizontal_padding);
		imageVPadding = (int) mContext.getResources()
				.getDimension(R.dimen.head_image_vertical_padding);

	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList != null && !mList.isEmpty()) {
			// With 5 items, position 7 shows item 7 % 5 = 2, so the 200 positions cycle through
			// the list.
			count = 200;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryImageView imageView = null;
		if (convertView == null) {
			imageView = new GalleryImageView(mContext);

			// A fresh view returns here bare for an empty list, so the modulo by the list size
			// below is not reached with zero.
			if (mList == null || mList.isEmpty()) {
				return imageView;
			}
			imageView.setPadding(0, imageVPadding, 0, imageVPadding);
			convertView = imageView;
		} else {
			imageView = (GalleryImageView) convertView;
		}

		try {
			NodeInfo node = mList.get(position % mList.size());

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(AvitApplication
					.getHeadImageWidth(), AvitApplication
					.getHeadImageHeight()));

			// The placeholder stays visible if selection or loading throws, because any exception
			// is caught and only printed.
			imageView.setImageResource(R.drawable.na_big);
			int i = 0;
			String[] posterUrls = node.getPosterUrl().trim().split(";");
			String[] posterSpecs = node.getPosterSpec().trim().split(";");
			// URLs and specs are matched by index, and the first URL is kept when no rule below
			// matches.
			String posterUrl = posterUrls[0];
			for (i = 0; i < posterSpecs.length; i++) {
				if (posterSpecs[i].equalsIgnoreCase("369*270")) {// 优先找海报中固定大小的图标
					posterUrl = posterUrls[i];
					break;
				}
			}
			// The index reaching the end means the pass above found nothing, so the next rule is
			// tried: a URL whose name, before its last dot, ends in -200.
			if (i >= posterSpecs.length) {
				for (i = 0; i < posterSpecs.length; i++) {
					if (posterUrls[i].substring(0,
							posterUrls[i].lastIndexOf(".")).endsWith("-200")) { // 有些海报带-200标准的
						posterUrl = posterUrls[i];
						break;
					}
				}
			}
			if (i >= posterSpecs.length) {
				// 未找到合适的，使用首页大海报
				for (i = 0; i < posterSpecs.length; i++) {
					// Width and height may be separated by x, * or X; for 1280x720 the ratio is
					// about 1.78, above 1.35, so that wide poster is chosen.
					String[] specs = posterSpecs[i].split("x|\\*|X");
					float ratio = Float.parseFloat(specs[0])
							/ Float.parseFloat(specs[1]);
					if (ratio > 1.35F) {
						posterUrl = posterUrls[i];
						break;
					}
				}
			}
			ImageFetcher mImageFetcher = getImageFetcher();
			if (mImageFetcher != null)
				mImageFetcher.loadImage(posterUrl.trim(), imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public void release() {
		super.release();
	}
}
