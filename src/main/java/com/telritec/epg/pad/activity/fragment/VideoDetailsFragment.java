/*
 * Shows the detail page of one wiki item whose id arrives in the DATA_TRANSLATE argument. After
 * the activity is created, one AbsLoadDataHelp job requests the wiki through EPGSecondListLoad,
 * and updateUI spreads the result over the poster, title, description, play-from channel menu and
 * three lists. Actors, stills and related items share one GridView, and its adapter, column count,
 * selector and click listener are swapped whenever the RadioGroup tab changes. Tapping an actor, a
 * related item or the more tab replaces R.id.child in the parent fragment's child manager and adds
 * the change to the back stack, so back returns here.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.common.WikiCover;
import com.telritec.epg.data.getwiki.GetWiki;
import com.telritec.epg.pad.activity.fragment.adapter.ItemListAdapter;
import com.telritec.epg.pad.activity.fragment.adapter.ScreenListAdapter;
import com.telritec.epg.pad.activity.fragment.adapter.TabPagePlayFromIndicatorAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.HorizontalScrollMenu;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.pad.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailsFragment extends BaseFragment {
	private TextView mTitleTexView;
	private ImageView mPosterImage;
	private TextView mDesTextView;
	private ScrollView mScrollView;
	private RadioGroup mRadioGroup;
	private GridView mActorsGridView;
	private HorizontalScrollMenu mPlayFromHorizontalScrollMenu;

	private ItemListAdapter mActorAdapter;
	private ItemListAdapter mRelatAdapter;
	private ScreenListAdapter mScreenListAdapter;

	private String wikiId;
	private String poster;

	/**
	 * Filled from the wiki result. The adapters hold these same lists, and click positions index
	 * mActorInfos and mBackRecommonds.
	 */
	private List<SrvData> wikiScreenDataList = new ArrayList<SrvData>();
	private List<SrvData> mActorInfos = new ArrayList<SrvData>();
	private List<SrvData> mBackRecommonds = new ArrayList<SrvData>();
	private List<Program> mChannelInfos = new ArrayList<Program>();

	private List<Fragment> fragmentsPlayFrom = new ArrayList<Fragment>();
	private FragmentManager fm;

	private AdapterView.OnItemClickListener actorListener;
	private AdapterView.OnItemClickListener recommondListener;
	private GetWiki mWiki;
	private Activity mActivity;

	/**
	 * The grid's original selector, captured in initView before any tab change. The actor and
	 * related tabs restore it after the stills tab sets a transparent one.
	 */
	private Drawable defaultGrideViewDrawable;
	// argument key for the wiki id
	public static final String DATA_TRANSLATE = "DATA_TRANSLATE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.epg_detail_layout, container, false);
		mTitleTexView = (TextView) v.findViewById(R.id.textViewTitle);
		v.findViewById(R.id.iv_title_logo).setVisibility(View.GONE);
		v.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.iv_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPress();
					}
				});
		// getArguments must be non-null here, so the fragment has to be created with
		// DATA_TRANSLATE set.
		wikiId = getArguments().getString(DATA_TRANSLATE);

		// Consumes touches that reach this root, so they do not pass to views beneath this page.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		initView(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null)
			mActivity = getActivity();
		fm = getFragmentManager();

		// Runs after onCreateView, so updateUI can rely on the views and adapters built in
		// initView.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Relies on initData having built dataHelp in onActivityCreated, which the lifecycle runs
		// before onPause.
		dataHelp.notifyInterrupt();
	}

	AbsLoadDataHelp dataHelp;

	private void initData() {
		EPGProvider.getInstance().EPGSecondListLoad.setUpdate(true);
		dataHelp = new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// A null activity or result ends quietly, and the views keep whatever they already
				// showed.
				if (mActivity == null || obj == null) {
					return;
				}
				UISrvData data = (UISrvData) obj;
				if (data.error.getCode() != 0) {
					LargeToast.makeText(mActivity, data.error.getInfo(),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Kept so that moreOnClick can tell whether the data has arrived.
				mWiki = (GetWiki) data.object;
				updateUI(mWiki);
			}

			@Override
			public Object loadData() {
				Map<String, Object> map = new HashMap<String, Object>(1);
				map.put("wikiId", wikiId);
				return EPGProvider.getInstance().EPGSecondListLoad.get(map);
			}
		};
		AvitApplication.singleSubmit(dataHelp);
	}

	void moreOnClick(View v) {
		// Taps are ignored until the wiki load has succeeded.
		if (mWiki == null)
			return;

		Fragment fragment = new VideoDetailsMoreFragment();
		Bundle args = new Bundle();
		// Only the first tag is passed; with no tags, the more page gets no tag argument.
		if(mWiki.getWiki().getTags()!=null && mWiki.getWiki().getTags().length>0)
			args.putString("tag", mWiki.getWiki().getTags()[0]);
		args.putSerializable("wikiInfo", mWiki.getWiki().getInfo());
		fragment.setArguments(args);
		FragmentTransaction ft = getParentFragment()
				.getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment);
		ft.addToBackStack(toString());
		ft.commit();
	}

	private void initView(View v) {

		mPosterImage = (ImageView) v.findViewById(R.id.epg_poster);
		mDesTextView = (TextView) v.findViewById(R.id.epg_des);
		mScrollView = (ScrollView) v.findViewById(R.id.epg_des_s);
		mRadioGroup = (RadioGroup) v.findViewById(R.id.epg_rg);

		mPlayFromHorizontalScrollMenu = (HorizontalScrollMenu) v
				.findViewById(R.id.channel_paly_hrz_menu);
		mPlayFromHorizontalScrollMenu
				.setCheckedBackground(Color.parseColor("#333E50"));
		mRadioGroup.findViewById(R.id.tab_more).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						moreOnClick(v);
					}
				});
		// Registered before mActorsGridView is found. It first fires from the check call at the
		// end of initView, once all adapters and listeners exist.
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkid) {
						switch (checkid) {
						case R.id.tab_actors:
							mActorsGridView.setNumColumns(7);
							mActorsGridView
									.setSelector(defaultGrideViewDrawable);
							mActorsGridView
									.setOnItemClickListener(actorListener);
							mActorsGridView.setVisibility(View.VISIBLE);
							mActorsGridView.setAdapter(mActorAdapter);
							break;
						case R.id.tab_stills:
							// Stills show four columns with no highlight and no click action.
							mActorsGridView.setNumColumns(4);
							mActorsGridView.setSelector(new ColorDrawable(
									Color.TRANSPARENT));
							mActorsGridView.setOnItemClickListener(null);
							mActorsGridView.setVisibility(View.VISIBLE);
							mActorsGridView
									.setAdapter(mScreenListAdapter);
							break;
						case R.id.tab_relat:
							mActorsGridView.setNumColumns(7);
							mActorsGridView
									.setSelector(defaultGrideViewDrawable);
							mActorsGridView
									.setOnItemClickListener(recommondListener);
							mActorsGridView.setVisibility(View.VISIBLE);
							mActorsGridView.setAdapter(mRelatAdapter);
							break;
						default:
							mActorsGridView
									.setSelector(defaultGrideViewDrawable);
							break;
						}

					}
				});

		mActorAdapter = new ItemListAdapter(this);
		actorListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch2ActorDetails(mActorInfos.get(position).translate(ItemData.class));

			}
		};
		mActorsGridView = (GridView) v.findViewById(R.id.actor_gridview);
		mActorsGridView.setAdapter(mActorAdapter);
		mActorsGridView.setOnItemClickListener(actorListener);
		// The empty view shows whenever the current adapter has no items.
		mActorsGridView.setEmptyView(v.findViewById(R.id.empty));
		defaultGrideViewDrawable = mActorsGridView.getSelector();

		mScreenListAdapter = new ScreenListAdapter(getActivity());

		mRelatAdapter = new ItemListAdapter(getActivity());
		recommondListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Switch2WikiDetail(mBackRecommonds.get(position).translate(ItemData.class));

			}
		};
		// Runs last because it fires the listener above, which needs mActorsGridView,
		// mRelatAdapter and recommondListener. The related tab is selected first, so it replaces
		// the actor adapter and listener set a few lines earlier.
		mRadioGroup.check(R.id.tab_relat);
	}

	private void updateUI(GetWiki wiki) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPosterImage.getLayoutParams();
		// Sizes follow the large image size; for example, 200x300 gives a 200x360 poster and a
		// 360x348 description area.
		params.width = AvitApplication.getLargeImageWidth();
		params.height = (int) (AvitApplication.getLargeImageHeight() * 1.2f);
		mPosterImage.setLayoutParams(params);
		
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
		scrollParams.width = (int) (AvitApplication.getLargeImageWidth() * 1.8f);
		scrollParams.height = (int) (AvitApplication.getLargeImageHeight() * 1.16f);
		mScrollView.setLayoutParams(scrollParams);
		
		// The last cover is used. poster is set before updatePlayFrom, which hands it to the
		// channel menu adapter, and with no covers it keeps its earlier value.
		WikiCover[] covers = wiki.getWiki().getPoster();
		if(covers!=null && covers.length>0) {
			poster = covers[covers.length-1].getUrl();
			Glide.with(this).load(poster).into(mPosterImage);
		}
		
		mTitleTexView.setText(wiki.getWiki().getTitle());
		mDesTextView.setText(wiki.getWiki().getDesc());

		// Each list is replaced only when the result carries its array; a missing array leaves the
		// previous contents on screen.
		if (wiki.getWiki().getScreens() != null) {
			wikiScreenDataList.clear();
			wikiScreenDataList.addAll(Arrays.asList(wiki.getWiki().getScreens()));
			mScreenListAdapter.setList(wikiScreenDataList);
		}

		if (wiki.getActorInfo() != null) {
			mActorInfos.clear();
			mActorInfos.addAll(Arrays.asList(wiki.getActorInfo()));
			mActorAdapter.setList(mActorInfos);
		}

		if (wiki.getBackChannelList() != null) {
			mChannelInfos.clear();
			mChannelInfos.addAll(Arrays.asList(wiki.getBackChannelList()));
			updatePlayFrom();
		}

		if (wiki.getBackRecommends() != null) {
			mBackRecommonds.clear();
			mBackRecommonds.addAll(Arrays.asList(wiki.getBackRecommends()));
			mRelatAdapter.setList(mBackRecommonds);
		}
	}

	private void updatePlayFrom() {
		fragmentsPlayFrom.clear();
		ArrayList<String> titleHorizenList = new ArrayList<String>();
		// Each channel gets a VideoFromViewPageFragment with the wiki id, channel id and channel
		// code under the keys as spelled, plus a title taken from its channel name.
		for (Program mProgram : mChannelInfos) {
			Fragment fragment = new VideoFromViewPageFragment();
			Bundle args = new Bundle();
			args.putString("wikiID", wikiId);
			args.putString("channeID",
					mProgram.getChannelId());
			args.putString("channeCode",
					mProgram.getChannelCode());
			titleHorizenList.add(mProgram.getChannelName());

			fragment.setArguments(args);
			fragmentsPlayFrom.add(fragment);
		}

		// The menu is driven by this adapter, built from mChannelInfos and wikiId on this
		// fragment's own child manager.
		TabPagePlayFromIndicatorAdapter mFromIndicatorAdapter = new TabPagePlayFromIndicatorAdapter(
				getChildFragmentManager(), mChannelInfos, wikiId);
		mFromIndicatorAdapter.setPoster(poster);
		mPlayFromHorizontalScrollMenu.setAdapter(mFromIndicatorAdapter);
	}

	/**
	 * Opens the actor page with the tapped actor's id and title, replacing this page inside the
	 * parent's container.
	 */
	private void switch2ActorDetails(ItemData mActorInfo) {
		Fragment fragment = new ActorsDetailsFragment();
		Bundle aBundle = new Bundle();

		aBundle.putString("translate_actor_id",
				mActorInfo.getId());
		aBundle.putString(
				"translate_actor_name", mActorInfo.getTitle());
		fragment.setArguments(aBundle);

		FragmentTransaction ft = getParentFragment()
				.getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment);
		ft.addToBackStack(toString());
		// commitAllowingStateLoss lets the switch proceed even after state has been saved, and the
		// change is then not restored with that state.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Opens another instance of this page for the tapped related item and pushes it onto the same
	 * back stack, so back returns to the current item.
	 */
	private void Switch2WikiDetail(ItemData srvData) {
		Fragment fragment = new VideoDetailsFragment();
		Bundle bdl = new Bundle();
		bdl.putString(DATA_TRANSLATE, srvData.getId());
		fragment.setArguments(bdl);

		FragmentTransaction ft = getParentFragment()
				.getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment);
		ft.addToBackStack(toString());
		ft.commitAllowingStateLoss();
	}
}
