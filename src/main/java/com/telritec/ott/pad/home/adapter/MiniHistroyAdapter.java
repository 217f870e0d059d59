/*
 * Lists viewing-history entries, each row showing a title and the resume point formatted as time
 * watched. The adapter keeps its own list, filled by the constructor or replaced through setList.
 * Rows reuse their child views through a ViewHolder stored as the view tag.
 */
package com.telritec.ott.pad.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.PlayInfoData;
import com.telritec.ott.pad.R;

import java.util.ArrayList;
import java.util.List;

public class MiniHistroyAdapter extends BaseAdapter {

	private Context mContext;
	private List<DataMovieInfo> mList = new ArrayList<DataMovieInfo>();

	public MiniHistroyAdapter(Context ctx) {
		this.mContext = ctx;
	}

	public MiniHistroyAdapter(Context ctx, List<DataMovieInfo> infos) {
		this.mContext = ctx;
		// Entries are added to the adapter's own list rather than keeping a reference to the
		// caller's list.
		this.mList.addAll(infos);
	}

	static class ViewHolder {
		TextView textTitle;
		TextView textTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder hld = null;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.mini_history_item, null);
			hld = new ViewHolder();
			hld.textTitle = (TextView) view.findViewById(R.id.textTitle);
			hld.textTime = (TextView) view.findViewById(R.id.textTime);
			view.setTag(hld);
		}
		// Serves both new and recycled rows, since the holder is set as the tag when the row is
		// inflated.
		hld = (ViewHolder) view.getTag();

		// 获取当前的ITEM
		DataMovieInfo info = mList.get(pos);

		hld.textTitle.setText(info.getTitleBrief());
		PlayInfoData playinfo = info.getPlayInfo();
		if (playinfo != null) {
			hld.textTime.setText(FormatTime(playinfo.getResumePoint()));
		} else {
			// Without play info the row shows zero minutes watched.
			hld.textTime.setText(FormatTime(0));
		}
		return view;
	}

	/**
	 * Converts milliseconds to whole hours and minutes and drops the seconds. 5,400,000 ms gives
	 * 90 minutes, so 1 hour and 30 minutes. The hour part is left out when it is zero.
	 */
	String FormatTime(int iPos) {
		String strRet = "";
		int iMin = iPos / (60 * 1000);
		int iHour = iMin / 60;
		iMin = iMin % 60;

		strRet = mContext.getResources().getString(R.string.watch);

		if (iHour > 0) {
			strRet += iHour
					+ mContext.getResources().getString(R.string.hour);
		}
		strRet += iMin + mContext.getResources().getString(R.string.minute);

		return strRet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<DataMovieInfo> historyList) {
		// A null list leaves the current entries in place and skips the refresh.
		if (historyList != null) {
			mList.clear();
			mList.addAll(historyList);
			this.notifyDataSetChanged();
		}
	}
}
