/*
 * Binds related-movie DataMovieInfo items to home_sub_item cells with a poster and a brief title,
 * and getCount caps the number shown at seven. Cells are inflated only when no view is recycled,
 * sized to the application's normal image dimensions, and cached through a ViewHolder tag.
 * release() delegates to the base adapter, recycles every bitmap in bitmapList and then asks for a
 * garbage collection.
 */
package com.telritec.ott.pad.movie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.List;

public class RelaAdapter extends AbsBaseAdapter<DataMovieInfo> {

    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * The Context argument is not stored; only the list, if given, goes to the base adapter.
     */
    public RelaAdapter(Context mContext){
        super();
    }
    public RelaAdapter(Context mContext,List<DataMovieInfo> mList) {
        super(mList);
    }

    // Shows at most 7 related items
    @Override
    public int getCount() {
        // Ten items give 7, three give 3, and a null list gives 0.
        int cnt = 0;
        if (mList == null) {
            cnt = 0;
        } else if (mList.size() > 7) {
            cnt = 7;
        } else {
            cnt = mList.size();
        }
        return cnt;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hld = null;
		// Because getCount never exceeds 7 or the list size, position stays within mList.
		final DataMovieInfo info = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_sub_item, null);

			convertView.setLayoutParams( new AbsListView.LayoutParams(AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight()));

			hld = new ViewHolder();

			hld.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			hld.imageView.setImageResource(R.drawable.haibao_logo_nan);
			hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight()));
			
			hld.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(hld);
		} else {
			hld = (ViewHolder) convertView.getTag();
		}
		// The title is set outside the try, so an exception here reaches the caller, unlike a
		// poster failure.
		hld.textView.setText(info.getTitleBrief());
		final ImageFetcher fetcher = getImageFetcher();
		// A failure to read or split the poster URL, or to start the load, is printed and ignored,
		// and the cell is still returned.
		try {
			if (null != fetcher) {
				fetcher.loadImage(info.getPosterUrl().split(";")[0].trim(), hld.imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

    @Override
    public void release() {
        super.release();
        for (Bitmap bitmap : bitmapList) {
            // A recycled bitmap can no longer be drawn, so release must come after the adapter's
            // views are no longer shown.
            bitmap.recycle();
        }
        
        // Only asks the runtime to collect; it does not force a collection.
        System.gc();
    }

}
