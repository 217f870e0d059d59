/*
 * Shows the user's playing records as a poster grid and opens the player when a poster is tapped.
 * Android calls onCreateView before onActivityCreated, so the grid is found first.
 * onActivityCreated then builds an ImageFetcher, wires the adapter and the grid in initListWidget,
 * and starts an AbsLoadDataHelp. Its loadData reads a fresh list from the shared playing provider,
 * and its loadDataCompleted hands that list to the adapter. The full list also stays in
 * lstPlaying, where the click handler looks up the tapped movie.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.adapter.ListPlayingAdapter;
import com.telritec.ott.player.PlayerActivityIOS;

import java.util.List;

public class UserPlayingRecordFragment extends BaseFragment {

	private Activity mActivity;
	private ImageFetcher fetcher;
	private RecyclingGridView lv;
	private ListPlayingAdapter playingAdapter;
	private AbsDataListProvider<DataMovieInfo> playingProvider;
	/**
	 * loadData fills this with the whole provider list, and the item click handler indexes into it
	 * by grid position.
	 */
	private List<DataMovieInfo> lstPlaying;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Thumbnails are cached under ".thumbs", and the in-memory part of the cache may take up
		// to 30% of the app's memory.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity, ".thumbs");
		cacheParams.setMemCacheSizePercent(0.3f);
		fetcher = new ImageFetcher(mActivity,AvitApplication.getNormalImageWidth(),AvitApplication.getNormalImageHeight());
		fetcher.addImageCache(getFragmentManager(), cacheParams);
		fetcher.setLoadingImage(R.drawable.haibao_logo_nan);
		fetcher.setImageFadeIn(true);
		// This must run after the fetcher is built, because both the adapter and the grid are
		// given it.
		initListWidget();
		new AbsLoadDataHelp() {
			
			@Override
			public void loadDataCompleted(Object result) {
				// A null adapter or a null result leaves the grid unchanged.
				if(playingAdapter==null || result==null){
					return;
				}else if(result instanceof MessageCode){
					MessageCode msg = (MessageCode)result;
					// A message with empty text shows no toast.
					if(msg.toString().length()>0){
					LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
					}
					}else{
						// Any exception in this branch is swallowed, and the grid keeps whatever
						// it showed before.
						try {
							List<DataMovieInfo> lstMovie = (List<DataMovieInfo>)result;
							if(lstMovie!=null){
							// The grid shows at most 20 records. A list of 35 becomes a subList
							// view of items 0 to 19, while lstPlaying still holds all 35.
							if(lstMovie.size()>20){
								lstMovie = lstMovie.subList(0, 20);
							}
							playingAdapter.setList(lstMovie);
							}
						} catch (Exception e) {
						}
						
					}
			}
			
			@Override
			public Object loadData() {
				try {
					playingProvider.setUpdate(true);
					lstPlaying = playingProvider.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
				return lstPlaying;
			}
		}.start();
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // Lets image loads run again after onPause stopped them, and the refresh redraws posters
        // whose loads were cut short.
        fetcher.setExitTasksEarly(false);
        if(playingAdapter!=null){
        	playingAdapter.notifyDataSetChanged();
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();
        // Unpausing before asking for an early exit lets any load threads waiting on the pause
        // flag continue and see the exit flag; flushCache then writes the cache out.
        fetcher.setPauseWork(false);
        fetcher.setExitTasksEarly(true);
        fetcher.flushCache();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(fetcher!=null){
        	 fetcher.closeCache();
             fetcher = null;	
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.user_playing_record_listview, container,false);
		lv = (RecyclingGridView)v.findViewById(R.id.lv_user_poster_record);
		return v;
	}

	private void initListWidget() {
		// The provider comes from the ListOfImageProvider instance, not from this fragment, so it
		// lives on after the fragment.
		playingProvider = ListOfImageProvider.getInstance().playingProvider;
		playingAdapter = new ListPlayingAdapter();
		playingAdapter.setImageFetcher(fetcher);
		lv.setImageFetcher(fetcher);
		lv.setAdapter(playingAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Grid positions match lstPlaying because the adapter shows the first items of
				// that same list in order. The tapped movie is sent to the player with index 0
				// under the "VIDEO_INFO" key.
				DataMovieInfo movie = lstPlaying.get(position);
				PlayerActivityIOS.VideoInfo vi = new PlayerActivityIOS.VideoInfo();
				vi.index = 0;
				vi.movieInfo=movie;
				Intent intent = new Intent(mActivity, PlayerActivityIOS.class);
				intent.putExtra("VIDEO_INFO", vi);
				mActivity.startActivity(intent);
			}
		});
	}
}
