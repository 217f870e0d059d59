/*
 * Binds DataMovieInfo items to grid cells that show a poster, a brief title and a score. getView
 * inflates sub_item only when no view is recycled, sizes the cell and its image to the
 * application's normal image dimensions, and keeps the child views in a ViewHolder tag so reused
 * cells skip the lookups. Posters load through the base adapter's ImageFetcher when one is
 * present.
 */
package com.telritec.ott.pad.movie.adapter;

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

public class MovieAdapter extends AbsBaseAdapter<DataMovieInfo> {

    List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    public MovieAdapter() {
        super();
    }

    public MovieAdapter(List<DataMovieInfo> mList) {
        super(mList);
    }

    /**
     * Cached in the cell's tag so that recycled views bind without calling findViewById again.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView scoreText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hld = null;
        // position must be within mList; the count comes from the base adapter.
        final DataMovieInfo info = mList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sub_item, null);
            convertView.setLayoutParams( new AbsListView.LayoutParams(AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight()));

            hld = new ViewHolder();
            hld.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // The placeholder poster is set only when the cell is created, not when it is reused.
            hld.imageView.setImageResource(R.drawable.haibao_logo_nan);
            hld.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cell and its image get the same width and height, so the image fills the cell
            // with FIT_XY scaling.
            hld.imageView.setLayoutParams(new FrameLayout.LayoutParams(AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight()));
            hld.textView = (TextView) convertView.findViewById(R.id.textView);
            hld.scoreText = (TextView) convertView.findViewById(R.id.hintTextView);
            
            convertView.setTag(hld);
        } else {
            hld = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the cell is returned as far as it was bound.
        try {
            hld.textView.setText(info.getTitleBrief());
            if (info.getGrade() != null) {
            	String grade = info.getGrade();
            	// A grade of "8.5" shows "8.5" and "8" shows "8.0"; a non-numeric grade throws,
            	// jumping to the catch and skipping the poster load.
            	float score =(float)(Float.parseFloat(grade)/1.0);            	
            	hld.scoreText.setText("" + score); 
            } else {
            	// A missing grade is shown as "0.0".
            	hld.scoreText.setText("0.0"); 
            }
            
            final ImageFetcher fetcher = getImageFetcher();
            // Without a fetcher, the placeholder stays. A poster string of "a.jpg ; b.jpg" loads
            // "a.jpg".
            if (null != fetcher) {
                // Only the first of the ';'-separated poster URLs is shown
                fetcher.loadImage(info.getPosterUrl().split(";")[0].trim(), hld.imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void release() {
        // Only delegates to the base adapter's release.
        super.release();
    }
}
