package com.telritec.ott.player;

import android.os.Bundle;

import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.common.PlayUrlBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_play_channel;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays programmes of a wiki on a channel back (catch-up), from the chosen one on, through the
 * portal's json_play_channel with the programme's start and end. Each programme resumes where the
 * local history (LookbackDBManager) left it, and where playing stops is written there.
 */
public class PlayerActivityEPG extends AbsPlayerActivity {

	/** The extra VIDEO_INFO: the programmes, the one to start at, their channel and wiki. */
	public static class VideoInfo implements Serializable {
		public int index;
		public String channelCode;
		public List<EPGEventAttribute> eventAttrList;
		public String wikiId;
	}

	private VideoInfo info;
	/** The channel's name for the history, from the EPG server. */
	private String channelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		info = (VideoInfo) getIntent().getSerializableExtra("VIDEO_INFO");
		onCreate(savedInstanceState, R.layout.epg_player_ios, info.index);
	}

	@Override
	protected int getCount() {
		return info.eventAttrList.size();
	}

	@Override
	protected String getTitle(int index) {
		return info.eventAttrList.get(index).getEventName();
	}

	@Override
	protected String loadItem(int index) {
		EPGEventAttribute attr = info.eventAttrList.get(index);
		if (channelName == null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("wikiId", info.wikiId);
			map.put("channelCode", info.channelCode);
			map.put("page", 1);
			map.put("pagesize", 1);
			UISrvData data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
			if (data != null && data.error.getCode() == 0 && !((GetPrograms) data.object).getPrograms().isEmpty()) {
				channelName = ((GetPrograms) data.object).getPrograms().get(0).getChannelName();
			}
		}
		resumePoint = 0;
		LookbackDBManager db = new LookbackDBManager(this);
		List<PlayHistory> list;
		for (int page = 0; !(list = db.getAllHistory(20, page)).isEmpty(); page++) {
			for (PlayHistory history : list) {
				if (history.getChannel_code().equals(info.channelCode) && history.getStart_time().equals(attr.getBeginTime())) {
					resumePoint = history.getResum_time();
				}
			}
		}
		db.closeDB();
		json_play_channel req = new json_play_channel(UserOperateProvider.getInstance().getUserCode(), info.channelCode,
				attr.getEpgId(), null);
		req.setStart_time(attr.getBeginTime());
		req.setEnd_time(attr.getEndTime());
		PlayUrlBeans url = PortalDeal.getDataObject(req, PlayUrlBeans.class);
		return url == null || url.getResponseCode() != 200 ? null : url.getPlayUrl();
	}

	@Override
	protected void savePosition(int index, int position) {
		EPGEventAttribute attr = info.eventAttrList.get(index);
		LookbackDBManager db = new LookbackDBManager(this);
		db.savePlay(info.channelCode, channelName, info.wikiId, attr.getEventPoster(), attr.getBeginTime(), position);
		db.closeDB();
	}
}
