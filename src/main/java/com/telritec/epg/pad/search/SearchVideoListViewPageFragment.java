/*
 * Shows one category's search results in a grid and opens a details page when one is tapped. The
 * list arrives as the serializable "wikis" argument and is bound in onActivityCreated, after
 * onCreateView has made the grid. Details go into the parent's R.id.child container through the
 * parent's child fragment manager, so they stack above the search screen rather than inside this
 * page.
 */
package com.telritec.epg.pad.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.epg.pad.activity.fragment.VideoDetailsFragment;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.pad.R;

import java.util.List;

public class SearchVideoListViewPageFragment extends BaseFragment {

	public static final String TRANSLATE_ID = "translate_actor_id";
	public static final String TRANSLATE_NAME = "translate_actor_name";
	private GridView mGridView;
	private ItemListAdapter mAdapter;

	private FragmentManager fm;

	private Activity mActivity;

	private List<SrvData> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contextView = inflater.inflate(R.layout.epg_gridview, container, false);

		mGridView = (GridView) contextView.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// The index maps into mList, the same list given to the adapter, and the item is
				// translated to ItemData to get its id.
				Switch2Detail(mList.get(index).translate(ItemData.class));
			}
		});
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mActivity == null) {
			mActivity = getActivity();
		}

		fm = getParentFragment().getFragmentManager();
		mAdapter = new ItemListAdapter(this);
		// Uses a hot limit of 0, where the recommendation grid in EPGSearchFragment uses 10.
		mAdapter.setHotLimit(0);
		mGridView.setAdapter(mAdapter);

		// With no arguments or no list, the adapter stays empty.
		if (getArguments() != null) {
			mList = (List<SrvData>) getArguments().getSerializable("wikis");
		}
		if (mList != null) {
			mAdapter.setList(mList);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void Switch2Detail(ItemData srvData) {
		Fragment fragment = new VideoDetailsFragment();
		Bundle bdl = new Bundle();
		bdl.putString("DATA_TRANSLATE", srvData.getId());
		fragment.setArguments(bdl);
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		// add, not replace, keeps the results under the details page. The back stack entry, named
		// after this class, lets Back remove it. A plain commit is used here, unlike the
		// commitAllowingStateLoss in EPGSearchFragment.
		ft.add(R.id.child, fragment);
		ft.addToBackStack(this.getClass().getSimpleName());
		ft.commit();
	}
}
