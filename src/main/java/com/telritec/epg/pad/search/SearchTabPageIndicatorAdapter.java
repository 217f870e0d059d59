/*
 * Supplies the tab pages for search results: one page per title, each a new
 * SearchVideoListViewPageFragment whose "wikis" argument is the list stored under that title in
 * the shared category map. setTitles and setSearchCategorysMap must both be called before the
 * pager asks for pages or titles.
 */
package com.telritec.epg.pad.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telritec.data.core.SrvData;
import com.telritec.ott.pad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchTabPageIndicatorAdapter extends FragmentStatePagerAdapter {

	public ArrayList<String> titles;
	private Activity mActivity;

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	private LinkedHashMap<String, List<SrvData>> mSearchCategorysMap;

	public void setSearchCategorysMap(LinkedHashMap<String, List<SrvData>> searchCategorysMap) {
		this.mSearchCategorysMap = searchCategorysMap;
	}

	public SearchTabPageIndicatorAdapter(FragmentManager fm, Activity mActivity) {
		super(fm);
		this.mActivity = mActivity;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("devtag", "position:" + position);

		Fragment fragment = new SearchVideoListViewPageFragment();
		Bundle args = new Bundle();
		// putSerializable needs the list's runtime class to be Serializable; the per-tag lists
		// built by initCategorys are ArrayLists.
		args.putSerializable("wikis", (Serializable) mSearchCategorysMap.get(titles.get(position)));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title joins the category name, the left framing string, the number of results in
		// that category and the right framing string; a category of 3 items shows its name, the
		// left string, 3, then the right string.
		String title = titles.get(position % titles.size()) + mActivity.getString(R.string.search_result_textleft)
				+ mSearchCategorysMap.get(titles.get(position)).size()
				+ mActivity.getString(R.string.search_result_textright);
		return titles == null ? null : title;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}
}
