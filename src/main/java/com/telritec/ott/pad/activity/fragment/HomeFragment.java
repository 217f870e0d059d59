/*
 * Builds the home screen: a head gallery of featured items above up to six titled grid columns of
 * movies, each leading to a detail screen when tapped. onActivityCreated first creates two image
 * fetchers with a shared cache setup, then wires the head widgets and the columns, each filled by
 * its own load helper. Each loadData returns either the data or a MessageCode, and
 * loadDataCompleted tells them apart by type. Lifecycle methods pause, resume and close the
 * fetchers, and onDestroy nulls the fields that the completion callbacks check, so late results
 * are dropped.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.DotView;
import com.telritec.ott.common.ui.GalleryFlow;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.BeanCopyProperties;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.home.HomeProvider;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.home.adapter.HomeHeadAdapter;
import com.telritec.ott.pad.home.adapter.SubListAdapter;
import com.telritec.ott.pad.movie.DetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {
	private GalleryFlow mGalleryFlow;
	private Activity mActivity;
	private HomeHeadAdapter mHeadAdapter;
	private ImageFetcher fetcherHead;
	private ImageFetcher fetcherSub;
	
	private TextView mTextView;
	private DotView mDotView;
	private LinearLayout layoutCol;
	private FragmentManager fm;
	
	/**
	 * One adapter is kept per column built, so onResume can refresh every grid.
	 */
	private List<SubListAdapter> subAdapterList = new ArrayList<SubListAdapter>();
	private LayoutInflater mInflater;
	/**
	 * Stays null until the head load completes; gallery positions are reduced modulo its size when
	 * read.
	 */
	private List<NodeInfo> headList;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps an activity reference set earlier; the completion callbacks test it against null.
		if (mActivity == null){
			mActivity = getActivity();
		}
		fm = getFragmentManager();
		AvitLog.i(LOG_TAG, fm.toString());
		
		// Both fetchers share these cache parameters, with 30% of the memory cache share.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity, ".thumbs");
		cacheParams.setMemCacheSizePercent(0.3f);
		
        if(fetcherHead == null) {
        	// The head image height keeps a 1.35 ratio to its width; a width of 270 gives
        	// (int)(270 / 1.35f) = 200.
        	fetcherHead = new ImageFetcher(mActivity, AvitApplication.getHeadImageWidth(), (int)(AvitApplication.getHeadImageWidth() / 1.35f));
        	fetcherHead.addImageCache(fm,cacheParams);
        	fetcherHead.setLoadingImage(R.drawable.na_clock);
        	fetcherHead.setImageFadeIn(true);
        	fetcherHead.setReflect(false);
        }
        if(fetcherSub == null) {
        	fetcherSub = new ImageFetcher(mActivity, AvitApplication.getNormalImageWidth(), AvitApplication.getNormalImageHeight());
            fetcherSub.addImageCache(fm,cacheParams);
            fetcherSub.setLoadingImage(R.drawable.haibao_logo_nan);
            fetcherSub.setImageFadeIn(true);
        }
		// Set before initSubWidget because getColumnView inflates each column with this inflater.
		mInflater = getLayoutInflater(savedInstanceState);
		
		// The fetchers must exist first, since initHeadWidget hands fetcherHead to the head
		// adapter.
		initHeadWidget();
		initSubWidget();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears whatever the container already shows before this layout is inflated; false leaves
		// attaching to the framework.
		container.removeAllViews();
		View v = inflater.inflate(R.layout.home_layout, container, false);
		TextView title = (TextView)v.findViewById(R.id.textViewTitle);
		title.setText(R.string.main_home);
		return v;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets image tasks run again after onPause, and the notify calls redraw the items so their
		// images load again.
		fetcherHead.setExitTasksEarly(false);
		mHeadAdapter.notifyDataSetChanged();
		fetcherSub.setExitTasksEarly(false);
		for (SubListAdapter obj:subAdapterList){
			obj.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		fetcherHead.setPauseWork(false);
		// Stops pending image tasks early while hidden, and flushes each cache.
		fetcherHead.setExitTasksEarly(true);
		fetcherHead.flushCache();
		fetcherSub.setPauseWork(false);
		fetcherSub.setExitTasksEarly(true);
		fetcherSub.flushCache();
	}

	@Override
	public void onDestroy() {
		if (fetcherHead != null) {
			fetcherHead.closeCache();
			fetcherHead = null;
		}
		if (fetcherSub != null) {
			fetcherSub.closeCache();
			fetcherSub = null;
		}
		if (mHeadAdapter != null){
			mHeadAdapter.release();
			mHeadAdapter = null;
		}
		// Adapters are released and caches closed before the fields are nulled, which turns the
		// guards in loadDataCompleted into no-ops.
		subAdapterList.clear();
		super.onDestroy();
		subAdapterList = null;
		mGalleryFlow = null;
		layoutCol = null;
		mActivity = null;
	}
	
	private void initHeadWidget(){
		// The head views are looked up in the activity, so the fragment's view must already be
		// attached.
		mTextView = (TextView) mActivity.findViewById(R.id.textView);
		mDotView = (DotView) mActivity.findViewById(R.id.dotView);
		
		if (mHeadAdapter == null){
			mHeadAdapter = new HomeHeadAdapter(mActivity);
		}
		mHeadAdapter.setImageFetcher(fetcherHead);
		mGalleryFlow = (GalleryFlow) mActivity.findViewById(R.id.galleryFlow);
		FrameLayout.LayoutParams layoutGallery = (FrameLayout.LayoutParams) mGalleryFlow.getLayoutParams();
		layoutGallery.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
    	// The gallery is taller than one image; a head width of 270 gives (int)(270 * 1.7) = 459
    	// pixels.
    	layoutGallery.height = (int)(AvitApplication.getHeadImageWidth() * 1.7);
    	mGalleryFlow.setLayoutParams(layoutGallery);
    	mGalleryFlow.setSpacing(10);
    	mGalleryFlow.setAdapter(mHeadAdapter);

    	mDotView.setDotImg(R.drawable.dot_sel, R.drawable.dot);
    	mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position of 7 over 5 head items maps to item 2; the item is copied into a
				// DataMovieInfo for the detail screen.
				DataMovieInfo movieInfo = BeanCopyProperties.copy(DataMovieInfo.class, headList.get(position % headList.size()));
				try{
					// If the year text is not a number, the exception is ignored and the year
					// stays as the copy left it.
					movieInfo.setYear(Integer.parseInt(headList.get(position % headList.size()).getYear()));
				}catch(Exception e){}
				Switch2Detail(movieInfo);
			}
    	});
    	mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The size check avoids a modulo by zero while the list is empty.
				if (headList.size() > 0){
					mTextView.setText(headList.get(position % headList.size()).getTitleBrief());
					mDotView.setCurIndex(position%headList.size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    		
    	});

    	//请求数据
		new AbsLoadDataHelp(){

			@SuppressWarnings("unchecked")
			@Override
			public void loadDataCompleted(Object result) {
				// Results arriving after onDestroy are dropped, since these fields are then null.
				if(mActivity != null && mHeadAdapter != null && mGalleryFlow != null) {
					if (result == null){
						NetworkErrDialog.showNetworkErrDialog(getActivity());
					} else {
						if (result instanceof MessageCode) {
							MessageCode messageCode = (MessageCode) result;
							// A MessageCode with response code 200 shows nothing.
							if (messageCode.getResponseCode() != 200){
								LargeToast.makeText(mActivity, messageCode.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} else {
							headList = (List<NodeInfo>) result;
							mHeadAdapter.setList(headList);
							// One dot per head item; selecting position 2 also fires
							// onItemSelected, which sets the title and dot for index 2 modulo the
							// size.
							mDotView.setDotCount(headList.size());
							mGalleryFlow.setSelection(2);
						}
					}
				}
			}

			@Override
			public Object loadData() {
				Object result;
				try{
					result = HomeProvider.getInstance().headListLoad.getList();
				}catch (ProviderException e){
					e.printStackTrace();
					// On failure the exception's object is returned instead, usually a
					// MessageCode, or null, which shows the network error dialog.
					result = e.getExceptionObject();
				}
				return result;
			}
		}.start();
	}
	
	private void initSubWidget() {
		layoutCol = (LinearLayout) mActivity.findViewById(R.id.homeLayout);
		
		new AbsLoadDataHelp(){
			@SuppressWarnings("unchecked")
			@Override
			public void loadDataCompleted(Object result) {
				if(mActivity != null) {
					if (result == null){
						NetworkErrDialog.showNetworkErrDialog(getActivity());
					} else {
						if (result instanceof MessageCode){
							MessageCode msg = (MessageCode)result;
							if (msg.getResponseCode() != 200){
								LargeToast.makeText(mActivity, msg.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} else {
							// The map is keyed by the localized column titles, so its keys must
							// equal these resource strings for a column to appear.
							Map<String, List<DataMovieInfo>> listMap = (Map<String, List<DataMovieInfo>>) result;
							String[] titles = 
									{getResources().getString(R.string.main_free), 
									getResources().getString(R.string.main_online), 
									getResources().getString(R.string.main_esp), 
									getResources().getString(R.string.main_2_cartoon), 
									getResources().getString(R.string.main_2_ter),
									getResources().getString(R.string.main_2_hd)};
							
							// Columns are added in the fixed order of titles; a title with a
							// missing or empty list adds nothing.
							for (int i = 0 ; i < titles.length; i++) {
								View view = null;
								if (layoutCol != null) {
									view = getColumnView(titles[i], listMap.get(titles[i]));
								}
								if (view != null) {
									layoutCol.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								}
							}
						}
						
					}
				}
			}

			@Override
			public Object loadData() {
				Object result;
				try{
					result = HomeProvider.getInstance().getSubList();
				}catch (ProviderException e){
					e.printStackTrace();
					result = e.getExceptionObject();
				}
				return result;
			}
		}.start();
	}
	
	//主页6列表
	private View getColumnView(String title, final List<DataMovieInfo> list){
		// Returns null for a null or empty list, so the caller skips that column.
		RelativeLayout v = null;
		if (list != null && list.size() > 0){
			v = (RelativeLayout) mInflater.inflate(R.layout.home_column, null);
			TextView textView = (TextView)v.findViewById(R.id.textView);
			textView.setText(title);
			GridView mGridView = (GridView)v.findViewById(R.id.gridView);
			List<DataMovieInfo> tmp_list = new ArrayList<DataMovieInfo>();
			// With more than LANDDISPLAY items only the first LANDDISPLAY are shown; the click
			// handler indexes the full list, which matches because grid positions stay below that
			// limit.
			if (list != null && list.size() > AvitApplication.LANDDISPLAY){
				tmp_list = list.subList(0, AvitApplication.LANDDISPLAY);
			} else {
				tmp_list = list;
			}
			SubListAdapter adapter = new SubListAdapter(mActivity, tmp_list);
			adapter.setImageFetcher(fetcherSub);
			subAdapterList.add(adapter);
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Switch2Detail(list.get(position));
				}
        	});
		}
		return v;
	}
	
	private void Switch2Detail(DataMovieInfo dataMovieInfo){
		// The detail fragment gets the movie under the key DATA_TRANSLATE.
		Fragment detailFragment = new DetailFragment();
		Bundle bdl = new Bundle();
		
		bdl.putSerializable("DATA_TRANSLATE", dataMovieInfo);
		detailFragment.setArguments(bdl);
		FragmentTransaction ft = fm.beginTransaction();
		// It is added over the home screen in R.id.content and put on the back stack, so Back pops
		// it and shows this fragment again.
		ft.add(R.id.content, detailFragment);
		ft.addToBackStack(HomeFragment.class.getSimpleName());
		ft.commit();
	}
}
