/*
 * Lists play-history entries as rows with the channel name and a "watched" time built from the
 * resume position. The adapter keeps its own list, filled by copying in the constructor or in
 * setList. Rows reuse inflated views through a ViewHolder kept in the view tag.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.ott.pad.R;

import java.util.ArrayList;
import java.util.List;

public class EPGMiniHistroyAdapter extends BaseAdapter {
	
	/**
	 * The adapter's own list; callers' entries are added into it rather than their list being
	 * kept.
	 */
	private List<PlayHistory> mList = new ArrayList<PlayHistory>();
	private Context mContext;
	public EPGMiniHistroyAdapter(Context ctx){
		mContext = ctx;
	}
	
	public EPGMiniHistroyAdapter(Context ctx ,List<PlayHistory>list) {
		mContext=ctx;
		mList.addAll(list);
	}
	@Override
	public View getView(int position , View convertView , ViewGroup parent) {
		ViewHolder hld;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.mini_history_item, null);
			 hld = new ViewHolder();
			 hld.textTitle=(TextView)convertView.findViewById(R.id.textTitle);
			 hld.textTime=(TextView)convertView.findViewById(R.id.textTime);
			 convertView.setTag(hld);
		}else{
			hld= (ViewHolder) convertView.getTag();
		}
		
		 PlayHistory info= mList.get(position);
		 hld.textTitle.setText(info.getChannel_name());
		 hld.textTime.setText(FormatTime(info.getResum_time()));
		return convertView;
	}
	
 /**
  * Converts milliseconds to whole hours and minutes, dropping seconds. Example: 5,400,000 ms gives
  * 90 minutes, so 1 hour and 30 minutes. The hour part is left out when it is 0.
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
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setList(List<PlayHistory> historyList){
		// A null list is ignored and the current rows stay.
		if(historyList!=null){
			mList.clear();
			mList.addAll(historyList);
			notifyDataSetChanged();
		}
	}
	static class ViewHolder{
		 TextView textTitle;
		 TextView textTime;
	}

}
