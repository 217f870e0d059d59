/*
 * Shows play-history entries as grid cells with a poster, the channel name and a "watched" time
 * from the resume position. The list is held by reference: setList swaps it in and asks the grid
 * to redraw, so later changes to that list appear on the next redraw. Cells reuse inflated views
 * through a holder in the view tag. Posters load with Glide, and an entry with no poster URL gets
 * a bundled image instead.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.pad.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class PersonListPlayingAdapter extends BaseAdapter {

	/**
	 * Stays null when the one-argument constructor is used until setList is called; getCount and
	 * getItem then report nothing.
	 */
	private List <PlayHistory> mList;

	private LayoutInflater mInflater;

	private Context mContext;
	
	public PersonListPlayingAdapter(Context context ,List <PlayHistory> list) {
		super();
		mInflater = LayoutInflater.from(context);
		mContext=context;
		mList = list;
	}

	public PersonListPlayingAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		mContext=context;
	}

	public void setList(List <PlayHistory> newList) {
		// Keeps the caller's list itself, not a copy.
		if (mList == null || mList != newList) {
			mList = newList;
		}
		try {
			// Exceptions from the redraw request are printed and dropped, so they do not leave
			// setList.
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position , View convertView , ViewGroup parent) {
		PlayingViewHolder vh;
		PlayHistory info = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_center_playing_record_item, null);
			// The cell is 1.3 times the normal image height, while the poster inside is 1.2 times,
			// so the cell is taller than its poster.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AvitApplication.getNormalImageWidth() ,
					(int)(AvitApplication.getNormalImageHeight()*1.3f)));
			vh = new PlayingViewHolder();
			vh.poster=(ImageView)convertView.findViewById(R.id.iv_playing_record);
            vh.poster.setImageResource(R.drawable.haibao_logo_nan);
			vh.poster.setScaleType(ImageView.ScaleType.FIT_XY);
			vh.poster.setLayoutParams(new RelativeLayout.LayoutParams(
					AvitApplication.getNormalImageWidth() , (int)(AvitApplication.getNormalImageHeight()*1.2f)));
			vh.title = (TextView) convertView.findViewById(R.id.tv_playing_record_name);
			vh.playingStamp = (TextView) convertView.findViewById(R.id.tv_playing_record_stamp);

			convertView.setTag(vh);
		} else {
			vh = (PlayingViewHolder) convertView.getTag();
		}
		vh.title.setText(info.getChannel_name());
		vh.playingStamp.setText(FormatTime(info.getResum_time()));

		// Entries without a poster URL get the bundled fallback image.
		if(info.getPoster_url()!=null)
		    Glide.with(mContext).load(info.getPoster_url()).into(vh.poster);
		else
            Glide.with(mContext).load(R.drawable.haibao_na).into(vh.poster);

		return convertView;
	}
	
	/**
	 * Same conversion as the mini-history list. Example: 3,000,000 ms is 50 minutes with no hour
	 * part; seconds are dropped.
	 */
	String FormatTime(int millisecond){
		
		int min=millisecond/(1000*60);
		int hour=min/60;
		min=min%60;
		String ret=mContext.getResources().getString(R.string.watch);
		if(hour>0)
			ret=ret+hour+mContext.getResources().getString(R.string.hour);
		ret= ret+min+mContext.getResources().getString(R.string.minute);
		return ret;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int positon) {
		return mList == null ? null : mList.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	class PlayingViewHolder {
		private ImageView poster;
		private TextView title;
		private TextView playingStamp;
	}

}
