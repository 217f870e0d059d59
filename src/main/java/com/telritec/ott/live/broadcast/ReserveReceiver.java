/*
 * Keeps one static receiver and one AlarmService, created together by registerReceiver and dropped
 * together by unregisterReceiver; registering again while one exists does nothing.
 * AlarmService.setAlarmList turns reservations into RTC_WAKEUP alarms that broadcast ACTION with
 * the programme's details as extras. onReceive builds the reminder dialog from those same extras.
 * On OK it stores the channel code through LiveFragmentNew.setPendingChannel and then clicks the
 * live tab button, so the fragment selects and plays that channel once its list shows.
 * registerReceiver must be given an Activity, because the context is cast to one.
 */
package com.telritec.ott.live.broadcast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.live.fragment.pad.LiveFragmentNew;
import com.telritec.ott.pad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Programme reminders: an alarm at the start of each reserved programme, and at the alarm the
 * reminder dialog on the activity that registered the receiver. OK opens the live tab on the
 * programme's channel.
 */
public class ReserveReceiver extends BroadcastReceiver {

	/**
	 * Used both by the alarms' intents and the receiver's filter, so they must stay identical.
	 */
	private static final String ACTION = "com.telritec.ott.live.RESERVE_ALARM";
	/**
	 * Null while no activity has registered; the static pair means at most one registration at a
	 * time.
	 */
	private static ReserveReceiver receiver;
	private static AlarmService alarmService;
	/**
	 * The registering activity; every reminder dialog is shown on it.
	 */
	private Activity mActivity;

	public static void registerReceiver(Context context) {
		if (receiver == null) {
			receiver = new ReserveReceiver();
			// Throws ClassCastException if the context is not an Activity.
			receiver.mActivity = (Activity) context;
			context.registerReceiver(receiver, new IntentFilter(ACTION));
			alarmService = new AlarmService(context);
		}
	}

	public static void unregisterReceiver(Context context) {
		if (receiver != null) {
			// Pending alarms are cancelled before unregistering, so reminders stop together with
			// the receiver.
			alarmService.clearAlarm();
			context.unregisterReceiver(receiver);
			receiver = null;
			alarmService = null;
		}
	}

	/** Null while no activity has registered the receiver. */
	public static AlarmService getAlarmService() {
		return alarmService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String channelCode = intent.getStringExtra("channel_code");
		// Built on mActivity rather than the receiving context, because a Dialog needs an activity
		// window.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog_default_style);
		dialog.setContentView(R.layout.dialog_reserve);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.reserve_dialog_title);
		((TextView) dialog.findViewById(R.id.reserve_dialog_content)).setText(mActivity
				.getString(R.string.reserve_dialog_message1) + intent.getStringExtra("event_name")
				+ mActivity.getString(R.string.reserve_dialog_message2) + intent.getStringExtra("channel_name")
				+ mActivity.getString(R.string.reserve_dialog_message3) + intent.getStringExtra("begin_time"));
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// If the activity has no such button, the click does nothing, and the pending
				// channel is not set either.
				View live = mActivity.findViewById(R.id.radioButton1);
				if (live != null) {
					// Set before the click so that showChannels finds it when the live tab lists
					// its channels.
					LiveFragmentNew.setPendingChannel(channelCode);
					live.performClick();
				}
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The alarms of the reserved programmes. */
	public static class AlarmService {
		private final Context mContext;
		private final AlarmManager mAlarmManager;
		/**
		 * Every alarm currently set, kept so they can be cancelled; its size also gives each new
		 * alarm its request code.
		 */
		private final List<PendingIntent> mAlarms = new ArrayList<PendingIntent>();

		AlarmService(Context context) {
			mContext = context;
			mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		/** Replaces the alarms with one at the start of each programme of the list yet to begin. */
		public synchronized void setAlarmList(List<ReserveInfo> list) {
			// Earlier alarms are cancelled first, so the list given must be the complete set of
			// reservations.
			clearAlarm();
			// Parses in the device's default time zone; a begin time that fails to parse, or a
			// null event, is skipped by the catch below.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			for (ReserveInfo reserve : list) {
				EPGEventAttribute event = reserve.getEpgAttribute();
				long begin;
				try {
					begin = format.parse(event.getBeginTime()).getTime();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// Programmes that have already begun get no alarm.
				if (begin <= System.currentTimeMillis()) {
					continue;
				}
				Intent intent = new Intent(ACTION).setPackage(mContext.getPackageName())
						.putExtra("channel_code", reserve.getChannelCode())
						.putExtra("channel_name", reserve.getChannelName())
						.putExtra("event_name", event.getEventName())
						.putExtra("begin_time", event.getBeginTime());
				// Request codes run 0, 1, 2 and so on through the list. Intents differing only in
				// extras match as equal, so with one shared code FLAG_UPDATE_CURRENT would
				// overwrite the extras of the earlier alarms.
				PendingIntent alarm = PendingIntent.getBroadcast(mContext, mAlarms.size(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Fires at wall-clock begin time, waking the device if asleep.
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, begin, alarm);
				mAlarms.add(alarm);
			}
		}

		/**
		 * Synchronized with setAlarmList, so a clear cannot run halfway through a rebuild.
		 */
		public synchronized void clearAlarm() {
			for (PendingIntent alarm : mAlarms) {
				mAlarmManager.cancel(alarm);
			}
			mAlarms.clear();
		}
	}
}
