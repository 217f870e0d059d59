/*
 * Binds each history map to a row that shows the word, its stored date and weekday, and a today or
 * yesterday label worked out from that date.
 */
package com.telritec.ott.pad.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.pad.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchHistroyAdapter extends AbsBaseAdapter<HashMap<String, Object>> {

	public SearchHistroyAdapter(Context mContext, List<HashMap<String, Object>> mList) {
		super(mList);
	}

	public SearchHistroyAdapter(Context mContext) { }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no view is offered for reuse; its ViewHolder is kept in the
		// tag so reused rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
			ViewHolder hld = new ViewHolder();
			hld.textTitle = (TextView)convertView.findViewById(R.id.textTitle);
			hld.textTaday = (TextView)convertView.findViewById(R.id.texttoday);
			hld.textDate = (TextView)convertView.findViewById(R.id.textdate);
			hld.textWeek = (TextView)convertView.findViewById(R.id.textweek);
			convertView.setTag(hld);
		}
		
		ViewHolder hld = (ViewHolder) convertView.getTag();
		HashMap<String, Object> info = mList.get(position);
		hld.textTitle.setText(info.get("title").toString().trim());
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 ");
		Date today = new Date(System.currentTimeMillis());
		int compare = -1;
		try {
			// The stored date has no time of day, so it parses to midnight; whole days since then
			// come to 0 for an entry saved today and 1 for one saved yesterday. An empty or
			// unreadable date leaves compare at -1, which hides the label.
			Date day = format.parse(info.get("time").toString());
			compare = (int)((today.getTime() - day.getTime()) / (1000 * 60 * 60 * 24)); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(compare == 0){
			hld.textTaday.setVisibility(View.VISIBLE);
			hld.textTaday.setText("今天");
		} else if(1 <= compare && compare<2){
			hld.textTaday.setVisibility(View.VISIBLE);
			hld.textTaday.setText("昨天");
		} else {
			hld.textTaday.setVisibility(View.GONE);
		}
		
		hld.textDate.setText(info.get("time").toString().trim());
		
		hld.textWeek.setText(info.get("week").toString().trim());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView textTitle;
		TextView textTaday;
		TextView textDate;
		TextView textWeek;
	}

}
