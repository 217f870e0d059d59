/*
 * Shows a paged movie grid for one node, with new, hot and popular tabs, a filter panel built from
 * server categories, footer refresh for loading more, and a tap that opens a detail fragment.
 * onActivityCreated takes the provider from the NODE_ID argument, wires the views, and then starts
 * two background loads: the new-movie list and the category conditions. Every load goes through
 * AbsLoadDataHelp: loadData produces the result and loadDataCompleted applies it to the views. The
 * shared fields mType, selectMap and nextPage decide which provider loader a request uses and
 * whether cached data is reused.
 */
package com.telritec.ott.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.CategoryInfo;
import com.telritec.ott.data.bean.common.ConditionInfo;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.movie.MovieProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.movie.DetailFragment;
import com.telritec.ott.pad.movie.adapter.MovieAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The arguments must carry TITLE_ID as an int used as a string resource, and NODE_ID as the node
 * whose provider instance is fetched.
 */
public class MovieFragment extends BaseFragment {
	public static final String TITLE_ID = "TITLE_ID";
	public static final String NODE_ID = "NODE_ID";
	private RadioGroup mRadioGroup;
	private CheckBox mMoreCheckBox;// 筛选选框
	private LinearLayout mSelectGroup;
	private GridView mGridView;
	private FragmentManager fm;

	/**
	 * When false, loadData returns the loader's current data if it has any, instead of fetching.
	 * The footer listener sets it true, and only a tab change sets it back to false.
	 */
	private boolean nextPage = false;

	private List<DataMovieInfo> mMovieList;
	private MovieAdapter mAdapter;
	private Activity mActivity;
	private MovieProvider mProvider;
	private List<CategoryInfo> listCategoryInfo = null;
	private PullToRefreshView refresh_view;// 下拉刷新

