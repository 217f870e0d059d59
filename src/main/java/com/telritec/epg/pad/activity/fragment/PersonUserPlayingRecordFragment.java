/*
 * Shows the user's playback history from the local lookback database in a grid and opens the
 * player for a tapped entry. History is read through AbsLoadDataHelp jobs in pages of LIMIT,
 * capped at 21 entries and copied into lstPlaying, which backs the adapter and maps grid positions
 * back to entries. While the fragment is resumed, the handler reloads page 0 every 500 ms, and
 * onStop ends that loop. A tap fetches every lookback program page for the entry's wiki and
 * channel, turns the programs into EPGEventAttribute items and starts PlayerActivityEPG with them.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.ui.RecyclingGridView;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.epg.pad.activity.fragment.adapter.PersonListPlayingAdapter;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToastDialog;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;
import com.telritec.ott.player.PlayerActivityEPG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonUserPlayingRecordFragment extends BaseFragment {
	private Activity mActivity;
	private PersonListPlayingAdapter playingAdapter;
	private TextView nodata_tips;
	private LookbackDBManager mDBManager;
	private RecyclingGridView lv;
	/**
	 * Backs the adapter, and a clicked grid position indexes this list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<PlayHistory> lstPlaying = new ArrayList<PlayHistory>();
	/**
	 * The last list object applied to lstPlaying; a result is skipped only when the loader hands
	 * back this very same object.
	 */
	private List<PlayHistory> lsthistoryPlaying;
	private AbsLoadDataHelp ld;
	/**
	 * A single instance that is cleared and refilled on every tap and then handed to the player
	 * through VideoInfo.
	 */
	List<EPGEventAttribute> eventAttrList = new ArrayList<EPGEventAttribute>();

	/**
	 * Only its first value serves as a page number: onActivityCreated passes 0 and post-increments
	 * it. The refresh loop always asks for page 0, whatever this holds.
	 */
	private int current_page = 0;

	/**
	 * Page size passed to getAllHistory.
	 */
	private static final int LIMIT = 20;

	// 0x1001: periodic refresh, 0x1002: stop refreshing, 0x1003: allow refreshing
	Handler handler = new Handler() {
		// Set by 0x1002 and cleared by 0x1003. While it is set, a queued 0x1001 does nothing and
		// does not reschedule itself, so the loop ends.
		public boolean isStop = false;

		public void handleMessage(Message msg) {
			if (msg.what == 0x1001 && !isStop) {
				AvitLog.e(LOG_TAG, "refresh handler");
				loadData(0);
				// Rescheduling itself keeps the refresh going every 500 ms until isStop is set or
				// onStop removes the pending message.
				handler.sendMessageDelayed(
						handler.obtainMessage(0x1001), 500);
				if (playingAdapter != null) {
					playingAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 0x1002) {
				isStop = true;
			} else if (msg.what == 0x1003) {
				isStop = false;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Needs lv from onCreateView, which the framework runs before this method.
		initListWidget();
		// The post-increment passes page 0 and leaves current_page at 1.
		loadData(current_page++);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued first, so isStop is cleared before the delayed 0x1001 arrives 300 ms later and
		// starts the refresh loop.
		handler.sendEmptyMessage(0x1003);
		handler.sendMessageDelayed(handler.obtainMessage(0x1001), 300);
		if (playingAdapter != null)
			playingAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mDBManager is created in the first onCreateView. It is closed only here.
		mDBManager.closeDB();
		handler = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.epg_user_playing_record_listview, container,
				false);
		nodata_tips = (TextView) v.findViewById(R.id.no_data_tips);
		nodata_tips.setText(R.string.no_palyhistory);
		nodata_tips.setVisibility(View.GONE);
		lv = (RecyclingGridView) v.findViewById(R.id.lv_user_poster_record);
		// Kept across view recreation, so one manager serves the whole fragment instance.
		if (mDBManager == null)
			mDBManager = new LookbackDBManager(getActivity());
		return v;
	}

	private void initListWidget() {
		playingAdapter = new PersonListPlayingAdapter(getActivity());
		lv.setAdapter(playingAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch2Player(position);
			}
		});
	}

	private void loadData(final int page) {
		ld = new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (playingAdapter != null && obj != null) {
					try {
						List<PlayHistory> list = (List<PlayHistory>) obj;
						if (list != null && list.size() != 0) {
							nodata_tips.setVisibility(View.GONE);

							// Caps the display at 21 entries; for example, a 30-entry result keeps
							// indices 0 through 20.
							if (list.size() > 21) {
								list = list.subList(0, 21);
							}

							if (list != lsthistoryPlaying) {
								lstPlaying.clear();
								lstPlaying.addAll(list);
								playingAdapter.setList(lstPlaying);
								current_page++;
								lsthistoryPlaying = list;
							}
						} else {
							// An empty result leaves shown entries in place; the no-data tip
							// appears only while lstPlaying is still empty.
							if (lstPlaying.size() < 1) {
								nodata_tips.setVisibility(View.VISIBLE);
							}
						}

					} catch (Exception e) {
					}

				} else {
					// A null result is handled the same way: the tip appears only if nothing has
					// been shown yet.
					if (lstPlaying.size() < 1)
						nodata_tips.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public Object loadData() {
				return mDBManager.getAllHistory(LIMIT, page);
			}
		};
		AvitApplication.singleSubmit(ld);
	}

	int curEspIdx = 0;

	/**
	 * Fills eventAttrList for the player, and every entry gets the history entry's poster URL.
	 * curEspIdx becomes the last program whose trimmed start time matches the history's, ignoring
	 * case. If none match, it is 0.
	 */
	private void initEpgList(List<Program> list, int curIdx) {
		eventAttrList.clear();
		curEspIdx = 0;
		// Reads the entry at curIdx when the programs arrive. Its poster is reused for every
		// program, and its start time picks the starting index; for example, " 10:00" against
		// programs at "09:00", "10:00" and "11:00" gives curEspIdx 1.
		String url = lstPlaying.get(curIdx).getPoster_url();
		String time = lstPlaying.get(curIdx).getStart_time();
		int size = list == null ? 0 : list.size();
		for (int i = 0; i < size; i++) {
			Program mProgram = list.get(i);
			EPGEventAttribute mAttribute = new EPGEventAttribute();
			String tmp_time = mProgram.getStartTime();
			if (time.trim().equalsIgnoreCase(tmp_time.trim())) {
				curEspIdx = i;
			}
			mAttribute.setBeginTime(tmp_time);
			mAttribute.setEndTime(mProgram.getEndTime());
			mAttribute.setEventName(mProgram.getTitle());
			mAttribute.setEpgId(mProgram.getChannelId());
			mAttribute.setEventPoster(url);
			eventAttrList.add(mAttribute);
		}
	}

	protected void switch2Player(final int position) {
		// Captured at tap time; its wiki id and channel code drive both the request and the
		// VideoInfo.
		final PlayHistory history = lstPlaying.get(position);
		EPGProvider.getInstance().EPGLookbackProgramsListLoad.setUpdate(true);
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// A null result gets the network error toast, while a nonzero code shows the
				// server's own message instead.
				if (obj == null) {
					new LargeToastDialog(mActivity, R.string.network_err, Toast.LENGTH_SHORT).show();
				} else {
					UISrvData data = (UISrvData) obj;
					if (data.error.getCode() != 0) {
						new LargeToastDialog(getActivity(), data.error.getInfo(), Toast.LENGTH_SHORT).show();
					} else {
						GetPrograms mGetProgram = (GetPrograms) data.object;
						if (mGetProgram != null) {
							List<Program> mPrograms = mGetProgram.getPrograms();
							initEpgList(mPrograms, position);
							PlayerActivityEPG.VideoInfo info = new PlayerActivityEPG.VideoInfo();
							// The player starts at the program that matches the history entry's
							// start time, or at the first program.
							info.index = curEspIdx;
							info.channelCode = history.getChannel_code();
							info.eventAttrList = eventAttrList;
							info.wikiId = history.getWiki_id();
							Intent intent = new Intent(mActivity, PlayerActivityEPG.class);
							intent.putExtra("VIDEO_INFO", info);
							intent.putExtra("FROM_POHNE", true);							
							mActivity.startActivity(intent);
						}
					}
				}
			};

			@Override
			public Object loadData() {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("wikiId", history.getWiki_id());
				map.put("channelCode", history.getChannel_code());
				// Page 1 is fetched first to learn the total. For example, a total of 450 with a
				// pagesize of 200 gives 450/200 = 2, plus 1 for the remainder, so pages 2 and 3
				// follow in the loop.
				int page = 1;
				int pagesize = 200;
				map.put("page", page);
				map.put("pagesize",pagesize);
				UISrvData data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
				if(data != null && data.error.getCode()==0){
					GetPrograms programs = (GetPrograms) data.object;
					int total =programs.getTotal();
					List<Program> ps = new ArrayList<Program>(total);
					ps.addAll(programs.getPrograms());
					int pageCount = total/pagesize+(total%pagesize==0?0:1);
					for(page = 2;page <= pageCount;page++){
						map.put("page", page);
						data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
						// A failed later page returns that failure, so the completion shows an
						// error and the pages already gathered are dropped.
						if(data == null || data.error.getCode()!=0)
							return data;
						programs = (GetPrograms)data.object;
						ps.addAll(programs.getPrograms());
					}
					// The merged list goes into the GetPrograms of the last page fetched, or of
					// page 1 when the total is at most 200, and the completion reads it from
					// there.
					programs.setPrograms(ps); 
					data.object = programs;
				}
				return data;
			}
		}.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops the pending refresh and re-enable messages, then 0x1002 sets isStop, so nothing
		// restarts the loop until onResume.
		handler.removeMessages(0x1001);
		handler.removeMessages(0x1003);
		handler.sendEmptyMessage(0x1002);
	}
}
