/*
 * Runs the main tabbed screen: onCreate records screen metrics, registers receivers and two update
 * checks (the PgyUpdateManager listener and myThread, which hands results to myHandler), and wires
 * the tab buttons. onClick turns a tab's view id into a fragment placed in R.id.content under the
 * tag "TOP", while search and personal center push "TITLE" fragments onto the back stack, which
 * onClick pops again. On a fresh start, appStart runs registration or login, writes first-run
 * defaults, then getAsgInfo, whose completion calls switch2fragment to pick the first tab by
 * simulating a click. The history popup loads play history and, on an item click, fetches every
 * lookback page before starting the player. The fields intent, historyList, eventAttrList and
 * popupWindow are shared between these handlers, and isDestroy stops late callbacks once the
 * screen is gone.
 */
package com.telritec.epg.pad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.client.manage.service.MainService;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.epg.pad.activity.fragment.HomeFragment;
import com.telritec.epg.pad.activity.fragment.HotMsgFragment;
import com.telritec.epg.pad.activity.fragment.PersonCenterFragment;
import com.telritec.epg.pad.activity.fragment.VideoListFragment;
import com.telritec.epg.pad.activity.fragment.WebViewFragment;
import com.telritec.epg.pad.activity.fragment.adapter.EPGMiniHistroyAdapter;
import com.telritec.epg.pad.search.EPGSearchFragment;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragmentActivity;
import com.telritec.ott.common.dialog.DialogFactory;
import com.telritec.ott.common.dialog.EPGJumpAppDialog;
import com.telritec.ott.common.dialog.QuitDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.ui.LargeToastDialog;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.MLog;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.common.utils.Utils;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.data.provider.start.NetWorkProvider;
import com.telritec.ott.flytv.FlyTVProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.live.fragment.pad.LiveFragmentEpg;
import com.telritec.ott.live.fragment.pad.LoginDialogInf;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.HttpTools;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.RemindDialogIOS;
import com.telritec.ott.pad.RemindDialogIOS.SuccessListener;
import com.telritec.ott.pad.UpdateBean;
import com.telritec.ott.pad.activity.dialog.ExitDialog;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.receiver.WlanStateChangedReceiver;
import com.telritec.ott.player.PlayerActivityEPG;
import com.telritec.ott.player.PlayerActivityEPG.VideoInfo;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainFrameActivity extends BaseFragmentActivity
		implements OnCheckedChangeListener, OnClickListener {
	private static final String ANDROID_UPDATE_SERVICE = "http://app-update.example/OTTAppDownload/android.txt";
	/**
	 * Package whose installed versionCode myThread compares with the remote type-21 entry.
	 */
	private final String OTT_HD_PACKAGE = "com.telritec.ott.pad";
	private AtomicBoolean isLoadFinish = new AtomicBoolean(false);

	private FragmentManager fm;
	private DialogFactory mDialogFactory;
	private Dialog mLoginDialog;
	/**
	 * Shared launch intent, overwritten by the tab listeners, onClick, the download dialogs and
	 * showLoginDialog; it only holds whatever the last handler put there.
	 */
	private Intent intent;
	private String[] titleResId;

	private String PACKNAME_TENCENT;
	private String PACKNAME_LESTV;
	private String PACKNAME_SOHU;
	private String PACKNAME_SOHU_PAD;
	private String PACKNAME_LESTV_PAD;

	private ComponentName component;

	/**
	 * Install flags filled by checkapp on every onResume; the radioButton11 and radioButton12
	 * listeners read them to pick a launch intent.
	 */
	private boolean isExistTencent;
	private boolean isExistLestv;
	private boolean isExistSohu;
	private boolean isExistSohuPad;
	private boolean isExistLestvPad;
	/**
	 * Set to true first thing in onDestroy; myHandler and onClick check it so that late results do
	 * not show dialogs or commit fragments on a dead screen.
	 */
	private AtomicBoolean isDestroy = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init manager service (its instance is let go in onDestroy, also before a recreation)
		ManageService.getInstance(this).init();
		ReserveReceiver.registerReceiver(this);
		WlanStateChangedReceiver.registerReceiver(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		AvitApplication.DENDPI = dm.densityDpi;
		// The width and height are crossed here and swapped below if needed, so WIDTH always ends
		// up as the longer side: 800x1280 in portrait gives WIDTH 1280 and HEIGHT 800, the same as
		// landscape.
		AvitApplication.WIDTH = dm.heightPixels;
		AvitApplication.HEIGHT = dm.widthPixels;
		if(AvitApplication.WIDTH < AvitApplication.HEIGHT){
			int temp = AvitApplication.WIDTH;
			AvitApplication.WIDTH = AvitApplication.HEIGHT;
			AvitApplication.HEIGHT = temp;
		}
		// The static metrics above are written before the base class's onCreate runs.
		super.onCreate(savedInstanceState);

		PgyUpdateManager.register(this,
				new UpdateManagerListener() {

			@Override
			public void onUpdateAvailable(final String json) {
				final AppBean bean = getAppBeanFromString(json);
				PackageManager packageManager = getApplication().getPackageManager();
				PackageInfo packageInfo = null;
				String localVersionCode;
				try {
					packageInfo = packageManager.getPackageInfo(
							getApplication().getPackageName(), 0);
					localVersionCode = packageInfo.versionCode + "";
					AvitLog.e(LOG_TAG, "localVersionCode = " + localVersionCode);
					AvitLog.e(LOG_TAG, "updateVersionCode = " + bean.getVersionCode());
					// Both codes are parsed as decimal integers, and the dialog appears only when
					// the remote code is strictly greater, e.g. local 12 and remote 13.
					if (Integer.parseInt(localVersionCode) < Integer.parseInt(bean.getVersionCode())) {
						RemindDialogIOS dialog = new RemindDialogIOS(MainFrameActivity.this,
								bean.getReleaseNote(), AvitApplication.getWidth() * 4 / 5,
								AvitApplication.getHeight() * 2 / 3, bean.getDownloadURL(), null);
						dialog.setOnSuccessListener(new SuccessListener() {
							@Override
							public void onSuccess() {
								updateLocalBuildNumber(bean.getVersionCode());
							}

						});

						dialog.show();
					}

				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNoUpdateAvailable() {
			}
		});

		isDestroy.set(false);
        setContentView(R.layout.main_frame_layout_epg);
        

		fm = getSupportFragmentManager();

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for two or more pointers consumes multi-touch gestures on the
				// group; single-pointer events return false and are handled as usual.
				return event.getPointerCount() > 1;
			}
		});

		radioGroup.findViewById(R.id.radioButton11).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Pad build first, then the phone build; a null intent makes jumpApp offer the
				// download dialog instead of a launch. getLaunchIntentForPackage can also return
				// null when the package has no launcher entry.
				if(isExistLestvPad){
					intent = getPackageManager().getLaunchIntentForPackage(
							getString(R.string.app_lestv_pad_package_name));
				}else if(isExistLestv){
					intent = getPackageManager().getLaunchIntentForPackage(
							getString(R.string.app_lestv_package_name));
				}else{
					intent = null;
				}
				jumpApp(getString(R.string.les), intent);
			}
		});
		radioGroup.findViewById(R.id.radioButton12).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pad-first, phone-second choice as radioButton11, using the sohu flags.
				if(isExistSohuPad){
					intent = getPackageManager().getLaunchIntentForPackage(
							getString(R.string.app_sohu_pad_package_name));
				}else if(isExistSohu){
					intent = getPackageManager().getLaunchIntentForPackage(
							getString(R.string.app_sohu_package_name));
				}else{
					intent = null;
				}
				jumpApp(getString(R.string.sohu),intent);
			}
		});

		((RadioButton) findViewById(R.id.radioButton0)).setOnCheckedChangeListener(this);
		// A long press on radioButton0 opens an editor for the portal and EPG server addresses,
		// plus a checkbox for the use_EPG_server preference.
		findViewById(R.id.radioButton0).setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final AvitIOSInputDialog dlg = new AvitIOSInputDialog(MainFrameActivity.this);
				LinearLayout linearLayout = new LinearLayout(MainFrameActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				TextView portServerTitle = new TextView(MainFrameActivity.this);
				portServerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dlgFontCtx));
				portServerTitle.setText("port_address:");
				portServerTitle.setTextColor(Color.BLACK);
				LayoutParams lparams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.edit_horizontal_margin);
				lparams.rightMargin = dimensionPixelSize;
				lparams.leftMargin = dimensionPixelSize;
				lparams.topMargin = dimensionPixelSize;
				lparams.bottomMargin = dimensionPixelSize;
				linearLayout.addView(portServerTitle, lparams);

				final EditText tv = new EditText(MainFrameActivity.this);
				// Prefilled from the saved "ipAddress", or from the current portal address when
				// nothing has been saved yet.
				tv.setText(OptPreferences.getInstance().getString("ipAddress", PortalDeal.getPortalAddr()));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dlgFontCtx));
				tv.setBackgroundResource(R.drawable.dlg_edt_full_bg);
				int padding = getResources().getDimensionPixelSize(R.dimen.edit_horizontal_padding);
				tv.setPadding(padding, padding, padding, padding);
				linearLayout.addView(tv, lparams);

				TextView epgServerTitle = new TextView(MainFrameActivity.this);
				epgServerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dlgFontCtx));
				epgServerTitle.setText("epg_address:");
				epgServerTitle.setTextColor(Color.BLACK);
				linearLayout.addView(epgServerTitle, lparams);

				final EditText tv_epg = new EditText(MainFrameActivity.this);
				tv_epg.setText(OptPreferences.getInstance().getString("epgAddress", "http://epg-server.example:8080/Epg"));
				tv_epg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dlgFontCtx));
				tv_epg.setBackgroundResource(R.drawable.dlg_edt_full_bg);
				tv_epg.setPadding(padding, padding, padding, padding);
				linearLayout.addView(tv_epg, lparams);

				CheckBox cb = new CheckBox(MainFrameActivity.this);
				cb.setText(OptPreferences.getInstance().getString("ipAddress", PortalDeal.getPortalAddr()));
				cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dlgFontCtx));
				cb.setText("use huan EPG");
				cb.setTextColor(Color.BLACK);
				cb.setBackgroundResource(R.drawable.dlg_edt_full_bg);
				cb.setChecked(OptPreferences.getInstance().getBoolean("use_EPG_server",true));
				// The checkbox writes its preference on every toggle, so it takes effect even if
				// the dialog is closed without pressing the right button.
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						OptPreferences.getInstance().setBoolean("use_EPG_server", isChecked);
					}
				});
				
				LayoutParams checkBoxParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int checkBoxMargin = getResources().getDimensionPixelSize(R.dimen.edit_horizontal_margin);
				checkBoxParams.rightMargin = checkBoxMargin;
				checkBoxParams.leftMargin = checkBoxMargin;
				checkBoxParams.topMargin = checkBoxMargin;
				checkBoxParams.bottomMargin = checkBoxMargin;
				cb.setPadding(padding, padding, padding, padding);
				linearLayout.addView(cb, checkBoxParams);

				FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				int dialogMargin = getResources().getDimensionPixelSize(R.dimen.edit_horizontal_margin);
				fparams.rightMargin = dialogMargin;
				fparams.leftMargin = dialogMargin;
				fparams.topMargin = dialogMargin;
				fparams.bottomMargin = dialogMargin;

				dlg.setContentView(linearLayout, fparams);

				dlg.setRightButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Inputs are trimmed before saving. The portal address is also pushed into
						// PortalDeal at once, while the EPG address is only stored in preferences.
						String ipAddress = tv.getText().toString().trim();
						OptPreferences.getInstance().setString("ipAddress", ipAddress);
						PortalDeal.setPortalAddr(ipAddress);

						String epgAddress = tv_epg.getText().toString().trim();
						OptPreferences.getInstance().setString("epgAddress", epgAddress);

						dlg.dismiss();
					}
				});
				dlg.show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		((RadioButton) findViewById(R.id.radioButton1)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton2)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton3)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton4)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton5)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton6)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton7)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton8)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton9)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton10)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton13)).setOnCheckedChangeListener(this);

		// Tag names for the content tabs. onClick indexes this array from 0 for radioButton2
		// through 7 for radioButton9, and uses the last element for radioButton10.
		titleResId = getResources().getStringArray(R.array.tag_1);

		// set the device id ，and the tv number
		PortalDeal.DEVICEID = OptPreferences.getInstance().getString("UUID", "123");
		PortalDeal.USERID = OptPreferences.getInstance().getString("TVN", "123");
		// Each activity instance owns its own myThread, so the single start here is that thread's
		// only start.
		myThread.start();
		// A fresh launch runs the whole startup sequence. After a recreation, only the ASG request
		// runs again, and only when no reserver id is held; otherwise switch2fragment is not
		// called and the restored fragments stay.
		if (null == savedInstanceState) {
			appStart();
		} else {
			if (TextUtils.isEmpty(PortalDeal.getReserverId())) {
				getAsgInfo();
			}
		}

		// Read here so they are ready before checkapp runs in onResume, which follows onCreate.
		PACKNAME_TENCENT = getString(R.string.app_tencent_package_name);
		PACKNAME_LESTV = getString(R.string.app_lestv_package_name);
		PACKNAME_SOHU = getString(R.string.app_sohu_package_name);
		PACKNAME_SOHU_PAD = getString(R.string.app_sohu_pad_package_name);
		PACKNAME_LESTV_PAD = getString(R.string.app_lestv_pad_package_name);
	}

	/**
	 * Pixel inset used both in the arrow padding and in the x offset of the history popup.
	 */
	private static final int POP_MARGIN_RIGHT = 8;
	private String portalAPPURL;
	private String portalAppTips;
	/**
	 * Fetches the update list from ANDROID_UPDATE_SERVICE and fills portalAPPURL and portalAppTips
	 * on this worker thread, then signals myHandler with what 0 so the dialog is shown on the
	 * thread that owns the handler.
	 */
	private Thread myThread = new Thread(new Runnable() {
		public void run() {
			String url = ANDROID_UPDATE_SERVICE;
			HttpTools tools = new HttpTools();
			List<UpdateBean> response = tools.getUpdateInfo(url);
			
			if (response != null) {
				// only the first portal entry (type 21) is checked
				for (UpdateBean upgradeInfo : response) {
					// Only entries with a type above 20 are looked at, and only type 21 is acted
					// on; other types fall through the switch and the loop goes on.
					if (upgradeInfo.getAppType() > 20) {
						switch (upgradeInfo.getAppType()) {
						case 21:
							PackageInfo packageInfoPortal = getPackageInfo(OTT_HD_PACKAGE);
							portalAPPURL = upgradeInfo.getAppUrl();
							// getPackageInfo returns null when the package is not installed, so in
							// that case no reminder is sent, although portalAPPURL is still
							// recorded.
							if (packageInfoPortal != null &&
									upgradeInfo.getVersionCode() > packageInfoPortal.versionCode) {
								portalAppTips = upgradeInfo.getTips();
								myHandler.sendEmptyMessage(0);
							}
							return;
						}
					}
				}
			}
		}
	});

	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper, and
	 * handleMessage runs there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isDestroy.get()) {
					break; // the screen closed before the answer came
				}
				RemindDialogIOS dialog = new RemindDialogIOS(MainFrameActivity.this,
						portalAppTips, AvitApplication.getWidth() * 4 / 5,
						AvitApplication.getHeight() * 2 / 3, portalAPPURL, null);
				dialog.show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Both hold view ids, not positions: onClick moves the previous curTab into oldTab before
	 * storing the clicked id.
	 */
	public int oldTab = 0;
	public int curTab = 0;

	/**
	 * Check changes from the tab buttons need no action; fragment switching is driven by onClick.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {

		Fragment fragment = null;

		ManageService service = ManageService.getInstance(this);
		// Clearing first removes the callbacks registered for an earlier live tab, so they cannot
		// act on a fragment that is about to be replaced.
		service.clearCallback();
		int index = -1;
		// Resets the shared intent so no leftover launch intent survives a tab switch.
		intent = null;
		oldTab = curTab;
		curTab = v.getId();
		switch (v.getId()) {
		// 首页
		case R.id.radioButton0:
			fragment = new HomeFragment();
			break;
		// 直播
		case R.id.radioButton1:
			final LiveFragmentEpg  fg= new LiveFragmentEpg();
			fg.setLoginDialog(new LoginDialogInf() {
				
				@Override
				public void showLoginDialog(OnCancelListener listener) {
					LoginDialogIOS login = new LoginDialogIOS(MainFrameActivity.this, true, listener);
					login.show();
					
				}
			});
			// When the service starts, the live fragment refreshes its readiness and merges the
			// fly TV list. Stop, unbind and two more message codes share cb, which clears the
			// channels and merges the portal list again.
			service.registerMsgCallback(
					MainService.MSG_SERVICE_START,
					new  ManageService.MsgCallback() {
						
						@Override
						public void callback() {
							fg.setCableShareIsReady(service.cableShareIsReady());
							fg.mergeFlyTvList();
						}
					});
			ManageService.MsgCallback cb = new ManageService.MsgCallback() {
				
				@Override
				public void callback() {
					fg.setCableShareIsReady(service.cableShareIsReady());
					fg.clearChannel();
					fg.mergePortalList(true);
				}
			};
			service.registerMsgCallback(MainService.MSG_SERVICE_STOP, cb);
			service.registerMsgCallback(12290, cb);
			service.registerMsgCallback(4098, cb);
			service.registerMsgCallback(MainService.MSG_UNBIND, cb);
			// Readiness is set once now as well, because the callbacks above only fire on later
			// service messages.
			fg.setCableShareIsReady(service.cableShareIsReady());
			fragment = fg;
			break;
		// fall through: radioButton9 maps to index 7, radioButton2 to index 0
		case R.id.radioButton9:
			index++;
		case R.id.radioButton8:
			index++;
		case R.id.radioButton7:
			index++;
		case R.id.radioButton6:
			index++;
		case R.id.radioButton5:
			index++;
		case R.id.radioButton4:
			index++;
		case R.id.radioButton3:
			index++;
		case R.id.radioButton2:
			index++;
			fragment = new VideoListFragment();
			Bundle bdl = new Bundle();
			// Example: radioButton4 enters three cases, taking index from -1 to 2, so it gets
			// titleResId[2].
			bdl.putString("tag", titleResId[index]);
			fragment.setArguments(bdl);
			break;
		case R.id.radioButton10:
			fragment = new HotMsgFragment();
			Bundle bd = new Bundle();
			bd.putString("tag", titleResId[titleResId.length - 1]);
			fragment.setArguments(bd);
			break;
		case R.id.radioButton13:
			fragment = new WebViewFragment(
					"http://mall.example/app_jump.html?ver=1",
					"可美商城");
			break;
		}
		// A null fragment (an id with no case) or a destroyed activity skips the transaction. When
		// a "TITLE" fragment from search or the personal center is present, the whole back stack
		// is popped first, so the tab fragment replaces the base content and not the pushed one.
		if (fragment != null&&!isDestroy.get()) {
			// Jumpout
			if (fm.findFragmentByTag("TITLE") != null) {
				while (fm.popBackStackImmediate());
			}

			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content, fragment, "TOP");
			// commitAllowingStateLoss does not throw when called after the state has been saved,
			// for example from a late switch2fragment; the change may then be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Shows a DialogFactory dialog with a single download button. The title string chooses which
	 * app page the button opens in a chooser (request code 3), and the dialog is kept in
	 * mLoginDialog so the listener can dismiss it.
	 */
	public void showLoginDialog(final String title, final String msg) {

		DialogFactory.DialogListener dialogListener = new DialogFactory.DialogListener() {
			@Override
			public void onCreate(ViewGroup rootView, ViewGroup dialogContext) {
			}

			@Override
			public void onButtonClick(Dialog dialog, View view, String code) {
				if (getString(R.string.dialog_tencent_title).equals(title)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse(getString(R.string.index_tencent_path)));
					startActivityForResult(Intent.createChooser(intent,
							getString(R.string.index_tencent_path)), 3);
				} else if (getString(R.string.dialog_lestv_title).equals(title)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse(getString(R.string.index_lestv_path)));
					startActivityForResult(Intent.createChooser(intent,
							getString(R.string.index_lestv_path)), 3);
				} else if (getString(R.string.dialog_sohu_title).equals(title)) {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.index_sohu_path)));
					startActivityForResult(Intent.createChooser(intent,
							getString(R.string.index_sohu_path)), 3);
				}
				mLoginDialog.dismiss();
			}
		};

		mDialogFactory = DialogFactory.getInstance(this);
		mDialogFactory.setButtonStyle(24, 300, 150);
		mLoginDialog = mDialogFactory.getDialog(title, msg, dialogListener,
				getString(R.string.dowload));
		mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves key handling, including back, to the dialog's default
				// behavior.
				return false;
			}
		});
		mLoginDialog.show();
	}

	public void checkapp() { // 判断各应用是否安装
		long rets = Utils.checkApp(this,PACKNAME_LESTV, PACKNAME_TENCENT,
				PACKNAME_SOHU, PACKNAME_SOHU_PAD, PACKNAME_LESTV_PAD);
		// Each flag reads one bit of the returned mask, in the same order as the package
		// arguments: 0x1 lestv, 0x2 tencent, 0x4 sohu, 0x8 sohu pad, 0x10 lestv pad. A mask of 0x9
		// marks only isExistLestv and isExistSohuPad.
		isExistLestv = (rets & 0x1) != 0;
		isExistTencent = (rets & 0x2) != 0;
		isExistSohu = (rets & 0x4) != 0;
		isExistSohuPad = (rets & 0x8) != 0;
		isExistLestvPad = (rets & 0x10) != 0;
	}
	
	public void onSearchClick(View v) {
		// Tagged "TITLE" and added to the back stack, so back returns to the tab fragment, and
		// onClick or onBackPressed can find and pop it.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, new EPGSearchFragment(), "TITLE");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	private PopupWindow popupWindow;

	public void onHistoryClick(View v) {
		// Acts as a toggle: the first click builds the popup, and a click while it shows dismisses
		// it. If the popup was already dismissed, for example by an outside touch, the stale
		// reference is dropped and a new one is built.
		if (popupWindow == null) {
			createdPopWindow(v, UserOperateProvider.getInstance().isLogin());
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				popupWindow = null;
				createdPopWindow(v, UserOperateProvider.getInstance().isLogin());
			}
		}
	}

	public void onCenterClick(View v) {
		FragmentTransaction ft = fm.beginTransaction();
		// Same "TITLE" and back-stack handling as onSearchClick.
		ft.replace(R.id.content, new PersonCenterFragment(), "TITLE");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public RelativeLayout getTitleBar() {
		return (RelativeLayout) findViewById(R.id.titleBar);
	}

	private EPGMiniHistroyAdapter miniAdapter;
	@SuppressWarnings("deprecation")
	public void createdPopWindow(View v, boolean isLogin) {
		int screen_width = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screen_height = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		int width;
		// Height is three quarters of the screen height, rounded. Width is two thirds in portrait
		// and 28% in landscape: a 1280x800 landscape screen gives width (int)(358.4 + 0.5) = 358
		// and height 600.
		int height = (int) ((screen_height * 3 / 4.0) + 0.5);
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screen_width / 3.0 * 2 + 0.5);
		} else {
			width = (int) (screen_width * 0.28 + 0.5);
		}

		final View contentView = this.getLayoutInflater().inflate(
				R.layout.epg_histroy_layout, null);
		View arrow = contentView.findViewById(R.id.imageViewArrow);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the bounds are decoded, which is enough to read the arrow's outWidth without
		// loading the bitmap.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_arrow, opt);
		// Right padding that puts the arrow under the centre of the clicked view: screen 1280,
		// view left 1180, view width 60 and arrow width 20 give 1280 - 1180 - 30 - 8 - 10 = 52.
		int arrow_pos = screen_width - v.getLeft()
				- (v.getWidth() >> 1) - POP_MARGIN_RIGHT - (opt.outWidth >> 1);
		arrow.setPadding(0, 0, arrow_pos, 0);
		popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.DlgAnimStyle);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// Subtraction binds tighter than the shift, so x is (screen_width - width) / 2 -
		// POP_MARGIN_RIGHT; with 1280 and 358 that is 461 - 8 = 453.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP,
				(screen_width - width >> 1) - POP_MARGIN_RIGHT, v.getBottom());
		popupWindow.showAsDropDown(v);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the popup dismiss it and are consumed; everything else goes on
				// to the content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// The anchor stays selected while the popup is visible and is cleared on any dismissal.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				v.setSelected(false);
			}
		});
		v.setSelected(true);
		LinearLayout unLoginLL = (LinearLayout) contentView
				.findViewById(R.id.unlogin_ll);
		AbsLoadDataHelp mAbsLoadDataHelp = new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				// The loaded list replaces historyList, so item clicks index the same list the
				// adapter shows. A null result shows the no-data tip and gives the adapter an
				// empty list.
				historyList = (List<PlayHistory>) obj;
				if (historyList != null) {
					if (historyList.size() > 0) {
						contentView.findViewById(
								R.id.no_data_tips).setVisibility(
								View.GONE);
						miniAdapter.setList(historyList);
					} else {
						contentView.findViewById(
								R.id.no_data_tips).setVisibility(
								View.VISIBLE);
						miniAdapter.setList(historyList);
					}
				} else {
					contentView.findViewById(R.id.no_data_tips).setVisibility(View.VISIBLE);
					miniAdapter.setList(new ArrayList<PlayHistory>());
				}
			}

			@Override
			public Object loadData() {
				LookbackDBManager mDBManager = new LookbackDBManager(
						MainFrameActivity.this);
				// Reads history from the local lookback database with the arguments 20 and 0.
				return mDBManager.getAllHistory(20, 0);
			}
		};
		// The login prompt shows only for a user who is not logged in, and history is loaded only
		// for one who is.
		if (isLogin) {
			unLoginLL.setVisibility(View.GONE);
		} else {
			unLoginLL.setVisibility(View.VISIBLE);
		}

		final DialogInterface.OnCancelListener login_listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		};

		Button btn = (Button) contentView.findViewById(R.id.btn_personal_click_login);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LoginDialogIOS dialog = new LoginDialogIOS(v.getContext(),
						true, login_listener);
				dialog.show();
				popupWindow.dismiss();
			}
		});

		ListView listView = (ListView) contentView
				.findViewById(R.id.listView);

		// The adapter outlives each popup and is reused, so a new popup first shows the last
		// loaded list until the new load completes.
		if (miniAdapter == null) {
			miniAdapter = new EPGMiniHistroyAdapter(MainFrameActivity.this);
		}
		listView.setAdapter(miniAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final PlayHistory history = historyList.get(position);
				EPGProvider.getInstance().EPGLookbackProgramsListLoad
						.setUpdate(true);
				new AbsLoadDataHelp() {
					@Override
					public void loadDataCompleted(Object obj) {
						// A null result means the request produced nothing, shown as a network
						// error. A non-zero error code shows the server's own message instead.
						if (obj == null) {
							new LargeToastDialog(MainFrameActivity.this,
									R.string.network_err,
									Toast.LENGTH_SHORT).show();
						} else {
							UISrvData data = (UISrvData) obj;
							if (data.error.getCode() != 0) {
								new LargeToastDialog(MainFrameActivity.this,
										data.error.getInfo(),
										Toast.LENGTH_SHORT).show();
							} else {
								GetPrograms mGetProgram = (GetPrograms) data.object;
								if (mGetProgram != null) {
									List<Program> mPrograms = mGetProgram
											.getPrograms();

									// Fills eventAttrList and finds the program matching the
									// chosen history entry. The player gets that same list object,
									// along with the entry's channel code and wiki id.
									int curEspIdx = initEpgList(mPrograms,
											position);

									VideoInfo info = new VideoInfo();
									info.index = curEspIdx;
									info.channelCode = history.getChannel_code();
									info.eventAttrList = eventAttrList;
									info.wikiId = history.getWiki_id();
									Intent intent = new Intent(
											MainFrameActivity.this,
											PlayerActivityEPG.class);
									intent.putExtra(
											"VIDEO_INFO", info);
									intent.putExtra(
											"FROM_POHNE", true);
									startActivity(intent);
								}
							}
						}
					}

					@Override
					public Object loadData() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("wikiId", history.getWiki_id());
						map.put("channelCode", history.getChannel_code());
						int page = 1;
						// Pages are requested 200 at a time. The first page reports the total, and
						// pageCount rounds up: a total of 450 gives 2 + 1 = 3, so pages 2 and 3
						// are fetched in the loop.
						int pagesize = 200;
						map.put("page", page);
						map.put("pagesize", pagesize);
						UISrvData data = EPGProvider.getInstance().EPGLookbackProgramsListLoad
								.get(map);
						if (null != data && data.error.getCode() == 0) {
							GetPrograms programs = (GetPrograms) data.object;
							int total = programs.getTotal();
							List<Program> ps = new ArrayList<Program>(total);
							ps.addAll(programs.getPrograms());
							int pageCount = total / pagesize
									+ (total % pagesize == 0 ? 0 : 1);
							for (page = 2; page <= pageCount; page++) {
								map.put("page", page);
								data = EPGProvider.getInstance().EPGLookbackProgramsListLoad
										.get(map);
								if (null != data && data.error.getCode() == 0) {
									programs = (GetPrograms) data.object;
									ps.addAll(programs.getPrograms());
								} else {
									// Any failed page ends the load and returns that failing
									// result, possibly null, so the completion shows an error
									// rather than a partial list.
									return data;
								}
							}
							// After the loop, programs is the last page's object; its list is
							// replaced with the programs from every page, and it becomes
							// data.object.
							programs.setPrograms(ps);
							data.object = programs;
						}
						return data;
					}
				}.start();
				// The popup closes right away, while the program load is still in progress.
				popupWindow.dismiss();
			}
		});
		if (isLogin) {
			mAbsLoadDataHelp.start();
		}
	}

	private List<PlayHistory> historyList = new ArrayList<PlayHistory>();
	private List<EPGEventAttribute> eventAttrList = new ArrayList<EPGEventAttribute>();

	/**
	 * Rebuilds the shared eventAttrList from the program list, giving every entry the poster of
	 * historyList[curIdx], and returns the index of the program whose start time equals that
	 * entry's, compared after trimming and ignoring case. The last match wins and 0 is returned
	 * when none match: a start of "20:00" against "19:00", "20:00", "21:00" returns 1.
	 */
	private int initEpgList(List<Program> list, int curIdx) {
		eventAttrList.clear();
		String url = historyList.get(curIdx).getPoster_url();
		String time = historyList.get(curIdx).getStart_time();
		int size = list == null ? 0 : list.size();
		int curEspIdx = 0;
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
		return curEspIdx;
	}

	public static final String TAG = "MainFrameActivity";

	/**
	 * 应用程序启动
	 */
	private void appStart() {

		// DONE_REGISTER becomes true only after a registration answer with code 200, so until then
		// every fresh start tries to register again.
		OptPreferences preference = OptPreferences.getInstance();
		Log.d(TAG, "进入App,检查是否注册过");
		// 1.注册以及自动登陆
		if (!preference.getBoolean("DONE_REGISTER", false)) {
			Log.d(TAG, "检查到未注册，准备注册");
			// 注册
			appRegister();
		} else {
			Log.d(TAG, "检查到已注册，准备登录");
			// 登陆
			logonAuto();
		}
		// 2.如果是第一次打开App，需要配置信息
		appFirstStart();
		// 3.获取asg服务器信息
		getAsgInfo();
	}

	/**
	 * loadData first reapplies the saved "ipAddress" to PortalDeal, so an address entered in the
	 * long-press dialog is used. A ProviderException yields the exception's object. The completion
	 * calls switch2fragment whatever the result, and that method reads the outcome from the
	 * providers.
	 */
	private void getAsgInfo() {
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
			    switch2fragment();
			}

			@Override
			public Object loadData() {
				try {
					// 更新使用新的地址
					PortalDeal.setPortalAddr(OptPreferences.getInstance().getString("ipAddress", PortalDeal.getPortalAddr()));
					return NetWorkProvider.getInstance().getData();
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}

		}.start();
	}

	private void appRegister() {

		final UserOperateProvider userOperProvider = UserOperateProvider
				.getInstance();
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				Log.d(TAG, "注册并已登录，返回");
				// A null answer shows a network error; any code other than 200 leaves the
				// registered flag unset.
				if (obj != null) {
					MessageCode msg = (MessageCode) obj;
					if (msg.getResponseCode() == 200) {
						Log.d(TAG, "注册登录成功");
						OptPreferences.getInstance().setBoolean("DONE_REGISTER",
								true);
					}
				} else {
					new LargeToastDialog(MainFrameActivity.this
							.getApplicationContext(), getString(R.string.network_err),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public Object loadData() {
				try {
					Log.d(TAG, "pad自动注册");
					return userOperProvider.UserRegisterAuto("android_pad");

				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}

			}
		}.start();
	}

	private void appFirstStart() {

		OptPreferences prefrence = OptPreferences.getInstance();
		// Defaults to true when the key is absent, so the auto-login and auto-play defaults are
		// written once, and the flag is then cleared.
		boolean firstTime = prefrence.getBoolean("first_time_open_app", true);
		if (firstTime) {
			prefrence.setBoolean("CHB_SETTING_AUTO_LOGIN", true);// 自动登陆
			prefrence.setBoolean("CHB_SETTING_AUTO_NEXT", true); // 自动播放
			prefrence.setBoolean("first_time_open_app", false);
		}
	}

	private void logonAuto() {
		final UserOperateProvider userOperProvider = UserOperateProvider
				.getInstance();
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (obj == null) {
					LargeToast.makeText(MainFrameActivity.this.getApplicationContext(),
							getString(R.string.network_err), Toast.LENGTH_SHORT).show();
				} else if (obj instanceof UserBeans) {
					UserBeans beans = (UserBeans) obj;
					// Code 34047002 sends the device back through registration; other codes other
					// than 200 are only logged.
					if (beans.getResponseCode() == 34047002) {
						Log.d(TAG, "登录不成功,重新注册");
						appRegister();
					} else if (beans.getResponseCode() != 200) {
						Log.d(TAG, "登录不成功");
					}
				}
			}

			@Override
			public Object loadData() {
				try {
					return userOperProvider.UserLogin(null, "android_pad");
				} catch (ProviderException e) {
					e.printStackTrace();
					return e.getExceptionObject();
				}
			}
		}.start();
	}

	private void switch2fragment() {
		int isMatchFlyTv = FlyTVProvider.getInstance().isMatchFlyTv();
		int isGetAsg = NetWorkProvider.getInstance().isGetAsg();
		// With both states at -1, a non-cancelable ExitDialog is shown, but the method still
		// continues below.
		if (isGetAsg == -1 && isMatchFlyTv == -1) {
			ExitDialog exit_dialog = new ExitDialog(this, false, null);
			exit_dialog.setCancelable(false);
			exit_dialog.show();
		}
		// simulate click the tab
		if (isGetAsg == -1) {
			// With no ASG but fly TV matched, the live tab is checked and opened, and radioButton0
			// and radioButton2 through radioButton9 are disabled. Any other combination picks no
			// tab. setChecked does not call onClick, so onClick is called directly to build the
			// fragment.
			if (isMatchFlyTv == 0) {
				((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
				onClick(findViewById(R.id.radioButton1));
				findViewById(R.id.radioButton0).setEnabled(false);
				findViewById(R.id.radioButton2).setEnabled(false);
				findViewById(R.id.radioButton3).setEnabled(false);
				findViewById(R.id.radioButton4).setEnabled(false);
				findViewById(R.id.radioButton5).setEnabled(false);
				findViewById(R.id.radioButton6).setEnabled(false);
				findViewById(R.id.radioButton7).setEnabled(false);
				findViewById(R.id.radioButton8).setEnabled(false);
				findViewById(R.id.radioButton9).setEnabled(false);
			}
		} else if (isGetAsg == 0) {
			((RadioButton) findViewById(R.id.radioButton0)).setChecked(true);
			onClick(findViewById(R.id.radioButton0));
			// After opening the home tab, login is tried again only when auto-login is enabled and
			// a non-empty device_id is stored.
			boolean autoFlag = OptPreferences.getInstance()
					.getBoolean("CHB_SETTING_AUTO_LOGIN", true);
			// LOGON
			String device_id = OptPreferences.getInstance()
					.getString("device_id", "");
			if (autoFlag && !device_id.equals(""))
				logonAuto();
		}
	}

	/**
	 * Returns null instead of throwing when the package is not installed.
	 */
	private PackageInfo getPackageInfo(String packageName) {
		PackageInfo info = null;
		try {
			info = this.getPackageManager().getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
		}
		return info;
	}

 

	@Override
	protected void onResume() {
		// 切换横屏模式
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// The logged flags are still the values from the previous check; checkapp below refreshes
		// them, so apps installed while the screen was paused are seen.
		MLog.i(Thread.currentThread().getStackTrace(), "isExistLestv:"
				+ isExistLestv + ", isExistTencent:" + isExistTencent);
		checkapp();

		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// The flag is raised before the receivers and services registered in onCreate are
		// released, so handlers that run after this point skip their work.
		isDestroy.set(true);
		WlanStateChangedReceiver.unregisterReceiver(this);
		ReserveReceiver.unregisterReceiver(this);
		FlyTVProvider.getInstance().disconnectFlyTv();
		NetWorkProvider.getInstance().release();
		// shutdown mangerservice
		ManageService.getInstance(this).uninit();
		PgyUpdateManager.unregister();
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.i(Thread.currentThread().getStackTrace());
		Log.d(TAG, "MainFrameActivity onActivityResult!!!");
		// Only RESULT_OK results are forwarded, and only to a "TITLE" fragment; an exception from
		// that fragment is logged rather than rethrown.
		if (resultCode == Activity.RESULT_OK){
			try {
				Log.d(TAG, "resultCode == RESULT_OK");
				Fragment fm_top = fm.findFragmentByTag("TITLE");
				if (null != fm_top)
					fm_top.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				MLog.e(Thread.currentThread().getStackTrace(), e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Fragment topFragment = fm.findFragmentByTag("TITLE");
		
		if (null == topFragment)
			topFragment = fm.findFragmentByTag("TOP");
		// Back first pops the child back stack of the top fragment ("TITLE", or "TOP" when none),
		// then the activity's own back stack, and shows the quit dialog only when neither had
		// anything to pop.
		if (null == topFragment || topFragment.getChildFragmentManager().getBackStackEntryCount() <= 0
				|| !topFragment.getChildFragmentManager().popBackStackImmediate()) {
			if (!fm.popBackStackImmediate()) {
				QuitDialog dlg = new QuitDialog(this, null);
				dlg.show();
			}
		}
	}

	private void jumpApp(final String appname,final Intent intent) {
		// A null intent means no installed build was found, so the download dialog is shown in
		// place of the launch confirmation.
		if(intent== null){
			JumpDowlodApp(appname);
		}else{
			final EPGJumpAppDialog mJumpAppDialog = new EPGJumpAppDialog(this,null);
			mJumpAppDialog.setTitle(String.format(getString(R.string.dialog_jump_app_title),appname));
			mJumpAppDialog.setContent(String.format(getString(R.string.dialog_jump_app_content),appname));
			mJumpAppDialog.setPositiveBtnOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The launch uses request code 3, the same code as the download choosers.
					MainFrameActivity.this.startActivityForResult(intent, 3);
					mJumpAppDialog.dismiss();
				}
			});
			mJumpAppDialog.setNegativeBtnOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mJumpAppDialog.dismiss();					
				}
			});
			mJumpAppDialog.show();
		}
	}

	private void JumpDowlodApp(final String appname) {
		final EPGJumpAppDialog mJumpDoloadAppDialog = new EPGJumpAppDialog(this,null);
		mJumpDoloadAppDialog
				.setTitle(String.format(getString(R.string.dialog_dowload_app_title),appname));
		mJumpDoloadAppDialog
				.setContent(String.format(getString(R.string.dialog_dowload_app_content), appname));
		mJumpDoloadAppDialog
				.setPositiveBtnOnClickListener(new OnClickListener() {


					@Override
					public void onClick(View v) {
						// appname is compared with the localized strings to pick the download
						// page. A name matching none of them only closes the dialog; a match opens
						// the page in a chooser with FLAG_ACTIVITY_NEW_TASK.
						if (getString(R.string.tencent).equals(appname)) {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri
									.parse(getString(R.string.index_tencent_path)));
							startActivityForResult(Intent.createChooser(intent,
									getString(R.string.index_tencent_path)), 3);
						} else if (getString(R.string.les).equals(appname)) {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri
									.parse(getString(R.string.index_lestv_path)));
							startActivityForResult(Intent.createChooser(intent,
									getString(R.string.index_lestv_path)), 3);
						} else if (getString(R.string.sohu).equals(appname)) {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(getString(R.string.index_sohu_path)));
							startActivityForResult(Intent.createChooser(intent,
									getString(R.string.index_sohu_path)), 3);
						}
						mJumpDoloadAppDialog.dismiss();					
					}
				});

		mJumpDoloadAppDialog.setNegativeBtnOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mJumpDoloadAppDialog.dismiss();					
					}
				});
		mJumpDoloadAppDialog.show();
	}
}