	/**
	 * A non-empty filter map always wins and uses selectMovieListLoad. Otherwise mType picks the
	 * plain loader, for example mType 2 with no filters uses hotMovieListLoad.
	 */
	private PullToRefreshView.OnFooterRefreshListener refreshLister = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			MovieProvider.SelectMovieInfo selectInfo = new MovieProvider.SelectMovieInfo();
			selectInfo.type = mType;
			// The request takes a copy of the map, so a filter change made while it is pending
			// does not change it under the loader.
			selectInfo.mapSelect = new HashMap<String, String>(selectMap);
			nextPage = true;
			if(mType == 1 && selectMap.isEmpty()){				
				getDataMovieList(mProvider.newMovieListLoad, selectInfo);
			}else if(mType == 2 && selectMap.isEmpty()){				
				getDataMovieList(mProvider.hotMovieListLoad, selectInfo);
			}else if(mType == 3 && selectMap.isEmpty()){				
				getDataMovieList(mProvider.popMovieListLoad, selectInfo);
			}else if(!selectMap.isEmpty()){
				getDataMovieList(mProvider.selectMovieListLoad, selectInfo);
			}
		}
	};

	// 1 = new, 2 = hot, 3 = popular
	private int mType = 1;
	/**
	 * Maps a category id to the chosen condition name. A category whose first condition is
	 * selected has no entry.
	 */
	private Map<String, String> selectMap = new HashMap<String, String>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null) {
			mActivity = this.getActivity();
		}
		// mProvider is dereferenced unconditionally below, so the fragment needs arguments that
		// contain NODE_ID.
		if (this.getArguments() != null) {
			String nodeId = this.getArguments().getString(NODE_ID);
			mProvider = MovieProvider.getInstance(nodeId);
		}
		fm = this.getFragmentManager();

		// The views are looked up through the activity, so this relies on the layout from
		// onCreateView already being attached.
		mRadioGroup = (RadioGroup) mActivity.findViewById(R.id.radioGroup);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab resets paging and filters and passes a null selectInfo.
						// loadData then returns the loader's cached list if it exists, or calls
						// the plain getList().
						switch(checkedId){
						case R.id.radioNew:
							mType = 1;
							nextPage = false;
							selectMap.clear();
							getDataMovieList(mProvider.newMovieListLoad, null);
							break;
						case R.id.radioHot:
							mType = 2;
							nextPage = false;
							selectMap.clear();
							getDataMovieList(mProvider.hotMovieListLoad, null);
							break;
						case R.id.radioPop:
							mType = 3;
							nextPage = false;
							selectMap.clear();
							getDataMovieList(mProvider.popMovieListLoad, null);
							break;
						}
						// Rebuilding the panel puts every category back on its first condition,
						// which matches the map that was just cleared.
						if(listCategoryInfo != null)
							genSelectLayout(listCategoryInfo);
					}
				});

		mMoreCheckBox = (CheckBox) mActivity.findViewById(R.id.checkBox);
		mMoreCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							mSelectGroup.setVisibility(View.VISIBLE);
						} else {
							mSelectGroup.setVisibility(View.GONE);
						}

					}
				});

		mGridView = (GridView) mActivity.findViewById(R.id.gridView);
		// The adapter is kept across view recreation. Only the grid binding is redone here and
		// undone in onDestroyView.
		if (mAdapter == null) {
			mAdapter = new MovieAdapter();
		}
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 跳转详情
				Switch2Detail(mMovieList.get(position));
			}
		});

		refresh_view = (PullToRefreshView) mActivity
				.findViewById(R.id.refreshView);
		refresh_view.setOnFooterRefreshListener(refreshLister);

		mSelectGroup = (LinearLayout) mActivity.findViewById(R.id.selectLayout);

		// The first load matches the default mType of 1, the new tab.
		getDataMovieList(mProvider.newMovieListLoad, null);

		// 新建查询分类网络分组
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// If the conditions fail to load, listCategoryInfo stays null, so the tab listener
				// also skips building the panel.
				if (obj == null || obj instanceof MessageCode) {
					return;
				}
				listCategoryInfo = (List<CategoryInfo>) obj;
				genSelectLayout(listCategoryInfo);
			}

			@Override
			public Object loadData() {
				Object data = null;
				try {
					data = mProvider.selectConditionListLoad.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					data = e.getExceptionObject();
				}
				return data;
			}

		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Clears whatever the container already shows, so this fragment's layout replaces it
		// instead of stacking on it.
		container.removeAllViews();
		View v = inflater.inflate(R.layout.movie_layout, container, false);
		TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
		// getInt is passed to setText(int), so the argument must be a string resource id, not
		// arbitrary text.
		txv.setText(getArguments().getInt(TITLE_ID));
		return v;
	}

	@Override
	public void onDestroyView() {
		// The fields are nulled after super so that pending completions see a null refresh_view or
		// mSelectGroup and return without touching dead views.
		mGridView.setAdapter(null);
		mSelectGroup.removeAllViews();
		selectMap.clear();
		super.onDestroyView();
		mSelectGroup = null;
		refresh_view = null;
		mGridView = null;
	}

	/**
	 * Loads one list from the given loader in the background and shows it in the grid. The radio
	 * tabs stay disabled until the result arrives.
	 */
	private void getDataMovieList(
			final AbsDataListProvider<DataMovieInfo> load,
			final MovieProvider.SelectMovieInfo selectInfo) {
		// Disabling the group alone does not stop its buttons being tapped, so each child is
		// disabled too. This keeps a second tab from starting an overlapping load.
		mRadioGroup.setEnabled(false);
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).setEnabled(false);
		}
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				if (mAdapter == null || refresh_view == null)
					return;
				// On a null result or MessageCode the shown list is kept. The footer is completed and
				// the tab group re-enabled either way.
				refresh_view.onFooterRefreshComplete();
				if (obj != null && !(obj instanceof MessageCode)) {
					mMovieList = (List<DataMovieInfo>) obj;
					mAdapter.setList(mMovieList);
				}
				mRadioGroup.setEnabled(true);
				for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
					mRadioGroup.getChildAt(i).setEnabled(true);
				}
			}

			@Override
			public Object loadData() {
				Object data = null;
				try {
					if (!nextPage && load.getCurrentData() != null) {
						data = load.getCurrentData();
					} else {
						// A footer refresh passes a SelectMovieInfo and calls the parameterised
						// getList, while tab changes pass null.
						if (selectInfo != null) {
							data = load.getList(selectInfo);
						} else {
							data = load.getList();
						}
					}
				} catch (ProviderException e) {
					e.printStackTrace();
					data = e.getExceptionObject();
				}
				return data;
			}

		}.start();
	}

	/**
	 * Builds one horizontally scrolling radio row per category, with a divider after each. Any
	 * change to a row immediately runs a filtered query with the whole current map.
	 */
	private void genSelectLayout(final  List<CategoryInfo> list) {
		if(mSelectGroup != null){
			mSelectGroup.removeAllViews();
			int categorySize = list.size();
			// groupIdx is copied to a final local so that each row's listener refers to its own
			// category.
			for(int j = 0; j < categorySize; j++) {
				final int groupIdx = j;
				HorizontalScrollView scrollView = new HorizontalScrollView(mActivity);
				scrollView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				scrollView.setHorizontalScrollBarEnabled(false);
				RadioGroup groupItem = new RadioGroup(mActivity);
				groupItem.setOrientation(LinearLayout.HORIZONTAL);

				final List<ConditionInfo> condlist = list.get(j)
						.getCategoryListOfCondition();
				int conditionSize = condlist.size();
				for (int i = 0; i < conditionSize; i++) {
					RadioButton radioButton = (RadioButton) (mActivity
							.getLayoutInflater().inflate(
									R.layout.select_radio_item, null));
					radioButton.setText(condlist.get(i).getConditionName());
					// The id equals the condition's index, so checkedId can index condlist
					// directly. Because of this, index 0 starts checked and stands for no filter.
					radioButton.setId(i);
					radioButton.setChecked(i == 0);
					groupItem.addView(radioButton);
				}

				groupItem
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
														 int checkedId) {
								// the first condition of a category means no filter
								if (checkedId == 0) {
									selectMap.remove(list.get(groupIdx)
											.getCategoryId());
								} else {
									// For example, picking the third condition (checkedId 2) in a
									// category stores that category id mapped to condlist.get(2)'s
									// name.
									selectMap.put(list.get(groupIdx)
													.getCategoryId(),
											condlist.get(checkedId)
													.getConditionName());
								}

								final MovieProvider.SelectMovieInfo selectInfo = new MovieProvider.SelectMovieInfo();
								selectInfo.type = mType;
								// A copy is taken so that later changes to the map do not alter
								// this pending request.
								selectInfo.mapSelect = new HashMap<String, String>(selectMap);
								mSelectGroup.setEnabled(false);
								AbsLoadDataHelp load = new AbsLoadDataHelp() {

									@Override
									public void loadDataCompleted(Object obj) {
										if (mAdapter == null || mSelectGroup == null)
											return;
										// Unlike the tab and footer loads, this path reports
										// failures. A null result shows the network dialog, and a
										// MessageCode whose response code is not 200 shows its
										// text in a long toast.
										if (obj == null) {
											NetworkErrDialog
													.showNetworkErrDialog(getActivity());
										} else if (obj instanceof MessageCode) {
											MessageCode msg = (MessageCode) obj;
											if (msg.getResponseCode() != 200) {
												LargeToast.makeText(mActivity,
														msg.toString(),
														Toast.LENGTH_LONG)
														.show();
											}
										} else {
											mMovieList = (List<DataMovieInfo>) obj;
											mAdapter.setList(mMovieList);
										}
										mSelectGroup.setEnabled(true);
									}

									@Override
									public Object loadData() {
										Object data = null;
										try {
											mProvider.selectMovieListLoad
													.setUpdate(true);
											data = mProvider.selectMovieListLoad
													.getList(selectInfo);
										} catch (ProviderException e) {
											e.printStackTrace();
											data = e.getExceptionObject();
										}
										return data;
									}
								};
								load.start();
							}
						});
				scrollView.addView(groupItem);
				mSelectGroup.addView(scrollView);
				// Adds a full-width divider line two pixels high under each category row.
				View view = new View(mActivity);
				view.setLayoutParams(new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.MATCH_PARENT, 2));
				view.setBackgroundColor(0xff3e4757);
				mSelectGroup.addView(view);
			}
		}
	}

	/**
	 * Adds DetailFragment on top in R.id.content, passing the movie under "DATA_TRANSLATE".
	 * Because the transaction is put on the back stack, pressing back removes the detail and shows
	 * this grid again.
	 */
	private void Switch2Detail(DataMovieInfo movieInfo) {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = new DetailFragment();
		Bundle bdl = new Bundle();
		bdl.putSerializable("DATA_TRANSLATE", movieInfo);
		fragment.setArguments(bdl);
		ft.add(R.id.content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
