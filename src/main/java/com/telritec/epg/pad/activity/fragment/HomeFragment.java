/*
 * Builds the home screen from three independent server loads: a header carousel, one horizontal
 * column per configured tag, and a two-line hot-message ticker. Each load runs through an
 * AbsLoadDataHelp whose loadData fetches from a provider and whose loadDataCompleted updates
 * views, skipping work once isPause is set or the activity is gone. Views are created in
 * onCreateView, while onActivityCreated looks up the carousel and column containers through the
 * activity and starts all three loads, so it must run after the view exists. Pull-to-refresh
 * clears the ticker and reissues all three loads, and a Handler rotates the ticker.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.pad.activity.fragment.adapter.HomeHeadAdapter;
import com.telritec.epg.pad.activity.fragment.adapter.SubListAdapter;
import com.telritec.epg.provider.HomeProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.EPGNetworkErrDialog;
import com.telritec.ott.common.ui.DotView;
import com.telritec.ott.common.ui.GalleryFlow;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.BeanCopyProperties;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.hotmsg.HotMsgProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.player.PlayerActivityIOS;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment {
    private Activity mActivity; 
	/**
	 * Volatile because loadData reads it inside the async helpers while the lifecycle callbacks
	 * set it. When true, fetches return null and completions skip their view updates.
	 */
	private volatile boolean isPause;
	/**首页-headAdapter*/
	private HomeHeadAdapter mHeadAdapter;
	/**
	 * One adapter per column built by getColumnView; onResume refreshes each of them.
	 */
	private List<SubListAdapter> subAdapterList;
	
	private GalleryFlow mGalleryFlow;
	private TextView mTextView;
	private LinearLayout layoutCol;
	private DotView mDotView;
	private LayoutInflater mInflater;
	/**
	 * Replaced wholesale by each successful header load. Carousel positions are reduced modulo its
	 * size to find the item.
	 */
	private List<SrvData> headList;
	private PullToRefreshView refresh_view;
	/**
	 * Guards requestSubWidgetData against starting a new round of column loads while one is still
	 * pending.
	 */
	private boolean isloadDataFinish = true;
	private final static int HOTMSG_AUTO_SWITCH = 1;
	private LinearLayout layoutMsg;
	/**
	 * Items for the ticker, already filtered to non-null entries with a non-empty brief title.
	 */
	private List<NodeInfo> mNodeInfos;
	private TextView tvMsg1,tvMsg2;
	/**提示语当前的条目*/
	private int currentMsg;
	private FragmentManager fm;
	
	
	
	public HomeFragment() {
		mNodeInfos = new ArrayList<NodeInfo>();
		subAdapterList = new ArrayList<SubListAdapter>();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (mActivity == null) {
            mActivity = getActivity();
        }
		fm = getFragmentManager();
		AvitLog.i(LOG_TAG, fm.toString());
		mInflater = getLayoutInflater(savedInstanceState);
		isPause=false;
		initHeadWidget();
		initSubWidget();
		requestHotMsg();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.epg_home_layout, container, false);
		((TextView)v.findViewById(R.id.textViewTitle)).setText(R.string.main_home);
		// Returning true consumes every touch on the root view, so touches are not passed on
		// beyond it.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layoutMsg = (LinearLayout) v.findViewById(R.id.hotMsg);
		layoutMsg.setVisibility(View.GONE);
		tvMsg1 = (TextView) v.findViewById(R.id.tvMsg1);
		// Opens the item on the first ticker line, but only for a logged-in user; otherwise the
		// login dialog is shown. Type 1 plays the item in the player, type 2 opens the teleplay
		// detail, and any other type opens the news detail.
		tvMsg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!UserOperateProvider.getInstance().isLogin()){
					swithToLogin();
					return;
				}
				NodeInfo node = mNodeInfos.get(currentMsg%mNodeInfos.size());
				if(node.getType() == 1){
					DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
					switchToNewsPlayer(currentMsg%mNodeInfos.size(), info);
				}else if(node.getType() == 2){
					DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
					Switch2TelePlayDetail(info);
				}else {
					Switch2NewsDetail(node);
				}
			}
		});
		tvMsg2 = (TextView) v.findViewById(R.id.tvMsg2);
		// Same dispatch as the first line, for the item after currentMsg. With 5 items and
		// currentMsg 4, (4+1)%5 = 0 picks the first item.
		tvMsg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!UserOperateProvider.getInstance().isLogin()){
					swithToLogin();
					return;
				}
				NodeInfo node = mNodeInfos.get((currentMsg+1)%mNodeInfos.size());
				if(node.getType() == 1){
					DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
					switchToNewsPlayer((currentMsg+1)%mNodeInfos.size(), info);
				}else if(node.getType() == 2){
					DataMovieInfo info = BeanCopyProperties.copy(DataMovieInfo.class, node);
					Switch2TelePlayDetail(info);
				}else {
					Switch2NewsDetail(node);
				}
			}
		});
		refresh_view=(PullToRefreshView)v.findViewById(R.id.home_refresh);
		refresh_view.setOnHeaderRefreshListener(headerRefreshListener);
		
		return v;
	}

	/**
	 * clearData runs first so the rotation stops and currentMsg resets before the new hot-message
	 * list arrives.
	 */
	private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener(){
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			clearData();
			requestHeadData();
			requestSubWidgetData();
			requestHotMsg();
		};
	};
	
	/**
	 * Clears the pause flag so later completions update views again, and redraws every adapter.
	 * This relies on onActivityCreated having created mHeadAdapter.
	 */
	public void onResume() {
		super.onResume();
		isPause=false;
		mHeadAdapter.notifyDataSetChanged();
		for (SubListAdapter adapter : subAdapterList) {
			adapter.notifyDataSetChanged();
		}
	}
	public void onPause() {
		super.onPause();
		isPause = true;
	}
	/**
	 * Pending rotation messages are removed so the handler no longer writes to the ticker views
	 * after destruction.
	 */
	public void onDestroy() {
		if(mHeadAdapter != null) {
			mHeadAdapter.release();
			mHeadAdapter = null;
		}
		subAdapterList.clear();
		mHandler.removeMessages(HOTMSG_AUTO_SWITCH);
		super.onDestroy();
		subAdapterList = null;
		mGalleryFlow = null;
		layoutCol = null;
		mActivity = null;
	}
	/**
	 * The views are found through the activity rather than this fragment's root. The gallery
	 * height is derived from the header image width: a width of 740 gives 740/1.48 = 500, times
	 * 1.8 = 900 pixels.
	 */
	private void initHeadWidget() {
		mTextView = (TextView) mActivity.findViewById(R.id.textView);
		mDotView = (DotView) mActivity.findViewById(R.id.dotView);
		if(mHeadAdapter == null) mHeadAdapter = new HomeHeadAdapter(mActivity);
		mGalleryFlow = (GalleryFlow) mActivity.findViewById(R.id.galleryFlow);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mGalleryFlow.getLayoutParams();
		params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		params.height = (int) (AvitApplication.getHeadImageWidth()/1.48f*1.8);
		mGalleryFlow.setLayoutParams(params);
		mGalleryFlow.setSpacing(20);
		mGalleryFlow.setAdapter(mHeadAdapter);
		mDotView.setDotImg(R.drawable.dot_sel,R.drawable.dot);
		mGalleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is reduced modulo the list size. With 5 items, position 10 maps to
				// remainder 0 and opens a fixed web page in the child container instead of an item
				// detail, while position 12 opens the detail of item 2.
				if(position % headList.size() == 0){
					WebViewFragment fragment = new WebViewFragment("http://t.cn/RN4aTTq", "全省广场舞电视大赛");
					fragment.setType("SUB");
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.replace(R.id.child, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}else
					Switch2Detail(headList.get(position%headList.size()).translate(ItemData.class));
			}
		});
		mGalleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Remainder 0 shows the fixed title used by the web page entry, and every other
				// remainder shows that item's own title. The dot indicator follows the same
				// remainder.
				if(headList.size() > 0){
					if(position % headList.size() == 0){
						mTextView.setText("全省广场舞电视大赛");
					}else{
						mTextView.setText(headList.get(position%headList.size()).translate(ItemData.class).getTitle());
					}
					mDotView.setCurIndex(position % headList.size());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		requestHeadData();
	}

	/**
	 * The refresh header is completed before any other check, so a pull-to-refresh spinner stops
	 * even when the result is discarded, is null or carries an error. A null result shows the
	 * network error dialog, and a non-zero error code shows its info as a toast. Otherwise the
	 * list feeds the adapter and the dots, and the gallery starts at position 2.
	 */
	private void requestHeadData() {
		AbsLoadDataHelp absLoadDataHelp = new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (refresh_view!=null) 
					refresh_view.onHeaderRefreshComplete();
				if (!isPause && mActivity != null && mHeadAdapter != null && mGalleryFlow != null) {
					if (obj == null) {
						new EPGNetworkErrDialog(mActivity).show();
					}else if(mGalleryFlow != null){
					UISrvData data = (UISrvData)obj;
					if(data.error.getCode() != 0){
						LargeToast.makeText(mActivity, data.error.getInfo(), Toast.LENGTH_SHORT).show();
					}else{
						headList = data.mList;
						mHeadAdapter.setList(headList);
						mDotView.setDotCount(headList.size());
						mGalleryFlow.setSelection(2);
					}
				}
				};
			}

			@Override
			public Object loadData() {
				if (isPause) {
					return null;
				}
				// Sets the provider's update flag before the fetch. A paused fragment fetches
				// nothing and yields null.
				HomeProvider.getInstance().headListLoad.setUpdate(true);
				return HomeProvider.getInstance().headListLoad.get();
			}
		};
		AvitApplication.submit(absLoadDataHelp);
	}
	
	/**
	 * The provider's update flag is set on the calling thread before the helper starts. A null
	 * result shows a network error toast, and a MessageCode shows its message unless its response
	 * code is 200. Any other result is taken as the node list.
	 */
	private void requestHotMsg(){
		HotMsgProvider.getInstance().homeInfosPrdLoad.setUpdate(true);
		AbsLoadDataHelp absLoadDataHelp = new AbsLoadDataHelp() {
			
			@Override
			@SuppressWarnings("unchecked")
			public void loadDataCompleted(Object obj) {
				if(mActivity != null && !isPause){
					if(obj == null){
						LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
					}else if (obj instanceof MessageCode) {
						MessageCode msg = (MessageCode) obj;
						if (msg.getResponseCode() != 200)
							LargeToast.makeText(mActivity, msg.getMessage(),
									Toast.LENGTH_SHORT).show();
					}else {
						final List<NodeInfo> nodeInfosList = (List<NodeInfo>)obj;
					     // 将无效的数据进行清理
				        Iterator<NodeInfo> ite = nodeInfosList.iterator();
				        while (ite.hasNext()) {
				            NodeInfo mInfo = ite.next();
				            if(mInfo == null || TextUtils.isEmpty(mInfo.getTitleBrief())) {
				            	ite.remove();
				            }
				        }
						
						// The ticker becomes visible, and its data is replaced, only when at least
						// one item survives filtering. An empty result leaves the earlier ticker
						// as it was.
						if(nodeInfosList != null && nodeInfosList.size() > 0){
							layoutMsg.setVisibility(View.VISIBLE);
							mNodeInfos.clear();
							mNodeInfos.addAll(nodeInfosList);
							TextView textViewHotMsg = (TextView)layoutMsg.findViewById(R.id.tv_hotmsg);
							textViewHotMsg.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Fragment fragment = new HotMsgFragment();
									Bundle bdl = new Bundle();
									// Opens the full hot-message list for the last entry of the
									// tag_1 array, in the outer content container under the tag
									// "TOP".
									bdl.putString("tag",getResources().getStringArray(R.array.tag_1)[getResources().getStringArray(R.array.tag_1).length - 1]);
									fragment.setArguments(bdl);
									FragmentTransaction ft = fm.beginTransaction();
									ft.replace(R.id.content, fragment, "TOP");
									ft.commitAllowingStateLoss();
								}
							});
							// currentMsg is not reset here; only clearData resets it, so a reload
							// keeps the current rotation position. The first switch comes after 8
							// seconds, and the handler continues every 7 seconds after that.
							tvMsg1.setText(mNodeInfos.get(currentMsg%mNodeInfos.size()).getTitleBrief());
							tvMsg2.setText(mNodeInfos.get((currentMsg+1)%mNodeInfos.size()).getTitleBrief());
							mHandler.removeMessages(HOTMSG_AUTO_SWITCH);
							mHandler.sendEmptyMessageDelayed(HOTMSG_AUTO_SWITCH, 8000);
						}
					}
				}
			}
			
			@Override
			public Object loadData() {
				// A ProviderException is turned into its exception object, which the completion
				// can then report, such as a MessageCode with its message.
				if (isPause) return null;
				try {
					return  HotMsgProvider.getInstance().homeInfosPrdLoad.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}
		};
		absLoadDataHelp.start();
	}
	
	private void initSubWidget() {
		layoutCol = (LinearLayout)mActivity.findViewById(R.id.homeLayout);
		requestSubWidgetData();
	}
	
	/**
	 * Starts one load per entry of the tag array, all sharing a single parameter map fixed at page
	 * 1 with 20 items per page. Columns are appended in the order their completions arrive. Only
	 * the completion for the last tag index clears isloadDataFinish, whatever its outcome, so a
	 * second call is ignored until that completion runs.
	 */
	private void requestSubWidgetData() {
		if(isloadDataFinish){
			isloadDataFinish = false;
			layoutCol.removeAllViews();
			subAdapterList.clear();
			HomeProvider.getInstance().subListLoad.setUpdate(true);
			final String[] strings = this.getResources().getStringArray(R.array.tag);
			final Map<String, Object> map = new HashMap<String, Object>(3);
			map.put("page", 1);
			map.put("pagesize", 20);
			for (int i = 0; i < strings.length; i++) {
				final int idx=i;
				AbsLoadDataHelp absLoadDataHelp = new AbsLoadDataHelp() {
					@Override
					public void loadDataCompleted(Object obj) {
						if (!isPause && mActivity != null) {
							if (obj == null) {
								if(idx == strings.length - 1) isloadDataFinish = true;
								LargeToast.makeText(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
							}
							else if(layoutCol != null){
							UISrvData data = (UISrvData)obj;
							if(data.error.getCode() != 0){
								if(idx == strings.length - 1) isloadDataFinish = true;
								LargeToast.makeText(mActivity, data.error.getInfo(), Toast.LENGTH_SHORT).show();
							}else{
								// getColumnView returns null for an empty list, and no column is
								// added in that case.
								final View v = getColumnView(data.object.toString(), data.mList);//data.object是请求tag
								if(v != null)
									layoutCol.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								if(idx == strings.length - 1) isloadDataFinish = true;
							}
							}}else{
								if(idx == strings.length - 1) isloadDataFinish = true;
							}
						};

					@Override
					public UISrvData loadData() {
						if (isPause) return null;
						map.put("tag", strings[idx]);
						UISrvData list = HomeProvider.getInstance().subListLoad.get(map);
						// The request tag travels with the result so the completion can title the
						// column and target its "more" link; no result goes on as null.
						if (list != null)
							list.object = strings[idx];
						return list;
					}
				};
				AvitApplication.singleSubmit(absLoadDataHelp);
			}
		}
		
	}

	/**
	 * Returns null when the list is null or empty. Otherwise it inflates a column titled with the
	 * tag, whose "more" link opens the full list for that tag. The adapter is registered in
	 * subAdapterList so onResume refreshes it. Row height is 1.2 times the normal image height, so
	 * 200 gives 240.
	 */
	private View getColumnView(String name, List<SrvData> list) {
		RelativeLayout layout = null;
		if (list != null && list.size() > 0) {
			layout = (RelativeLayout)mInflater.inflate(R.layout.epg_home_column, null);
			TextView tvMore = (TextView)layout.findViewById(R.id.tvMore);
			tvMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Switch2ListVideo(name);
				}
			});
			TextView textView = (TextView) layout.findViewById(R.id.textView);
			textView.setText(name);
			TwoWayGridView gridView = (TwoWayGridView)layout.findViewById(R.id.gridView);
			final SubListAdapter adapter = new SubListAdapter(this);
			subAdapterList.add(adapter);
			gridView.setAdapter(adapter);
			gridView.setRowHeight((int)(AvitApplication.getNormalImageHeight()*1.2f));
			gridView.setHorizontalSpacing(AvitApplication.IMAGE_HORIZONTAL_GAP);
			gridView.setPadding(AvitApplication.IMAGE_HORIZONTAL_GAP,AvitApplication.IMAGE_HORIZONTAL_GAP,AvitApplication.IMAGE_HORIZONTAL_GAP,AvitApplication.IMAGE_HORIZONTAL_GAP);
			gridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
					// Uses the list this column was built from, so taps stay tied to the column's
					// own data.
					Switch2Detail(list.get(position).translate(ItemData.class));
				}
			});
			adapter.setList(list);
		}
		return layout;
	}
	/**
	 * 弹出登录
	 */
	protected void swithToLogin() {
		// The cancel listener does nothing, so dismissing the dialog just leaves the home screen
		// unchanged.
		LoginDialogIOS login = new LoginDialogIOS(getActivity(),true,new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		login.show();
	}

	/**
	 * Passes only the item id under "DATA_TRANSLATE". The child container is used with a
	 * back-stack entry, so Back returns to the home screen.
	 */
	private void Switch2Detail(ItemData srvData) {
		Fragment fragment = new VideoDetailsFragment();
		Bundle bdl = new Bundle();
		bdl.putString("DATA_TRANSLATE", srvData.getId());
		fragment.setArguments(bdl);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment );
		ft.addToBackStack(HomeFragment.class.getSimpleName());
		ft.commit();
	}
	
	/**
	 * Uses the outer FragmentManager and replaces the whole content area under the tag "TOP",
	 * without a back-stack entry.
	 */
	private void Switch2ListVideo(String tag) {
		Fragment fragment = new VideoListFragment();
		Bundle bdl = new Bundle();
		bdl.putString("tag", tag);
		fragment.setArguments(bdl);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, fragment, "TOP");
		ft.commitAllowingStateLoss();
	}

	/**
	 * The list index goes to the player together with the copied node.
	 */
	private void switchToNewsPlayer(int index, DataMovieInfo mDataMovieInfo) {
        PlayerActivityIOS.VideoInfo info = new PlayerActivityIOS.VideoInfo();
        info.index = index;
        info.movieInfo = mDataMovieInfo;

        Intent intent = new Intent(mActivity, PlayerActivityIOS.class);
        intent.putExtra("VIDEO_INFO", info);
        intent.putExtra("FROM_POHNE", true);
        mActivity.startActivity(intent);
        
    }
	/**
	 * Passes the whole node as a Serializable and adds a back-stack entry in the child container;
	 * commitAllowingStateLoss lets the commit go through even after state has been saved.
	 */
	private void Switch2NewsDetail(NodeInfo mNodeInfo){
		Fragment fragment = new HotMsgDetailFragment();
		Bundle bdl = new Bundle();
		bdl.putSerializable("news_detail",mNodeInfo);
		fragment.setArguments(bdl);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment );
		ft.addToBackStack(getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}
	/**
	 * Same container and back-stack handling as the news detail, with the node copied to a
	 * DataMovieInfo under "teleplay_detail".
	 */
	protected void Switch2TelePlayDetail(DataMovieInfo mNodeInfo) {
    	Fragment fragment = new HotMsgTelePlayDetailsFragment();
    	Bundle bdl = new Bundle();
    	bdl.putSerializable("teleplay_detail", mNodeInfo);
    	fragment.setArguments(bdl);
    	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.child, fragment );
		ft.addToBackStack(getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	
	}
	
	/**清除活动信息栏数据*/
	private void clearData() {
		// 将handler清空
		mHandler.removeMessages(HOTMSG_AUTO_SWITCH);
        // Removes every pending message and callback, not just the rotation message. Emptying
        // mNodeInfos then also keeps the handler from rescheduling itself.
        mHandler.removeCallbacksAndMessages(null);
		// Resetting to 0 makes the next list start on its first pair.
		currentMsg = 0;
		mNodeInfos.clear();
		tvMsg1.setText("");
		tvMsg2.setText("");
	}
	/**
	 * 首页-切换活动提示语handler
	 */
	private Handler mHandler = new Handler() {
		// Advances the ticker two items at a time and wraps to 0 once the index passes the last
		// item. With 5 items the index goes 0, 2, 4, then 6 wraps to 0; at 4 the second line shows
		// item 0. With one item both lines show item 0. It reschedules itself only while items
		// exist, so an empty list ends the loop.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HOTMSG_AUTO_SWITCH:
				if(mNodeInfos != null && mNodeInfos.size() > 0){
				currentMsg += 2;
				if(currentMsg > mNodeInfos.size() - 1)
					currentMsg = 0;
					tvMsg1.setText(mNodeInfos.get(currentMsg%mNodeInfos.size()).getTitleBrief());
					tvMsg2.setText(mNodeInfos.get((currentMsg+1)%mNodeInfos.size()).getTitleBrief());
					sendEmptyMessageDelayed(HOTMSG_AUTO_SWITCH, 7*1000);
				}
				break;
			
			default:
				break;
			}
		};
	};
}
