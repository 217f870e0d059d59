/*
 * Creates one list fragment per title for a tabbed pager. Each fragment gets the shared tag and
 * its page's title as arguments.
 */
package com.telritec.epg.pad.activity.fragment.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telritec.epg.pad.activity.fragment.VideoListViewPageFragment;

public class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
	public String[] titles = null;
	
	private String mTag;

	public TabPageIndicatorAdapter(FragmentManager fm, String... title) {
		super(fm);
		titles = title;
	}

	/**
	 * Must be called before the pager asks for pages, because getItem copies the tag into a
	 * fragment only when it creates that fragment.
	 */
	public void setTag(String tag) {
		mTag = tag;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("pager_debug", "position:" + position);

		Fragment fragment = new VideoListViewPageFragment();
		Bundle args = new Bundle();
		args.putString("tag",mTag);
		// With titles A, B, C, position 1 gives child_tag B; because getCount equals the number of
		// titles, the modulo leaves positions in range unchanged.
		args.putString("child_tag",  titles[position % titles.length]);
		
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null == titles ? null : titles[position % titles.length];
	}

	@Override
	public int getCount() {
		return null == titles ? 0 : titles.length;
	}

}
