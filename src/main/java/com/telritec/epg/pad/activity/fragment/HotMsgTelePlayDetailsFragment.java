/*
 * Shows a teleplay's details from the DataMovieInfo passed in the "teleplay_detail" argument:
 * poster, title, grade, director, actors and summary, plus a grid of numbered episode buttons and
 * a grid of related items. onCreateView binds the views and click handlers, and onActivityCreated
 * fills them and then starts a background load. A keyword search on the brief title runs when that
 * title is present. A null result, an error code or an empty list from that search falls back to
 * loadRelaMoive's paged list load, and both loaders fill the shared list and the ItemListAdapter.
 * The volatile isPause flag, set by the lifecycle callbacks, makes both loaders skip their work
 * and drop their results while the fragment is paused.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.epg.provider.SearchProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.provider.search.SearchDataProvider;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;
import com.telritec.ott.player.PlayerActivityIOS;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotMsgTelePlayDetailsFragment extends BaseFragment{

	/**
	 * Key under which Switch2Detail passes the selected item's id to VideoDetailsFragment.
	 */
	public static final String DATA_TRANSLATE = "DATA_TRANSLATE";
	
	private Activity mActivity;
    
	
	/**
	 * Episodes of the current teleplay, one per episode button; onActivityCreated fills it from
	 * getListOfMovie.
	 */
	List<DataMovieInfo> mListData =new ArrayList<DataMovieInfo>();
	
	/**
	 * Related items from the last successful load, kept in step with adatpter so a clicked grid
	 * position maps back to its SrvData.
	 */
	List<SrvData> list = new ArrayList<SrvData>();
	
	ImageView mImageView;
	TextView mTitleTexView;
	
	TextView mPointTexView;
	
	TextView directorTextView;
	TextView actorTextView;
	TextView desTextView;
	
	/**
	 * Episode grid adapter: each cell is a 100x100 px TextView labelled with its 1-based position,
	 * so position 0 shows "1"; a recycled cell is reused and only relabelled.
	 */
	BaseAdapter mAdapter = new BaseAdapter(){


		@Override
		public int getCount() {
			return mListData == null?0:mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData == null?Integer.valueOf(0):mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = null;
			if (convertView == null) {
				txtView = new TextView(getActivity());
				txtView.setLayoutParams(new AbsListView.LayoutParams(100,100));
				txtView.setPadding(10, 10, 10, 10);
				txtView.setGravity(Gravity.CENTER);
				txtView.setBackgroundResource(R.drawable.play_btn_shape);
				// getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
				// scaling it a second time.
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.FontNormalSize));
			}else{
				txtView = (TextView)convertView;
			}
			txtView.setText(String.valueOf(position+1));
			return txtView;
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container before inflating; the new view is not attached here because
		// attachToRoot is false.
		container.removeAllViews();
		
		View view = inflater.inflate(R.layout.epg_teleplay_detail_layout, container, false);
		// Returning true consumes every touch on the root, so touches on empty areas are not
		// passed on to views behind it.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		if (getArguments() != null) {
			// Without this argument dataMovieInfo stays null and onActivityCreated skips filling
			// the views.
			dataMovieInfo = (DataMovieInfo)getArguments().getSerializable("teleplay_detail");
		}
		view.findViewById(R.id.iv_title_logo).setVisibility(View.GONE);
		view.findViewById(R.id.ImageButtonSerach).setVisibility(View.GONE);
		view.findViewById(R.id.ImageButtonHistory).setVisibility(View.GONE);
		view.findViewById(R.id.imageButtonCenter).setVisibility(View.GONE);
		
		mTitleTexView = (TextView)view.findViewById(R.id.textViewTitle);
		mPointTexView = (TextView)view.findViewById(R.id.point);
		
		
		mImageView = (ImageView)view.findViewById(R.id.epg_poster);
		mScrollView = (ScrollView)view.findViewById(R.id.epg_des_s);
		
		directorTextView = (TextView)view.findViewById(R.id.director);
		actorTextView = (TextView)view.findViewById(R.id.actor);
		desTextView = (TextView)view.findViewById(R.id.des);
		
		GridView mGridView = (GridView)view.findViewById(R.id.grdview_tel);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mAdapter);
		// A click passes the cell's grid position as the player index, together with the whole
		// DataMovieInfo.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchToPlayer(position,dataMovieInfo);
			}

		});
		
		GridView gridView = (GridView)view.findViewById(R.id.rela_gridview);
		adatpter = new ItemListAdapter(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes list, which each loader refills together with the
				// adapter.
				Switch2Detail(list.get(position).translate(ItemData.class).getId());
			}
		});
		gridView.setAdapter(adatpter);
		
		view.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fm is assigned in onActivityCreated. With an empty back stack the hosting
				// activity is finished; otherwise onBackPress handles the press.
				if (fm.getBackStackEntryCount() == 0) {
					mActivity.finish();
				}else{
					onBackPress();
				}
			}
		});
		return view;
	}

	private FragmentManager fm;
	
	private DataMovieInfo dataMovieInfo;
	ItemListAdapter adatpter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null) {
			mActivity = getActivity();
		}
		// Cleared here and in onResume, set in onPause. The loaders below drop their results while it is true.
		isPause = false;
		fm = getFragmentManager();
		if (dataMovieInfo != null) {
			// The poster takes the large-image width and 1.2 times its height, and the scroll area
			// takes 1.8 times the width and 1.1 times the height. For a 200x300 large image the
			// poster is 200x360 and the scroll area is 360x330.
			RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
			posterParams.width = AvitApplication.getLargeImageWidth();
			posterParams.height = (int)(AvitApplication.getLargeImageHeight()*1.2F);
			mImageView.setLayoutParams(posterParams);
			
			RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams)mScrollView.getLayoutParams();
			scrollParams.width = (int)(AvitApplication.getLargeImageWidth()*1.8f);
			scrollParams.height = (int)(AvitApplication.getLargeImageHeight()*1.1f);
			mScrollView.setLayoutParams(scrollParams);
			
			// The brief title is preferred; the full title is used when the brief one is empty.
			mTitleTexView.setText(!TextUtils.isEmpty(dataMovieInfo.getTitleBrief())?dataMovieInfo.getTitleBrief():dataMovieInfo.getTitleFull());
			String posterUrl = dataMovieInfo.getPosterUrl();
			// Only the first ;-separated entry is loaded, so "a.jpg;b.jpg" becomes "a.jpg".
			if (posterUrl.contains(";")) {
				posterUrl = posterUrl.substring(0, posterUrl.indexOf(";"));
			}
			AvitLog.d("posterlog", posterUrl);
			Glide.with(this).load(posterUrl).placeholder(R.drawable.haibao_na).into(mImageView);
			mPointTexView.setText(dataMovieInfo.getGrade());
			String director = dataMovieInfo.getDirectors();
			// An empty value shows the no_data text, and semicolon separators become two spaces,
			// so "A;B" shows as "A  B"; actors below follow the same rule.
			if (TextUtils.isEmpty(director)) {
				director = getString(R.string.no_data);
			} 
			else if (director.contains(";")) {
				director = director.replace(";", "  ");
			}
			directorTextView.setText(getString(R.string.teleplay_director)+director);
			String actor = dataMovieInfo.getActors();
			if (TextUtils.isEmpty(actor)) {
				actor = getString(R.string.no_data);
			} 
			else if (actor.contains(";")) {
				actor = actor.replace(";", "  ");
			
			}			
			actorTextView.setText(getString(R.string.teleplay_actor)+actor);
			
			String desString ="";
			// The medium summary wins, the short one is used when the medium one is empty, and the
			// no_data text is shown when both are empty.
			if (TextUtils.isEmpty(dataMovieInfo.getSummaryMedium())) {
				desString = dataMovieInfo.getSummaryShort();
			} else {
				desString = dataMovieInfo.getSummaryMedium();
			}
			desString = TextUtils.isEmpty(desString)?getString(R.string.no_data):desString;
			desTextView.setText(getString(R.string.short_des)+desString);
			if (dataMovieInfo != null) {
				// The episode grid keeps its current contents when the movie list is null or
				// empty.
				if (dataMovieInfo.getListOfMovie() != null && dataMovieInfo.getListOfMovie().size() > 0) {
					mListData.clear();
					mListData.addAll(dataMovieInfo.getListOfMovie());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		
		// Related items come from a keyword search on the brief title when it is present, and from
		// the paged list load otherwise.
		if (!TextUtils.isEmpty(dataMovieInfo.getTitleBrief())) {
			loadKeyWordSearch();
		}else{
			loadRelaMoive();
		}
		
	}
	
	ScrollView mScrollView;
	/**
	 * Requests page 1 with a page size of 20, tagged with the main_tv string. The tag is added
	 * inside loadData on the worker, and this loader runs through AvitApplication.singleSubmit
	 * rather than start().
	 */
	private void loadRelaMoive(){
		final Map<String,Object> conditionMap = new HashMap<String,Object>(3);
		conditionMap.put("page", 1);
		conditionMap.put("pagesize", 20);
		AvitApplication.singleSubmit(new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				// Results are dropped when no activity was captured or the fragment is paused. A
				// null result shows a network error toast, and a nonzero error code shows the
				// server's info text.
				if (mActivity == null || isPause) {
					return;
				}
				if (obj == null) {
					LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
				}else{
					UISrvData data = (UISrvData)obj;
					if (data.error.getCode() != 0) {
						LargeToast.makeText(mActivity, data.error.getInfo(), Toast.LENGTH_SHORT).show();
					}else if (data.mList != null && data.mList.size() > 0){
						list.clear();
						list.addAll(data.mList);
						// list and the adapter receive the same data.mList, so grid positions and
						// list indexes match.
						adatpter.setList(data.mList);
					}
				}
			}

			@Override
			public Object loadData() {
				if (isPause) {
					return null;
				}else{
					conditionMap.put("tag", getString(R.string.main_tv));
					return EPGProvider.getInstance().EPGListLoad.get(conditionMap);
				}
			}
		});
	}
	
	/**
	 * Written by lifecycle callbacks on the main thread and read by loadData on the worker thread,
	 * hence volatile.
	 */
	private volatile boolean isPause;
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}
	
	/**
	 * A null result, a nonzero error code or an empty list each fall back to loadRelaMoive once.
	 * This loader is started directly with start().
	 */
	private void loadKeyWordSearch(){
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (isPause) {
					return;
				}
				if (obj == null) {
					loadRelaMoive();
				}else{
					UISrvData data = (UISrvData)obj;
					if (data.error.getCode() != 0) {
						loadRelaMoive();
					}else if (data.mList != null && data.mList.size() > 0){
						list.clear();
						list.addAll(data.mList);
						adatpter.setList(data.mList);
					}else{
						loadRelaMoive();
					}
				}
			}

			@Override
			public Object loadData() {
				if (isPause) {
					return null;
				}else{
					// Clears cached search data and marks the search loader for update before
					// querying by wikiName.
					SearchDataProvider.getInstance().clearMap();
					SearchProvider.getInstance().searchListLoad.setUpdate(true);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("wikiName", dataMovieInfo.getTitleBrief());
					return SearchProvider.getInstance().searchListLoad.get(hashMap);
				}
			}
		}.start();
	}
 
	
	
	/**
	 * Replaces the parent fragment's R.id.child container and adds the change to the back stack,
	 * so Back returns here. commitAllowingStateLoss lets the commit go through even after state
	 * has been saved.
	 */
	private void Switch2Detail(String wikiId){
		Fragment fragment = new VideoDetailsFragment();
		Bundle bdl = new Bundle();
		bdl.putString(DATA_TRANSLATE, wikiId);
		fragment.setArguments(bdl);
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Starts PlayerActivityIOS with a VideoInfo holding the selected episode index and the full
	 * movie info, and sets the FROM_POHNE flag to true.
	 */
	private void switchToPlayer(int index,DataMovieInfo mDataMovieInfo){
		PlayerActivityIOS.VideoInfo vi = new PlayerActivityIOS.VideoInfo();
		vi.index = index;
		vi.movieInfo = mDataMovieInfo;
		Intent intent = new Intent(mActivity, PlayerActivityIOS.class);
		intent.putExtra("VIDEO_INFO", vi);
		intent.putExtra("FROM_POHNE", true);
		mActivity.startActivity(intent);
	}
}
