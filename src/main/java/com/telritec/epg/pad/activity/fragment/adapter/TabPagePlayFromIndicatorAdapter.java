/*
 * Builds one play-source page per program for a tabbed pager, and titles each page with the
 * program's channel name. Each page fragment receives the shared wiki id and poster, plus that
 * program's channel id and code, as arguments.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telritec.epg.data.common.Program;
import com.telritec.epg.pad.activity.fragment.VideoFromViewPageFragment;

import java.util.List;

public class TabPagePlayFromIndicatorAdapter extends FragmentStatePagerAdapter {

	private String wikiId;

	private List<Program> mPrograms;

	private String poster;

	public TabPagePlayFromIndicatorAdapter(FragmentManager fm,
			List<Program> mList, String wikiID) {
		super(fm);
		wikiId = wikiID;
		mPrograms = mList;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("pager_debug", "position:" + position);
		Fragment fragment = new VideoFromViewPageFragment();
		Bundle args = new Bundle();
		args.putString("wikiID", wikiId);
		// The poster is read when the page is created, so setPoster must be called before the page
		// is built or this argument is null.
		args.putString("poster", poster);
		args.putString("channeID", mPrograms.get(position).getChannelId());
		args.putString("channeCode", mPrograms.get(position).getChannelCode());
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only a null list is guarded here; the position is taken to lie within the count returned
		// below.
		return null == mPrograms ? null : mPrograms.get(position)
				.getChannelName();
	}

	@Override
	public int getCount() {
		return null == mPrograms ? 0 : mPrograms.size();
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

}
