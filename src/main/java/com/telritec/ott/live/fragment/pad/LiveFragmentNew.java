/*
 * Shows live channels, guides and playback. showChannels merges portalList with flyTvList and
 * chooses the selected channel. select stores it and calls loadEpg for that channel and the
 * current day. play resolves a stream URL into the preview, straight from the box for a FlyTV
 * channel shown live, otherwise through login, an authority check and a portal request. Each
 * network step runs on AbsLoadDataHelp: loadData returns either the data or the
 * ProviderException's exception object, and loadDataCompleted tells them apart and reports
 * failures through showError. The static pendingChannel lets ReserveReceiver pick the channel
 * before the tab shows its list.
 */
package com.telritec.ott.live.fragment.pad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.ImageAsyncTask;
import com.telritec.ott.data.bean.common.ChannelBeans;
import com.telritec.ott.data.bean.common.ChannelInfo;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.common.EpgBeans;
import com.telritec.ott.data.bean.common.PlayUrlBeans;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_channel_epg;
import com.telritec.ott.data.portal.req.json_channel_list;
import com.telritec.ott.data.portal.req.json_play_channel;
import com.telritec.ott.data.provider.abs.PortalData;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.flytv.FlyTVProvider;
import com.telritec.ott.flytv.FlyTvChannel;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The live tab: the portal's live channels, with the FlyTV box's merged in while cable share is
 * ready, the selected channel's programme guide by day, and the channel or a past programme played
 * in the preview. A programme yet to come can be reserved for a reminder.
 */
public class LiveFragmentNew extends BaseFragment {

