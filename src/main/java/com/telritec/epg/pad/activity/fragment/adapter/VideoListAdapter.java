/*
 * Shows one row per Program: its start time, two spaces, then its title. Each getView reads these
 * from the list at that moment.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritec.epg.data.common.Program;
import com.telritec.ott.pad.R;

import java.util.List;

/** The catch-up programmes of a channel; it shows the caller's list, which the caller refills. */
public class VideoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Program> mList;

	public VideoListAdapter(Context ctx, List<Program> list) {
		mContext = ctx;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so a view is inflated only when there is none to recycle. Its text is
		// set again below in either case.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.epg_detail_tab_chanel_paly_item, null);
		}
		Program info = mList.get(position);
		((TextView) convertView.findViewById(R.id.channel_res_des)).setText(info.getStartTime() + "  " + info.getTitle());
		return convertView;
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
		// The position serves as the id, since a row has no other key here.
		return position;
	}
}
