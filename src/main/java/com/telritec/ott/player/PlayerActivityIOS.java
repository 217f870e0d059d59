package com.telritec.ott.player;

import android.os.Bundle;

import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.PlayUrlBeans;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_play_movie;
import com.telritec.ott.data.portal.req.json_play_record;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;

import java.io.Serializable;
import java.util.List;

/**
 * Plays a film, or a series from the chosen episode on, from the portal's play URL. The first item
 * resumes where the portal's play record left it; where playing stops goes back to the play records.
 */
public class PlayerActivityIOS extends AbsPlayerActivity {

	/** The extra VIDEO_INFO: the film, and the episode to start at. */
	public static class VideoInfo implements Serializable {
		public int index;
		public DataMovieInfo movieInfo;
	}

	private DataMovieInfo movieInfo;
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VideoInfo info = (VideoInfo) getIntent().getSerializableExtra("VIDEO_INFO");
		movieInfo = info.movieInfo;
		onCreate(savedInstanceState, R.layout.player_ios, info.index);
	}

	/** An episode of the series, or the film itself. */
	private DataMovieInfo getItem(int index) {
		List<DataMovieInfo> list = movieInfo.getListOfMovie();
		return list == null || list.isEmpty() ? movieInfo : list.get(index);
	}

	@Override
	protected int getCount() {
		List<DataMovieInfo> list = movieInfo.getListOfMovie();
		return list == null || list.isEmpty() ? 1 : list.size();
	}

	@Override
	protected String getTitle(int index) {
		return getItem(index).getTitleBrief();
	}

	@Override
	protected String loadItem(int index) {
		resumePoint = resumed || movieInfo.getPlayInfo() == null ? 0 : movieInfo.getPlayInfo().getResumePoint();
		resumed = true;
		PlayUrlBeans url = PortalDeal.getDataObject(new json_play_movie(UserOperateProvider.getInstance().getUserCode(),
				getItem(index).getAssetId(), movieInfo.getPoId()), PlayUrlBeans.class);
		return url == null || url.getResponseCode() != 200 ? null : url.getPlayUrl();
	}

	@Override
	protected void savePosition(int index, int position) {
		PortalDeal.getDataObject(new json_play_record(UserOperateProvider.getInstance().getUserCode(),
				movieInfo.getAssetId(), position), OperationBeans.class);
	}
}
