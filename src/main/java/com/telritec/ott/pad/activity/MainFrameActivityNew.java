/*
 * Main tabbed screen of the pad client: it starts the background services and receivers, checks
 * the network and the installed companion apps, and swaps the central content fragment as the user
 * taps the tab radio buttons. Startup runs appStart, which loads network data off the UI thread
 * and then calls switch2fragment; that picks the first tab and may start auto login, which in turn
 * loads the reservation list. Tab clicks go through onClick, which first loads the node list once
 * (isLoadFinish) and then replays the click. A separate thread checks for a newer app build and
 * posts to myHandler, which shows the update dialog on the UI thread.
 */
package com.telritec.ott.pad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dratatix.client.manage.service.MainService;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.base.BaseFragmentActivity;
import com.telritec.ott.common.dialog.DialogFactory;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.dialog.QuitDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.MLog;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.common.utils.Utils;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.home.HomeProvider;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.data.provider.start.NetWorkProvider;
import com.telritec.ott.flytv.FlyTVProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.live.fragment.pad.LiveFragmentNew;
import com.telritec.ott.live.fragment.pad.LoginDialogInf;
import com.telritec.ott.pad.HttpTools;
import com.telritec.ott.pad.ManageService;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.RemindDialogIOS;
import com.telritec.ott.pad.UpdateBean;
import com.telritec.ott.pad.activity.dialog.ExitDialog;
import com.telritec.ott.pad.activity.fragment.CenterFragment;
import com.telritec.ott.pad.activity.fragment.HomeFragment;
import com.telritec.ott.pad.activity.fragment.MovieFragment;
import com.telritec.ott.pad.activity.fragment.MovieFragmentNew;
import com.telritec.ott.pad.activity.fragment.SearchFragment;
import com.telritec.ott.pad.home.adapter.MiniHistroyAdapter;
import com.telritec.ott.pad.movie.DetailFragment;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.receiver.WlanStateChangedReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tab switching is driven by onClick; the checked-change callback registered on every radio button
 * is empty, so checking a button alone changes no content.
 */
