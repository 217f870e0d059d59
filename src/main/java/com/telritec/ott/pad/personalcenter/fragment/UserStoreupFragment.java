/*
 * Shows the user's bookmarks as a poster grid with a delete mode that can be switched on and off.
 * onCreateView inflates the shared poster-grid layout, sets its title and routes the delete and
 * cancel buttons to onClick. onActivityCreated then builds the image fetcher, binds a
 * ListBookingAdapter to the grid and starts an AbsLoadDataHelp that reloads the list from the
 * shared movie provider. onDestroyView releases the adapter and clears the grid and the provider
 * field. A result that arrives after that finds the adapter null and is dropped.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.android.bitmapfun.util.ImageCache;
import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.adapter.ListBookingAdapter;

import java.util.List;

public class UserStoreupFragment extends BaseFragment implements View.OnClickListener{

	private Activity mActivity;
	private ImageFetcher fetcher;
	private RecyclingGridView gv;
	private ListBookingAdapter bookingAdapter;
	private AbsDataListProvider<Bookmark> bookingProvider;
	private Button btn_del;
	private Button btn_cancel;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity is read only once and kept, so later toasts have a context.
		if(mActivity==null){
		mActivity = getActivity();
		}
		// Thumbnails are cached under ".thumbs", and the in-memory part of the cache may take up
		// to 30% of the app's memory.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mActivity, ".thumbs");
		cacheParams.setMemCacheSizePercent(0.3f);
		fetcher = new ImageFetcher(mActivity,AvitApplication.getNormalImageWidth(),AvitApplication.getNormalImageHeight());
		fetcher.addImageCache(getFragmentManager(), cacheParams);
		fetcher.setLoadingImage(R.drawable.haibao_logo_nan);
		fetcher.setImageFadeIn(true);
		// This needs gv, which onCreateView sets earlier in the fragment lifecycle, and the
		// fetcher built just above.
		initGridWidget();
		// kept for the worker, as onDestroyView clears the field
		final AbsDataListProvider<Bookmark> provider = bookingProvider;
		new AbsLoadDataHelp() {
			
			@Override
			public void loadDataCompleted(Object result) {
				// After onDestroyView the adapter is null, so a result that arrives late is
				// ignored here.
				if(bookingAdapter==null || result==null){
					return;
				}else if(result instanceof MessageCode){
					MessageCode msg = (MessageCode)result;
					// A message with empty text shows no toast.
					if(msg.toString().length()>0){
					LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
					}
				}else{
					// The whole list goes to the adapter with no size cap.
					bookingAdapter.setList((List<Bookmark>)result);
				}
			}
			
			@Override
			public Object loadData() {
				List<Bookmark> lstBooking;
				try {
					provider.setUpdate(true);
					lstBooking = provider.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
				return lstBooking;
			}
		}.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.user_poster_grid_view, container,false);
		TextView tv = (TextView)v.findViewById(R.id.tv_user_poster_grid);
		tv.setText(R.string.title_storeup);
		btn_del = (Button)v.findViewById(R.id.btn_user_poster_del);
		btn_cancel = (Button)v.findViewById(R.id.btn_user_poster_cancel);
		btn_del.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		gv = (RecyclingGridView)v.findViewById(R.id.gv_user_poster_record);
		return v;
	}
	
	private void initGridWidget(){
		bookingProvider = ListOfImageProvider.getInstance().movieProvider;
		bookingAdapter = new ListBookingAdapter(this);
		bookingAdapter.setImageFetcher(fetcher);
		gv.setImageFetcher(fetcher);
		gv.setAdapter(bookingAdapter);
	}

	@Override
	public void onResume() {
        super.onResume();
        // Lets image loads run again after onPause stopped them, and the refresh redraws posters
        // whose loads were cut short.
        fetcher.setExitTasksEarly(false);
        if(bookingAdapter!=null){
        	bookingAdapter.notifyDataSetChanged();
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();
        // Unpausing first lets waiting load threads continue and see the exit flag; flushCache
        // then writes out the cache.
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
	public void onDestroyView() {
    	// The adapter is detached before it is released, so the grid no longer calls into it.
    	gv.setAdapter(null);
    	if(bookingAdapter!=null){
    		bookingAdapter.release();
    		bookingAdapter=null;
    	}
    	bookingProvider = null;
		super.onDestroyView();
		gv=null;
	}

	@Override
	public void onClick(View v) {
		// The two buttons swap visibility, so after either press only the one that undoes the
		// current mode is shown. The adapter is told to enter or leave delete mode to match.
		switch(v.getId()){
		case R.id.btn_user_poster_del:
			bookingAdapter.setDelMod();
			btn_del.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
		break;
		case R.id.btn_user_poster_cancel:
			bookingAdapter.cancelDelMod();
			btn_del.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
		break;
		}
	}
}