	/** The day tabs, from three days back to three days ahead. */
	private static final int[] DAY_TABS = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3,
			R.id.radio4, R.id.radio5, R.id.radio6 };
	/**
	 * Day of DAY_TABS[0] relative to today; tab i is day i + FIRST_DAY, so radio3 is today.
	 */
	private static final int FIRST_DAY = -3;
	/** The channel a reminder asked for, selected and played once the channels are shown. */
	private static String pendingChannel;

	/**
	 * Must be set before a logged-out user plays or reserves, since checkLogin calls it.
	 */
	private LoginDialogInf loginDialog;
	/**
	 * Gates both fetching the box's channels and showing the ones already fetched.
	 */
	private boolean cableShareIsReady;
	/**
	 * Null until loaded or after clearChannel; a non-null list is reused by
	 * mergePortalList(false).
	 */
	private List<ChannelInfo> portalList;
	private List<ChannelInfo> flyTvList;
	/**
	 * The selected channel; null when the list is empty.
	 */
	private ChannelInfo channel;
	/** The day shown, from today. */
	private int day;
	/**
	 * Created with the fragment, so their lists outlive a recreated view.
	 */
	private final ChannelAdapter channelAdapter = new ChannelAdapter();
	private final EpgAdapter epgAdapter = new EpgAdapter();
	private ListView channelListView;
	private VideoView preview;
	private TextView currentProgram;
	private TextView nextProgram;

	public static void setPendingChannel(String channelCode) {
		pendingChannel = channelCode;
	}

	public void setLoginDialog(LoginDialogInf loginDialog) {
		this.loginDialog = loginDialog;
	}

	public void setCableShareIsReady(boolean ready) {
		cableShareIsReady = ready;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.live_tv_layout, container, false);
		preview = (VideoView) v.findViewById(R.id.videoView_preview);
		currentProgram = (TextView) v.findViewById(R.id.textView_current_program);
		nextProgram = (TextView) v.findViewById(R.id.textView_next_program);
		channelListView = (ListView) v.findViewById(R.id.listView_channel);
		channelListView.setAdapter(channelAdapter);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap selects the row and plays that channel live.
				select(position);
				play(channel, null);
			}
		});
		((ListView) v.findViewById(R.id.listView_epg)).setAdapter(epgAdapter);

		RadioGroup days = (RadioGroup) v.findViewById(R.id.radioGroup_epg);
		String[] week = getResources().getStringArray(R.array.week);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, FIRST_DAY);
		// date steps with i, so each tab's weekday matches its offset; i = 5 is two days ahead.
		for (int i = 0; i < DAY_TABS.length; i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
			int d = i + FIRST_DAY;
			((RadioButton) v.findViewById(DAY_TABS[i])).setText(d == 0 ? getString(R.string.today)
					: d == -1 ? getString(R.string.yesterday) : week[date.get(Calendar.DAY_OF_WEEK) - 1]);
		}
		// Restores the kept day's tab when the view is rebuilt: day 0 checks DAY_TABS[3].
		days.check(DAY_TABS[day - FIRST_DAY]);
		// Attached after the initial check, so that check does not trigger a second guide load.
		days.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < DAY_TABS.length; i++) {
					if (DAY_TABS[i] == checkedId) {
						day = i + FIRST_DAY;
					}
				}
				loadEpg();
			}
		});
		// The portal list is reused when cached, while the box's channels are fetched again on
		// every view creation.
		mergePortalList(false);
		mergeFlyTvList();
		return v;
	}

	/** Adds the FlyTV box's channels to the list while cable share is ready. */
	public void mergeFlyTvList() {
		if (!cableShareIsReady) {
			return;
		}
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				return FlyTVProvider.getInstance().getChannelList();
			}

			@Override
			public void loadDataCompleted(Object obj) {
				// A null list (box unreachable) and an empty one both toast and leave any earlier
				// flyTvList in place.
				List<ChannelInfo> list = (List<ChannelInfo>) obj;
				if (list == null || list.isEmpty()) {
					toast(R.string.flytv_channel_is_null);
					return;
				}
				flyTvList = list;
				showChannels();
			}
		}.start();
	}

	/** Drops all channels, the FlyTV box's and the portal's. */
	public void clearChannel() {
		flyTvList = null;
		portalList = null;
		showChannels();
	}

	/** Shows the portal's channels, loading them when forced or not loaded yet. */
	public void mergePortalList(boolean force) {
		// Not forced and already loaded: just redisplay without a request.
		if (!force && portalList != null) {
			showChannels();
			return;
		}
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				try {
					return PortalData.get(new json_channel_list(PortalDeal.getLiveNodeId()), ChannelBeans.class)
							.getListOfChannel();
				} catch (ProviderException e) {
					e.printStackTrace();
					// The exception's object is returned as the result; a non-List result is
					// treated as an error below.
					return e.getExceptionObject();
				}
			}

			@Override
			public void loadDataCompleted(Object obj) {
				if (obj instanceof List) {
					portalList = (List<ChannelInfo>) obj;
					showChannels();
				} else {
					showError(obj);
				}
			}
		}.start();
	}

	/** The portal's channels, a FlyTV channel in place of the portal's of the same code. */
	private void showChannels() {
		// A new list on each call, so the adapter never holds portalList itself.
		List<ChannelInfo> list = new ArrayList<ChannelInfo>();
		if (portalList != null) {
			list.addAll(portalList);
		}
		if (cableShareIsReady && flyTvList != null) {
			for (ChannelInfo fly : flyTvList) {
				// A box channel whose code is already present replaces that row in place, and
				// others are appended: portal [A, B] with box [B', C] gives [A, B', C].
				int i = indexOf(list, fly.getChannelCode());
				if (i < 0) {
					list.add(fly);
				} else {
					list.set(i, fly);
				}
			}
		}
		channelAdapter.setList(list);
		// Keeps the current channel selected by code if it is still listed, else falls back to the
		// first row.
		int i = Math.max(indexOf(list, channel == null ? null : channel.getChannelCode()), 0);
		// A pending channel overrides and is consumed once found; if it is not in this list it
		// waits for a later call.
		int pending = indexOf(list, pendingChannel);
		if (pending >= 0) {
			i = pending;
			pendingChannel = null;
		}
		// An empty list selects -1, which clears the channel and empties the guide.
		select(list.isEmpty() ? -1 : i);
		// Only a reminder's channel starts playing on its own.
		if (pending >= 0) {
			play(channel, null);
		}
	}

	private static int indexOf(List<ChannelInfo> list, String channelCode) {
		for (int i = 0; i < list.size(); i++) {
			// A null channelCode never matches; a listed channel with a null code throws
			// NullPointerException.
			if (list.get(i).getChannelCode().equals(channelCode)) {
				return i;
			}
		}
		return -1;
	}

	/** Selects the channel at the position, none at -1, and shows its guide. */
	private void select(int position) {
		channel = position < 0 ? null : channelAdapter.getItem(position);
		if (channelListView != null && position >= 0) {
			channelListView.setItemChecked(position, true);
		}
		loadEpg();
	}

	/** The selected channel's guide of the day shown. */
	private void loadEpg() {
		// Channel and day are captured, and the reply is dropped below if either has changed, so a
		// slow reply cannot overwrite a newer selection's guide.
		final ChannelInfo c = channel;
		final int d = day;
		// Cleared at once so the old guide does not show while loading.
		epgAdapter.setList(null);
		if (c == null) {
			return;
		}
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				Calendar date = Calendar.getInstance();
				// Today plus d days: d = -1 fetches yesterday's guide.
				date.add(Calendar.DAY_OF_MONTH, d);
				String dateText = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
				try {
					return PortalData.get(new json_channel_epg(c.getChannelCode(), dateText), EpgBeans.class)
							.getListOfEpg();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}

			@Override
			public void loadDataCompleted(Object obj) {
				if (c != channel || d != day || getView() == null) {
					return;
				}
				if (obj instanceof List) {
					List<EPGEventAttribute> list = (List<EPGEventAttribute>) obj;
					epgAdapter.setList(list);
					// Now and next are shown only for today's guide.
					if (d == 0) {
						showNowNext(list);
					}
				} else if (obj != null && c instanceof FlyTvChannel) {
					toast(R.string.worning_flytv_channel_code_failed);
				} else {
					showError(obj);
				}
			}
		}.start();
	}

	private void showNowNext(List<EPGEventAttribute> list) {
		// Text comparison works because the guide's times use the same fixed-width pattern as
		// now().
		String now = now();
		currentProgram.setText(R.string.weizhijiemu);
		nextProgram.setText("");
		for (int i = 0; i < list.size(); i++) {
			EPGEventAttribute event = list.get(i);
			// A programme is on when begin <= now < end; the loop does not stop, so a later
			// matching entry replaces the text.
			if (event.getBeginTime().compareTo(now) <= 0 && event.getEndTime().compareTo(now) > 0) {
				currentProgram.setText(event.getEventName());
				if (i + 1 < list.size()) {
					nextProgram.setText(list.get(i + 1).getEventName());
				}
			}
		}
	}

	/** The time now as the guide writes it, which compares as text. */
	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * True when the user is logged in; else opens the login dialog, and runs {@code then} if the
	 * user is logged in when it closes.
	 */
	private boolean checkLogin(final Runnable then) {
		if (UserOperateProvider.getInstance().isLogin()) {
			return true;
		}
		// then runs only if the user is logged in when the dialog closes; the callers pass
		// themselves, so the action is retried.
		loginDialog.showLoginDialog(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (UserOperateProvider.getInstance().isLogin()) {
					then.run();
				}
			}
		});
		return false;
	}

	/** Plays the channel live, or the past programme when one is given, in the preview. */
	private void play(final ChannelInfo c, final EPGEventAttribute event) {
		// Live FlyTV channels play straight from the box's URL with no login or portal call;
		// catch-up on them still goes through the portal.
		if (c instanceof FlyTvChannel && event == null) {
			startPreview(((FlyTvChannel) c).getPlayUrl());
			return;
		}
		if (!checkLogin(new Runnable() {
			@Override
			public void run() {
				play(c, event);
			}
		})) {
			return;
		}
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				UserOperateProvider user = UserOperateProvider.getInstance();
				// A null channel type counts as 0 for the authority check but is passed as null to
				// the play request.
				Integer type = c.getChannelType();
				try {
					// Any non-zero authority result stops here, returning a string id that
					// loadDataCompleted shows as a toast.
					if (user.getChannelAuthority(user.getUserCode(), c.getChannelCode(), c.getPoId(),
							type == null ? 0 : type) != 0) {
						return R.string.playback_authority;
					}
					json_play_channel req = new json_play_channel(user.getUserCode(), c.getChannelCode(),
							event == null ? null : event.getEpgId(), type);
					// Catch-up sends the programme's begin and end times; live sends neither.
					if (event != null) {
						req.setStart_time(event.getBeginTime());
						req.setEnd_time(event.getEndTime());
					}
					return PortalData.get(req, PlayUrlBeans.class);
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}

			@Override
			public void loadDataCompleted(Object obj) {
				if (obj instanceof Integer) {
					toast((Integer) obj);
				} else if (obj instanceof PlayUrlBeans) {
					String url = ((PlayUrlBeans) obj).getPlayUrl();
					// A reply with a null or empty URL gets its own toast instead of an attempt to
					// play.
					if (url == null || url.length() == 0) {
						toast(R.string.play_url_is_wrong);
					} else {
						startPreview(url);
					}
				} else {
					showError(obj);
				}
			}
		}.start();
	}

	private void startPreview(String url) {
		// Skipped once the view is gone.
		if (getView() != null) {
			preview.setVideoPath(url);
			preview.start();
		}
	}

	/** Reserves the programme of the selected channel, or cancels its reservation. */
	private void reserve(final EPGEventAttribute event, final boolean add) {
		// Captured now, so the reservation is for the channel shown when the box was clicked.
		final ChannelInfo c = channel;
		if (!checkLogin(new Runnable() {
			@Override
			public void run() {
				reserve(event, add);
			}
		})) {
			// The click has already toggled the checkbox, so redrawing resets it from the
			// reservation list.
			epgAdapter.notifyDataSetChanged();
			return;
		}
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				EpgReserveProvider provider = EpgReserveProvider.getInstance();
				try {
					if (add) {
						provider.addReserse(c.getChannelCode(), event.getEpgId());
					} else {
						provider.deleteReserse(c.getChannelCode(), event.getEpgId(), "delete");
					}
				} catch (ProviderException e) {
					e.printStackTrace();
					// Null tells loadDataCompleted that the change failed.
					return null;
				}
				// After a successful change, the provider's reservation list is returned so the
				// alarms can be rebuilt from it.
				return provider.getmReserveList();
			}

			@Override
			public void loadDataCompleted(Object obj) {
				if (obj == null) {
					toast(add ? R.string.reserve_failed : R.string.reserve_cancle_failed);
				} else {
					toast(add ? R.string.reserve_success : R.string.reserve_cancle_success);
					try {
						// getAlarmService is null while no receiver is registered; the resulting
						// exception is caught, and only the alarms are skipped.
						ReserveReceiver.getAlarmService().setAlarmList((List<ReserveInfo>) obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				epgAdapter.notifyDataSetChanged();
			}
		}.start();
	}

	private boolean isReserved(EPGEventAttribute event) {
		// Matches by the selected channel's code and the programme's epg id.
		List<ReserveInfo> list = EpgReserveProvider.getInstance().getmReserveList();
		if (list != null) {
			for (ReserveInfo reserve : list) {
				if (reserve.getChannelCode().equals(channel.getChannelCode())
						&& reserve.getEpgAttribute().getEpgId().equals(event.getEpgId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void toast(int resId) {
		if (getActivity() != null) {
			LargeToast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	private void showError(Object obj) {
		if (getActivity() == null) {
			return;
		}
		// A null object opens the network error dialog; a non-empty one is shown as text, and an
		// empty string shows nothing.
		if (obj == null) {
			NetworkErrDialog.showNetworkErrDialog(getActivity());
		} else if (obj.toString().length() > 0) {
			LargeToast.makeText(getActivity(), obj.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	private class ChannelAdapter extends AbsBaseAdapter<ChannelInfo> {

		@Override
		public ChannelInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.live_channel_item, null);
			}
			ChannelInfo c = mList.get(position);
			((TextView) convertView.findViewById(R.id.textView_channel_name)).setText(c.getName());
			ImageView logo = (ImageView) convertView.findViewById(R.id.imageView_logo);
			// The default icon is set first because rows are recycled, and a stale logo would show
			// until the new one loads.
			logo.setImageResource(R.drawable.icon_channel);
			if (c.getLogo() != null) {
				// the first of the ';'-separated logos
				new ImageAsyncTask(mContext, logo, c.getLogo().split(";")[0].trim(), 0, false).execute();
			}
			return convertView;
		}
	}

	/** A programme: past ones offer catch-up, the one on now is marked, later ones a reminder. */
	private class EpgAdapter extends AbsBaseAdapter<EPGEventAttribute> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.live_epg_item, null);
			}
			final EPGEventAttribute event = mList.get(position);
			String now = now();
			// Past when it ends by now, future when it begins after now, otherwise on now; the
			// begin time's characters 11 to 16 give the HH:mm shown.
			boolean past = event.getEndTime().compareTo(now) <= 0;
			boolean future = event.getBeginTime().compareTo(now) > 0;
			((TextView) convertView.findViewById(R.id.textViewTime)).setText(event.getBeginTime().substring(11, 16));
			((TextView) convertView.findViewById(R.id.textViewTitle)).setText(event.getEventName());
			View playback = convertView.findViewById(R.id.imageButton_playback);
			playback.setVisibility(past ? View.VISIBLE : View.GONE);
			playback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Catch-up plays on the channel selected when tapped, which is the one whose
					// guide is listed.
					play(channel, event);
				}
			});
			convertView.findViewById(R.id.textView_live_now).setVisibility(past || future ? View.GONE : View.VISIBLE);
			CheckBox alarm = (CheckBox) convertView.findViewById(R.id.checkBox_alarm);
			alarm.setVisibility(future ? View.VISIBLE : View.GONE);
			// Read from the reservation list on each bind.
			alarm.setChecked(isReserved(event));
			alarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isChecked already holds the toggled state, so it says whether to add or
					// cancel.
					reserve(event, ((CheckBox) v).isChecked());
				}
			});
			return convertView;
		}
	}
}