public class MainFrameActivityNew extends BaseFragmentActivity  implements 
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String ANDROID_UPDATE_SERVICE = "http://update.ott-portal.example/OTTAppDownload/android_epg.txt";

	/**
	 * Support fragment manager used for every content swap into R.id.content; set in onCreate
	 * before any transaction can run.
	 */
	private FragmentManager fm;

	/**
	 * Node list loaded once by loadNodeInfo; the movie tabs look up their NODE_ID in it by
	 * matching node names against titleResId strings.
	 */
	private List<NodeInfo> listNodeInfo;
	private Bundle bdl;
	/**
	 * Cached viewing history shown in the history popup, capped at 20 entries whenever it is
	 * assigned there.
	 */
	private List<DataMovieInfo> historyList;
	private PopupWindow popupWindow;
	private MiniHistroyAdapter miniAdapter;

	/**
	 * Same object as this activity, kept for the dialogs and toasts created inside the anonymous
	 * loader callbacks.
	 */
	private Activity mContext;
	private Intent intent;
	/**
	 * Assigned only in showLoginDialog; mLoginDialog is dismissed from its button callback after a
	 * browser chooser has been started.
	 */
	private DialogFactory mDialogFactory;
	private Dialog mLoginDialog;
	/**
	 * 是否存在乐视应用
	 */
	private boolean isExistLestv;
	/**
	 * 是否存在腾讯应用
	 */
	private boolean isExistTencent;
	/**
	 * 是否存在搜狐应用
	 */
	private boolean isExistSohu;
	/**
	 * 是否存在乐视PAD应用
	 */
	private boolean isExistLestvPad;
	/**
	 * 是否存在搜狐PAD应用
	 */
	private boolean isExistSohuPad;

	/**
	 * Package whose installed versionCode myThread compares against the update list.
	 */
	private final String OTT_HD_PACKAGE = "com.telritec.ott.pad";
	/**
	 * These five names are read from string resources at the end of onCreate and passed to
	 * Utils.checkApp in checkapp.
	 */
	private String PACKNAME_LESTV;
	private String PACKNAME_TENCENT;
	private String PACKNAME_SOHU;
	private String PACKNAME_SOHU_PAD;
	private String PACKNAME_LESTV_PAD;

	/**
	 * Pixel offset used both for the history arrow's right padding and for the popup's horizontal
	 * position.
	 */
	private final static int POP_MARGIN_RIGHT = 8;

	/**
	 * Becomes true once the node list has loaded; until then every tab click except radioButton1
	 * is routed through loadNodeInfo.
	 */
	private AtomicBoolean isLoadFinish = new AtomicBoolean(false);

	/**
	 * Set in onDestroy so that a loader callback replaying onClick after destruction does not
	 * commit a fragment transaction.
	 */
	private AtomicBoolean isDestroy = new AtomicBoolean(false);
	private QuitDialog quitDialog;
	/**
	 * Quit-dialog callbacks: confirming dismisses the dialog, finishes the activity and kills the
	 * process; declining only dismisses it.
	 */
	QuitDialog.OnClickListener listener = new QuitDialog.OnClickListener() {
		@Override
		public void onOkCliek() {
			MLog.i(Thread.currentThread().getStackTrace(),
					"quitDialog:" + quitDialog);
			if (quitDialog != null) {
				quitDialog.dismiss();
			}
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		@Override
		public void onNoCliek() {
			if (quitDialog != null) {
				quitDialog.dismiss();
			}
		}
	};

	/**
	 * Title strings for the six movie tabs; onClick indexes this array from the end, so
	 * radioButton7 maps to the last entry and radioButton2 to the first.
	 */
	private int[] titleResId = { R.string.main_free, R.string.main_online,
			R.string.main_esp, R.string.main_2_cartoon, R.string.main_2_ter,
			R.string.main_2_hd };

	/**
	 * oldTab and curTab hold view ids of the last two clicked tabs; 0 means no tab has been shown
	 * yet, which suppresses the slide animation.
	 */
	public int oldTab = 0;
	public int curTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init manager service (its instance is let go in onDestroy, also before a recreation)
		ManageService.getInstance(this).init();
		mContext = this;
		ReserveReceiver.registerReceiver(this);
		WlanStateChangedReceiver.registerReceiver(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		AvitApplication.DENDPI = dm.densityDpi;
		// Height and width are read crosswise and then swapped if needed, so WIDTH always ends up
		// as the longer side, e.g. 800x1280 metrics give WIDTH 1280 and HEIGHT 800.
		AvitApplication.WIDTH = dm.heightPixels;
		AvitApplication.HEIGHT = dm.widthPixels;
		if (AvitApplication.WIDTH < AvitApplication.HEIGHT) {
			int temp = AvitApplication.WIDTH;
			AvitApplication.WIDTH = AvitApplication.HEIGHT;
			AvitApplication.HEIGHT = temp;
		}
		super.onCreate(savedInstanceState);
		isDestroy.set(false);

		this.setContentView(R.layout.main_frame_layout_new);
		fm = getSupportFragmentManager();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Returning true for events with more than one pointer consumes multi-finger touches on
		// the tab bar, so only single-finger touches reach the radio buttons.
		radioGroup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getPointerCount()>1){
					return true;
				}
				return false;
			}
		});

		((RadioButton) findViewById(R.id.radioButton0))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton0))
				.setOnLongClickListener(new View.OnLongClickListener() {
					// Long-pressing the first tab opens a small settings dialog: an editable
					// portal address and a checkbox for the use_EPG_server preference.
					@Override
					public boolean onLongClick(View v) {

						final AvitIOSInputDialog dlg = new AvitIOSInputDialog(
								MainFrameActivityNew.this);

						LinearLayout linearLayout = new LinearLayout(
								MainFrameActivityNew.this);
						linearLayout.setOrientation(LinearLayout.VERTICAL);

						final EditText tv = new EditText(
								MainFrameActivityNew.this);
						// Prefilled with the saved ipAddress preference, falling back to the
						// portal address currently held by PortalDeal.
						tv.setText(OptPreferences.getInstance().getString(
								"ipAddress",
								PortalDeal.getPortalAddr()));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.dlgFontCtx));
						tv.setBackgroundResource(R.drawable.dlg_edt_full_bg);

						LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						int dimensionPixelSize = getResources()
								.getDimensionPixelSize(
										R.dimen.edit_horizontal_margin);
						lparams.rightMargin = dimensionPixelSize;
						lparams.leftMargin = dimensionPixelSize;
						lparams.topMargin = dimensionPixelSize;
						lparams.bottomMargin = dimensionPixelSize;

						int padding = getResources().getDimensionPixelSize(
								R.dimen.edit_horizontal_padding);
						tv.setPadding(padding, padding, padding, padding);

						linearLayout.addView(tv, lparams);
						
						CheckBox cb = new CheckBox(
								MainFrameActivityNew.this);
						cb.setText(OptPreferences.getInstance().getString(
								"ipAddress",
								PortalDeal.getPortalAddr()));
						cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.dlgFontCtx));
						// This later setText replaces the address text set just above, so the
						// checkbox shows this label.
						cb.setText("use huan EPG");
						cb.setBackgroundResource(R.drawable.dlg_edt_full_bg);
						cb.setChecked(OptPreferences.getInstance().getBoolean("use_EPG_server",true));
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// The checkbox writes its preference at once, without waiting for
								// the dialog's confirm button.
								OptPreferences.getInstance().setBoolean("use_EPG_server", isChecked);
							}
						});
						
						
						LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						dimensionPixelSize = getResources()
								.getDimensionPixelSize(
										R.dimen.edit_horizontal_margin);
						lparams1.rightMargin = dimensionPixelSize;
						lparams1.leftMargin = dimensionPixelSize;
						lparams1.topMargin = dimensionPixelSize;
						lparams1.bottomMargin = dimensionPixelSize;
						cb.setPadding(padding, padding, padding, padding);
						
						linearLayout.addView(cb, lparams1);

						FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						dimensionPixelSize = getResources()
								.getDimensionPixelSize(
										R.dimen.edit_horizontal_margin);
						fparams.rightMargin = dimensionPixelSize;
						fparams.leftMargin = dimensionPixelSize;
						fparams.topMargin = dimensionPixelSize;
						fparams.bottomMargin = dimensionPixelSize;
						dlg.setContentView(linearLayout,fparams);
						dlg.setRightButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming stores the trimmed text both in preferences, so
								// appStart applies it on the next launch, and in PortalDeal for
								// the current session.
								String ipAddress = tv.getText().toString().trim();
								OptPreferences.getInstance().setString(
										"ipAddress",
										ipAddress);
								PortalDeal.setPortalAddr(ipAddress);
								dlg.dismiss();
							}
						});
						dlg.show();
						// Returning false leaves the long press unconsumed by this listener.
						return false;
					}

				});
		((RadioButton) findViewById(R.id.radioButton1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton3))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton4))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton5))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton6))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton7))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton8))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioButton9))
				.setOnCheckedChangeListener(this);

		// Starts the update check thread; its result reaches the UI only through myHandler.
		myThread.start();

		// Startup runs only on a fresh launch; when recreated from saved state the fragment
		// manager restores the content instead.
		if (savedInstanceState == null)
			appStart();

		// These names must be set before onResume calls checkapp; onCreate always finishes before
		// onResume.
		PACKNAME_TENCENT = getString(R.string.app_tencent_package_name);
		PACKNAME_LESTV = getString(R.string.app_lestv_package_name);
		PACKNAME_SOHU = getString(R.string.app_sohu_package_name);
		PACKNAME_SOHU_PAD = getString(R.string.app_sohu_pad_package_name);
		PACKNAME_LESTV_PAD = getString(R.string.app_lestv_pad_package_name);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Forwards results to the live fragment found by its simple class name, the tag used in
	 * onClick; if it is not attached the lookup returns null, the call throws and the catch hands
	 * the result to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.i(Thread.currentThread().getStackTrace());
		try {
			getSupportFragmentManager()
					.findFragmentByTag(LiveFragmentNew.class.getSimpleName())
					.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The back key never pops fragments or finishes directly; it always asks through the quit
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		checkquit();
	}

	private void checkquit() {
		// A new dialog is created on each back press and kept in quitDialog so the listener can
		// dismiss it.
		quitDialog = new QuitDialog(mContext, null);
		quitDialog.show();
	}

	/**
	 * Teardown releases receivers, the fly TV link, the network provider and the manager service
	 * before super.onDestroy, then System.exit ends the whole process.
	 */
	@Override
	protected void onDestroy() {
		isDestroy.set(true);
		WlanStateChangedReceiver.unregisterReceiver(this);
		ReserveReceiver.unregisterReceiver(this);
		FlyTVProvider.getInstance().disconnectFlyTv();
		NetWorkProvider.getInstance().release();
		ManageService.getInstance(this).uninit();
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * 
	 * 加载节点信息，完成后重新处理点击
	 * 
	 * @param v
	 */
	private void loadNodeInfo(final View v) {
		// Loads the node list on a worker thread; on success it stores the list, sets isLoadFinish
		// and calls onClick(v) again so the tab the user tapped opens without a second tap.
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// A null result means nothing came back, so the network error dialog is shown and
				// the flag stays false, making the next tab click retry the load.
				if (obj == null) {
					MLog.i(Thread.currentThread().getStackTrace(), "obj is null . . . ");
					NetworkErrDialog.showNetworkErrDialog(mContext);
				} else {
					if (obj instanceof MessageCode) {
						MessageCode msg = (MessageCode) obj;
						// A MessageCode result is an error report; non-200 codes are shown as a
						// toast and the click is dropped.
						if (msg.getResponseCode() != 200) {
							LargeToast
									.makeText(mContext, msg.toString(),
											Toast.LENGTH_SHORT).show();
						}
					} else {
						listNodeInfo = (List<NodeInfo>) obj;
						isLoadFinish.set(true);
						MainFrameActivityNew.this.onClick(v);
					}
				}
			}

			@Override
			public Object loadData() {
				Object list = null;
				try {
					list = HomeProvider.getInstance().nodeInfosPrdLoad
							.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					// Provider failures are not thrown to the UI; the exception's payload becomes
					// the result handled in loadDataCompleted.
					list = e.getExceptionObject();
				}
				return list;
			}
		}.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Central tab dispatcher: it builds the fragment for the clicked view, or launches an external
	 * app, and then swaps the content with a direction-dependent slide.
	 */
	@Override
	public void onClick(View v) {
		Fragment fragment = null;

		// The live tab is exempt from the node check, so it works even when the node list cannot
		// be loaded.
		if (v.getId() != R.id.radioButton1 && !isLoadFinish.get()) {
			loadNodeInfo(v);
			return;
		}

		final ManageService service = ManageService.getInstance(this);
		// Clearing earlier callbacks first means only the fragment built by this click receives
		// service messages.
		service.clearCallback();
		int index = -1;
		oldTab = curTab;
		curTab = v.getId();
		switch (v.getId()) {
		case R.id.radioButton0:
			fragment = new HomeFragment();
			break;
		case R.id.radioButton1:
			final LiveFragmentNew fg = new LiveFragmentNew();
			fg.setLoginDialog(new LoginDialogInf() {
				@Override
				public void showLoginDialog(DialogInterface.OnCancelListener listener) {
					LoginDialogIOS login = new LoginDialogIOS(MainFrameActivityNew.this, true, listener);
					login.show();
				}
			});
			// When the service starts, the live fragment gets the current cable-share state and
			// merges the fly TV channel list.
			service.registerMsgCallback(MainService.MSG_SERVICE_START, new ManageService.MsgCallback() {
				@Override
				public void callback() {
					fg.setCableShareIsReady(service.cableShareIsReady());
					fg.mergeFlyTvList();
				}
			});
			// One shared callback handles the stop, unbind and the two numeric message codes: it
			// refreshes the cable-share state, clears channels and reloads the portal channel
			// list.
			ManageService.MsgCallback callback = new ManageService.MsgCallback() {
				@Override
				public void callback() {
					fg.setCableShareIsReady(service.cableShareIsReady());
					fg.clearChannel();
					fg.mergePortalList(true);
				}
			};
			service.registerMsgCallback(MainService.MSG_SERVICE_STOP, callback);
			service.registerMsgCallback(12290, callback);
			service.registerMsgCallback(4098, callback);
			service.registerMsgCallback(MainService.MSG_UNBIND, callback);
			// Initial cable-share state for the new fragment, before any service message arrives.
			fg.setCableShareIsReady(service.cableShareIsReady());
			fragment = fg;
			break;
		// Deliberate fall-through: index starts at -1 and each case below the entry point adds
		// one, e.g. radioButton4 passes four increments, giving 3, so the title is titleResId[6 -
		// 1 - 3] = titleResId[2].
		case R.id.radioButton2:
			index++;
		case R.id.radioButton3:
			index++;
		case R.id.radioButton4:
			index++;
		case R.id.radioButton5:
			index++;
		case R.id.radioButton6:
			index++;
		case R.id.radioButton7:
			index++;
			fragment = new MovieFragmentNew();
			bdl = new Bundle();
			bdl.putInt("TITLE_ID", titleResId[titleResId.length - 1 - index]);
			// The first node whose name equals the tab's title string supplies NODE_ID; if none
			// matches, the bundle carries only TITLE_ID.
			for (NodeInfo info : listNodeInfo) {
				if (info.getName() != null
						&& info.getName()
								.equals(getResources()
										.getString(
												titleResId[titleResId.length
														- 1 - index]))) {
					bdl.putString("NODE_ID", info.getId() + "");
					break;
				}
			}
			fragment.setArguments(bdl);
			break;
		// These two tabs open external apps with request code 3, preferring the phone package over
		// the pad package, and otherwise show a dialog offering the download page.
		case R.id.radioButton8:
			if (isExistLestv) {
				intent = this.getPackageManager()
						.getLaunchIntentForPackage(
								getString(R.string.app_lestv_package_name));
				this.startActivityForResult(intent, 3);
			} else if (isExistLestvPad) {
				intent = this.getPackageManager()
						.getLaunchIntentForPackage(
								getString(R.string.app_lestv_pad_package_name));
				this.startActivityForResult(intent, 3);
			} else {
				showLoginDialog(
						getString(R.string.dialog_lestv_title),
						getString(R.string.dialog_lestv_msg));
			}

			break;
		case R.id.radioButton9:
			if (isExistSohu) {
				intent = this.getPackageManager()
						.getLaunchIntentForPackage(
								getString(R.string.app_sohu_package_name));
				this.startActivityForResult(intent, 3);
			} else if (isExistSohuPad) {
				intent = this.getPackageManager()
						.getLaunchIntentForPackage(
								getString(R.string.app_sohu_pad_package_name));
				this.startActivityForResult(intent, 3);
			} else {
				showLoginDialog(
						getString(R.string.dialog_sohu_title),
						getString(R.string.dialog_sohu_msg));
			}

			break;
		}

		// Only tabs that produced a fragment reach here; external-app tabs leave the current
		// content in place.
		if (fragment != null && !isDestroy.get()) {
			FragmentTransaction ft = fm.beginTransaction();
			// Slide direction follows the numeric order of the two view ids: a larger new id
			// slides in from the right, a smaller one from the left.
			if(oldTab != 0 && oldTab !=curTab){
				if(oldTab < curTab){
					ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
				}else{
					ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				}
			}
			// Tagging by simple class name lets onActivityResult find the live fragment later.
			ft.replace(R.id.content, fragment, fragment.getClass()
					.getSimpleName());
			// Detaching and popping inside the same transaction flow keeps search, center or
			// detail pages from staying on the back stack under a new tab.
			cleanStack(ft);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Despite its name, builds a download prompt: the button opens a browser chooser for the page
	 * whose title string equals title, then dismisses the dialog.
	 */
	public void showLoginDialog(final String title, String msg) {
		DialogFactory.DialogListener dialogListener = new DialogFactory.DialogListener() {

			@Override
			public void onCreate(ViewGroup rootView, ViewGroup dialogContext) {

			}

			@Override
			public void onButtonClick(Dialog dialog, View view, String code) {
				// The title is compared against string resources, so the title passed in must be
				// exactly one of these three resources for any page to open.
				if (getString(R.string.dialog_tencent_title).equals(title)) {
					MainFrameActivityNew.this.intent = new Intent(
							"android.intent.action.VIEW"); // 通过WEB访问服务
					MainFrameActivityNew.this.intent.setData(Uri
							.parse(getString(R.string.index_tencent_path))); // 输入网址
					MainFrameActivityNew.this.startActivityForResult(
							Intent.createChooser(
									MainFrameActivityNew.this.intent,
									getString(R.string.index_tencent_path)), 3);
				} else if (getString(R.string.dialog_lestv_title).equals(title)) {
					MainFrameActivityNew.this.intent = new Intent(
							"android.intent.action.VIEW"); // 通过WEB访问服务
					MainFrameActivityNew.this.intent.setData(Uri
							.parse(getString(R.string.index_lestv_path))); // 输入网址
					MainFrameActivityNew.this.startActivityForResult(
							Intent.createChooser(
									MainFrameActivityNew.this.intent,
									getString(R.string.index_lestv_path)), 3);
				} else if (getString(R.string.dialog_sohu_title).equals(title)) {
					MainFrameActivityNew.this.intent = new Intent(
							"android.intent.action.VIEW"); // 通过WEB访问服务
					MainFrameActivityNew.this.intent.setData(Uri
							.parse(getString(R.string.index_sohu_path))); // 输入网址
					MainFrameActivityNew.this.startActivityForResult(
							Intent.createChooser(
									MainFrameActivityNew.this.intent,
									getString(R.string.index_sohu_path)), 3);
				}
				mLoginDialog.dismiss();
			}

		};

		mDialogFactory = DialogFactory.getInstance(this);
		mDialogFactory.setButtonStyle(24, 300, 150);
		mLoginDialog = mDialogFactory.getDialog(title, msg, dialogListener,
				getString(R.string.dowload));

		// Returning false leaves key handling to the dialog's default behaviour.
		mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		mLoginDialog.show();
	}

	/**
	 * Utils.checkApp returns one bit per package in argument order, e.g. rets 0x05 sets
	 * isExistLestv and isExistSohu and clears the other three flags.
	 */
	public void checkapp() {
		long rets = Utils.checkApp(this, this.PACKNAME_LESTV,
				this.PACKNAME_TENCENT, this.PACKNAME_SOHU,
				this.PACKNAME_SOHU_PAD, this.PACKNAME_LESTV_PAD);
		this.isExistLestv = (rets & 0x01) != 0;
		this.isExistTencent = (rets & 0x02) != 0;
		this.isExistSohu = (rets & 0x04) != 0;
		this.isExistSohuPad = (rets & 0x08) != 0;
		this.isExistLestvPad = (rets & 0x10) != 0;
	}

	/**
	 * Created on the UI thread while the activity is constructed, so messages from myThread run
	 * here on the UI thread; what 0 shows the update dialog at four fifths of the width and two
	 * thirds of the height.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final RemindDialogIOS dialog = new RemindDialogIOS(
						MainFrameActivityNew.this, portalAppTips,
						AvitApplication.getWidth() * 4 / 5,
						AvitApplication.getHeight() * 2 / 3,
						portalAPPURL, null);
				dialog.show();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * Both fields are written by myThread before it sends message 0 and read by the handler
	 * afterwards.
	 */
	private String portalAPPURL;
	private String portalAppTips;

	/**
	 * Fetches the update list and uses only the first entry whose app type is 21; the dialog is
	 * sent only when this package is installed and the listed versionCode is higher.
	 */
	Thread myThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// 检查门户应用是否有新版本
			List<UpdateBean> list = new HttpTools()
					.getUpdateInfo(ANDROID_UPDATE_SERVICE);
			if (list != null) {
				UpdateBean updateBean;
				int type;
				
				for(Iterator<UpdateBean> it = list.iterator();it.hasNext();){
					updateBean = it.next();
					type = updateBean.getAppType();
					if (type > 20) {
						if(type == 21){
							PackageInfo infoPortal = getPackageInfo(OTT_HD_PACKAGE);
							// The URL is stored even when no newer version exists, but the dialog
							// that reads it is only triggered below.
							portalAPPURL = updateBean.getAppUrl();
							if (infoPortal != null
									&& updateBean.getVersionCode() > infoPortal.versionCode) {
								portalAppTips = updateBean.getTips();
								myHandler.sendEmptyMessage(0);
							}
							// The loop stops at the first type-21 entry whether or not it was
							// newer; other types are skipped.
							break;
						}
					}
				}
				
			}
		}
	});

	/**
	 * 搜索按钮
	 * 
	 * @param v
	 */
	public void onSearchClick(View v) {
		// Added to the back stack, which cleanStack empties on the next tab switch.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, new SearchFragment());
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 历史记录按钮
	 * 
	 * @param v
	 */
	public void onHistoryClick(View v) {
		// The history popup requires a logged-in user; otherwise only a toast is shown.
		if (!UserOperateProvider.getInstance().isLogin()) {
			LargeToast.makeText(this, R.string.user_center_unlogin_remind,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Avoids stacking a second popup while one is already visible.
		if (popupWindow == null || !popupWindow.isShowing()) {
			createdPopWindow(v);
		}
	}

	/**
	 * 进入用户中心
	 * 
	 * @param v
	 */
	public void onCenterClick(View v) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, new CenterFragment());
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public RelativeLayout getTitleBar() {
		return (RelativeLayout) (findViewById(R.id.titleBar));
	}

	/**
	 * Detaches the current top fragment unless it is one of the three main tab types, then pops
	 * every back-stack entry; the pops are queued and run after the current transaction is
	 * committed.
	 */
	public void cleanStack(FragmentTransaction ft) {
		if (BaseFragment.TOP_FRAGMENT != null) {
			String fgName = BaseFragment.TOP_FRAGMENT.getClass().getSimpleName();
			if (!fgName.equalsIgnoreCase(LiveFragmentNew.class.getSimpleName())
					&& !fgName
							.equalsIgnoreCase(HomeFragment.class.getSimpleName())
					&& !fgName
							.equalsIgnoreCase(MovieFragment.class
									.getSimpleName())) {
				ft.detach(BaseFragment.TOP_FRAGMENT);
			}
		}

		// The count is read once, so exactly that many pops are queued.
		int size = fm.getBackStackEntryCount();
		for (int i = 0; i < size; i++) {
			fm.popBackStack();
		}
	}

	/**
	 * 创建弹出式窗口
	 */
	@SuppressWarnings("deprecation")
	public void createdPopWindow(final View v) {

		// The button stays disabled until the history load below completes, so repeated taps
		// cannot start parallel loads.
		v.setEnabled(false);

		int height;
		int width;

		int screen_width = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screen_height = this.getWindowManager().getDefaultDisplay()
				.getHeight();

		Configuration configuration = this.getResources().getConfiguration();

		// Popup height is three quarters of the screen height rounded; width is two thirds in
		// portrait and 28 percent in landscape, e.g. a 1280x800 landscape screen gives 600 high
		// and 358 wide.
		height = (int) (((double) screen_height * 3 / 4) + 0.5);
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (((double) screen_width / 3) * 2 + 0.5);
		} else {
			width = (int) (((double) screen_width) * 0.28 + 0.5);
		}
		View contentView = getLayoutInflater().inflate(
				R.layout.histroy_layout, null);
		View arrow = contentView.findViewById(R.id.imageViewArrow);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the arrow image's dimensions are decoded, not its pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.icon_arrow,
				opt);
		// Right padding that puts the arrow under the button's centre, e.g. screen 1280, button
		// left 1100 and width 60, arrow 20 wide: 1280 - 1130 - 8 - 10 = 132.
		int arrow_pos = screen_width - (v.getLeft() + (v.getWidth() >> 1)) - POP_MARGIN_RIGHT
				- (opt.outWidth >> 1);
		arrow.setPadding(0, v.getBottom(), arrow_pos, 0);

		// 设置弹窗的显示内容
		popupWindow = new PopupWindow(contentView, width, height, true);
		// 设置能够获得焦点
		popupWindow.setFocusable(true);
		// 设置窗口外可以点击
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.DlgAnimStyle);
		popupWindow.update();
		// 设置窗口的背景
		popupWindow
				.setBackgroundDrawable(new BitmapDrawable(getResources()));

		popupWindow.showAtLocation(this.getWindow().getDecorView(),
				Gravity.TOP, ((screen_width - width) >> 1) - POP_MARGIN_RIGHT,
				0);

		popupWindow.showAsDropDown(v);

		// Clearing the selected state on dismiss undoes the highlight set just below.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				v.setSelected(false);
			}
		});

		v.setSelected(true);

		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		if (miniAdapter == null) {
			miniAdapter = new MiniHistroyAdapter(this);
		}
		listView.setAdapter(miniAdapter);
		// Cached history is shown at once while a fresh copy loads; subList returns a view of the
		// first 20 entries.
		if (historyList != null) {
			if (historyList.size() > 20) {
				historyList = historyList.subList(0, 20);
			}
			miniAdapter.setList(historyList);
		}
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail page for the tapped entry, using the list current at tap time,
				// and closes the popup.
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = new DetailFragment();
				Bundle bdl = new Bundle();
				bdl.putSerializable("DATA_TRANSLATE",
						historyList.get(position));
				fragment.setArguments(bdl);
				ft.replace(R.id.content, fragment);
				ft.addToBackStack(null);
				ft.commit();
				popupWindow.dismiss();
			}
		});

		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// Every branch falls through to re-enable the button, including errors and non-200
				// codes.
				if (obj == null) {
					NetworkErrDialog.showNetworkErrDialog(mContext);
				} else {
					if (obj instanceof MessageCode) {
						MessageCode msg = (MessageCode) obj;
						if (msg.getResponseCode() != 200) {
							LargeToast
									.makeText(mContext, msg.toString(),
											Toast.LENGTH_SHORT).show();
						}
					} else {
						historyList = (List<DataMovieInfo>) obj;
						if (historyList != null) {
							if (historyList.size() > 20) {
								historyList = historyList.subList(0, 20);
							}
							miniAdapter.setList(historyList);
						}
					}
				}
				v.setEnabled(true);
			}

			@Override
			public Object loadData() {
				Object list = null;
				try {
					AbsDataListProvider<DataMovieInfo> listProivider = ListOfImageProvider
							.getInstance().playingProvider;
					// The playing-list provider is set to update before getList is read on the
					// worker thread.
					listProivider.setUpdate(true);
					list = listProivider.getList();
				} catch (ProviderException e) {
					e.printStackTrace();
					list = e.getExceptionObject();
				}
				return list;
			}
		}.start();
	}

	/**
	 * 启动流程
	 */
	private void appStart() {
		// First-run defaults are written before the network load so switch2fragment sees the
		// auto-login preference.
		appFirstStart();
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// Runs whatever the load returned, because switch2fragment reads its state from
				// the providers rather than from obj.
				switch2fragment();
			}

			@Override
			public Object loadData() {
				Object data = null;
				try {
					// The saved portal address must be applied before NetWorkProvider fetches
					// data.
					PortalDeal.setPortalAddr(OptPreferences.getInstance()
							.getString("ipAddress",
									PortalDeal.getPortalAddr()));
					data = NetWorkProvider.getInstance().getData();
				} catch (ProviderException e) {
					e.printStackTrace();
					data = e.getExceptionObject();
				}
				return data;
			}
		}.start();

	}

	private void matchFlyTv() {
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				// Same follow-up as appStart: the tab choice is re-evaluated after the fly TV
				// match attempt.
				switch2fragment();
			}

			@Override
			public Object loadData() {
				return FlyTVProvider.getInstance().matchFlyTv();
			}
		}.start();
	}

	/**
	 * 首次启动应用操作
	 */
	private void appFirstStart() {
		OptPreferences prefrence = OptPreferences.getInstance();
		boolean firstTime = prefrence.getBoolean("first_time_open_app", true);
		// The flag is cleared after setting the defaults, so these two preferences are forced on
		// only once; later user changes are kept.
		if (firstTime) {
			prefrence.setBoolean("CHB_SETTING_AUTO_LOGIN", true);
			prefrence.setBoolean("CHB_SETTING_AUTO_NEXT", true);
			prefrence.setBoolean("first_time_open_app", false);
		}
	}

	/**
	 * 
	 * @Title: logonAuto
	 * @Description:用户自动登录
	 */
	private void logonAuto() {
		final UserOperateProvider userOperProvider = UserOperateProvider
				.getInstance();
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				if (obj == null) {
					NetworkErrDialog.showNetworkErrDialog(mContext);
				} else {
					if (obj instanceof UserBeans) {
						UserBeans beans = (UserBeans) obj;
						// Only a successful login loads the reservation list; results of other
						// types are ignored.
						if (beans.getResponseCode() != 200) {
							LargeToast.makeText(MainFrameActivityNew.this,
									getString(R.string.start_logonauto_defeat),
									Toast.LENGTH_SHORT).show();
						} else {
							getReserveList();
						}
					}
				}
			}

			@Override
			public Object loadData() {
				Object o = null;
				try {
					o = userOperProvider.UserLogin(null, "android_pad");
				} catch (ProviderException e) {
					e.printStackTrace();
					o = e.getExceptionObject();
				}
				return o;
			}
		}.start();
	}

	private void getReserveList() {
		new AbsLoadDataHelp() {

			@Override
			public void loadDataCompleted(Object obj) {
				if (obj != null) {
					try{
						// Hands the reservations to the alarm service; a cast or service failure
						// is printed and the list is not applied.
						ReserveReceiver.getAlarmService().setAlarmList((List<ReserveInfo>) obj);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public Object loadData() {
				return EpgReserveProvider.getInstance().getmReserveList();
			}
		}.start();

	}

	/**
	 * Picks the start tab from two provider states: both -1 shows a non-cancelable exit dialog;
	 * ASG -1 with fly TV 0 locks the UI to the live tab; ASG 0 opens the home tab. Other
	 * combinations change nothing.
	 */
	private void switch2fragment() {
		int isMatchFlyTv = FlyTVProvider.getInstance().isMatchFlyTv();
		int isGetAsg = NetWorkProvider.getInstance().isGetAsg();
		if (isGetAsg == -1 && isMatchFlyTv == -1) {
			ExitDialog exit_dialog = new ExitDialog(this, false, null);
			exit_dialog.setCancelable(false);
			exit_dialog.show();
		}
		if (isGetAsg == -1 && isMatchFlyTv == 0) {
			((RadioButton) findViewById(R.id.radioButton1)).setChecked(true);
			// onClick is called directly because checking the button alone triggers no content
			// change.
			onClick(findViewById(R.id.radioButton1));
			// With no ASG data every other tab is disabled, leaving only the live tab usable.
			findViewById(R.id.radioButton0).setEnabled(false);
			findViewById(R.id.radioButton2).setEnabled(false);
			findViewById(R.id.radioButton3).setEnabled(false);
			findViewById(R.id.radioButton4).setEnabled(false);
			findViewById(R.id.radioButton5).setEnabled(false);
			findViewById(R.id.radioButton6).setEnabled(false);
			findViewById(R.id.radioButton7).setEnabled(false);
			findViewById(R.id.radioButton8).setEnabled(false);
			findViewById(R.id.radioButton9).setEnabled(false);
		} else if (isGetAsg == 0) {
			((RadioButton) findViewById(R.id.radioButton0)).setChecked(true);
			onClick(findViewById(R.id.radioButton0));
			boolean autoFlag = OptPreferences.getInstance().getBoolean(
					"CHB_SETTING_AUTO_LOGIN", true);
			String device_id = OptPreferences.getInstance().getString(
					"device_id", "");
			// Auto login needs both the preference and a stored non-empty device id.
			if (autoFlag && !device_id.equals("")) {
				logonAuto();
			}
		}	
	}

	/**
	 * 查找对应包名的PackageInfo
	 * 
	 * @param packName
	 * @return
	 */
	private PackageInfo getPackageInfo(String packName) {
		// Returns null instead of throwing when the package is not installed, which myThread
		// treats as no update to offer.
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		return info;
	}

	@Override
	protected void onResume() {
		// Locks the screen to landscape either way round on every resume.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// The logged flags are the values before checkapp re-runs, so installs or removals made
		// while away are picked up on each resume.
		MLog.i(Thread.currentThread().getStackTrace(), "isExistLestv:" + isExistLestv + ", isExistTencent:" + isExistTencent);
		checkapp();
		super.onResume();
	}

}
