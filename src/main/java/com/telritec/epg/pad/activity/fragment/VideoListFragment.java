/*
 * Shows a tag's page with a horizontal menu of related tags. onCreateView titles the page with the
 * tag argument. onActivityCreated submits tagsLoad, which fetches the first 60 entries for that
 * tag and collects the other tags on them. That set, led by the move_list_all label, feeds a
 * TabPageIndicatorAdapter on the activity's hsm_container menu. isPause drops results that arrive
 * while paused, and onResume submits tagsLoad again if no tag set was built.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Wiki;
import com.telritec.epg.pad.activity.fragment.adapter.TabPageIndicatorAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.HorizontalScrollMenu;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.pad.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VideoListFragment extends BaseFragment {
	private Activity mActivity;
	private HorizontalScrollMenu mHorizontalScrollMenu;
	/**
	 * Read inside tagsLoad's loadData as well as in the lifecycle callbacks.
	 */
	private volatile boolean isPause;
	private FragmentManager fm;
	Set<String> stringSet;
	TabPageIndicatorAdapter adapter;
	/** The load of the tags, run again on resume when a pause dropped its result. */
	private AbsLoadDataHelp tagsLoad;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever the container already holds before this layout is inflated for it.
		container.removeAllViews();
		View v = inflater.inflate(R.layout.epg_horizonscroll_layout,
				container,false);
		TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
		txv.setText(getArguments().getString("tag"));
		// Returning true consumes every touch on the root view, so none reach views behind it.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mActivity == null)
			mActivity = getActivity();
		isPause =false;
		fm = getFragmentManager();
		// Shared by every run of tagsLoad; the tag key is put in when the load runs.
		final Map<String, Object> map = new HashMap<String, Object>(3);
		map.put("page", 1);
		map.put("pagesize", 60);
		AvitApplication.singleSubmit(tagsLoad = new AbsLoadDataHelp() {
			
			@Override
			public void loadDataCompleted(Object obj) {
				if ((mActivity != null) && !isPause) {
					if (obj == null) {
						LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
					} else {
						UISrvData data = (UISrvData) obj;
						if (data.error.getCode() != 0) {
							LargeToast.makeText(mActivity, data.error.getInfo(), Toast.LENGTH_SHORT)
									.show();
						} else {
							// A LinkedHashSet drops repeats and keeps the order tags were first
							// seen; e.g. entries tagged [A, B] and [B, C] under tag A yield B, C
							// once A is removed.
							Set<String> sSet = new LinkedHashSet<String>();
							for (SrvData o : data.mList) {
								String[] tags = ((Wiki) o).getTags();
								if(tags != null && tags.length > 0){
									sSet.addAll(Arrays.asList(tags));
								}
							}
							sSet.remove("");
							sSet.remove(getArguments().getString("tag"));
							stringSet = new LinkedHashSet<String>();
							// The label is added first so it becomes the first tab.
							stringSet.add(getString(R.string.move_list_all));
							stringSet.addAll(sSet);
							initGroup(stringSet.toArray(new String[0]));
						}
					}
				}

			}

			@Override
			public Object loadData() {
				if (isPause) {
					return null;
				}else{
					map.put("tag", getArguments().getString("tag"));
					return EPGProvider.getInstance().EPGListLoad.get(map);
				}
			}
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only a fragment coming back from a pause reloads, and only if no tag set exists yet,
		// since a result dropped while paused leaves stringSet null.
		if (isPause) {
			isPause = false;
			if (stringSet == null) {
				AvitApplication.singleSubmit(tagsLoad);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}
	
	private void initGroup(String... selects){
		// The menu is looked up among the activity's views, so mActivity must be set and the
		// layout attached.
		mHorizontalScrollMenu = (HorizontalScrollMenu)mActivity.findViewById(R.id.hsm_container);
		mHorizontalScrollMenu.setSwiped(true);
		String[] tagSelect = getResources().getStringArray(R.array.tag_1);
		String tag = getArguments().getString("tag");
		if(tag.equalsIgnoreCase(tagSelect[0]) || tag.equalsIgnoreCase(tagSelect[3]) || tag.equalsIgnoreCase(tagSelect[5])){
			mHorizontalScrollMenu.setMenuVisibility(View.VISIBLE);
		}else{
			mHorizontalScrollMenu.setMenuVisibility(View.VISIBLE);
		}
		adapter =new TabPageIndicatorAdapter(getChildFragmentManager(),selects); 
		adapter.setTag(tag);
		mHorizontalScrollMenu.setAdapter(adapter);
	}
}
