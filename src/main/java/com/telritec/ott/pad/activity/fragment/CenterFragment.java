/*
 * Personal-center screen: a row of tab radio buttons picks which sub-fragment fills a container,
 * using the child fragment manager. When the user is not logged in, every tab except settings
 * hides the container and shows a login reminder instead. The last storeup or playing-record tab
 * choice is saved as an index in UserOperateProvider (1 or 3) and restored when the activity is
 * created. Login comes either from a dialog or from a QR scan result passed to LoginTools. Both
 * the dialog's cancel callback and LoginTools' completion callback reset the view to the user-info
 * tab. Lifecycle order matters: onCreate sets the manager and onCreateView finds the reminder and
 * container, both before onActivityCreated uses them.
 */
package com.telritec.ott.pad.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.LoginDialogIOS;
import com.telritec.ott.pad.personalcenter.fragment.MessageCenterFragment;
import com.telritec.ott.pad.personalcenter.fragment.SettingFragment;
import com.telritec.ott.pad.personalcenter.fragment.UserCenterFragment;
import com.telritec.ott.pad.personalcenter.fragment.UserOrderingFragment;
import com.telritec.ott.pad.personalcenter.fragment.UserPlayingRecordFragment;
import com.telritec.ott.pad.personalcenter.fragment.UserStoreupFragment;
import com.telritec.ott.pad.personalcenter.fragment.UserSubscribeFragment;
import com.telritec.ott.pad.qrcode.LoginTools;

public class CenterFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, LoginTools.onCompleteListener{
    
    /**
     * Child fragment manager, assigned in onCreate; every sub-screen transaction goes through it.
     */
    private FragmentManager fm;
    /**
     * Table from tab radio id to sub-fragment class, filled in onActivityCreated with an initial
     * capacity of ten.
     */
    private SparseArray<Class<?>> array;
    /**
     * Passed to the login dialog; on cancel it shows the user-info sub-screen (only if logged in)
     * and checks that tab. Exceptions, such as a null activity after detaching, are printed rather
     * than thrown.
     */
    private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
            try {
                setFrameVIsible(0);
                ((RadioButton)getActivity().findViewById(R.id.rbtn_userinfo)).setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private static final int SCANNING_REQUEST_CODE = 289;
	/**
	 * While true, scan results are parsed in onActivityResult and the login button does not open
	 * the dialog.
	 */
	private boolean isQrCodeLogin = false;
	/**
	 * Sub-fragment currently placed in the container; it is detached on the next tab switch and
	 * removed on back.
	 */
	private Fragment curFragment = null;
	private LinearLayout loginReminder = null;
	private FrameLayout subScreenFrame = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A child manager keeps the sub-screens nested inside this fragment's own lifecycle.
        fm = getChildFragmentManager();
    }
    
    /**
     * 接收二维码扫描结果并登录
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Outside QR login mode every result is ignored, whatever its request or result code.
    	if(isQrCodeLogin){
    		if(data == null){
    			LargeToast.makeText(getActivity(), getString(R.string.qcode_empty), Toast.LENGTH_SHORT).show();
    		}else{
    			String tvnNum;
    			String tvnPsd;
    			try {
    				String qrstr = data.getStringExtra("result");
    				System.out.println("qcode: " + qrstr);
    				// For "tvn:123:pwd:abc" the account starts at index 0 + 4 = 4 and ends before
    				// ":pwd" at 7, giving "123". The password starts at 8 + 4 = 12, giving "abc".
    				tvnNum = qrstr.substring(qrstr.indexOf("tvn:") + 4, qrstr.indexOf(":pwd"));
    				tvnPsd = qrstr.substring(qrstr.indexOf("pwd:") + 4);
    			} catch (Exception e) {
    				LargeToast.makeText(getActivity(),getString(R.string.inexistence_tvn_info), Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// The listener is registered before autoRegister so that onComplete can refresh
    			// the screen when registration finishes.
    			LoginTools.getInstance().setCompleteListener(this);
    			LoginTools.getInstance().autoRegister(tvnNum, tvnPsd);
    		}
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button btn = (Button) getActivity().findViewById(R.id.btn_personal_click_login);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isQrCodeLogin){
					return;
				}
				LoginDialogIOS dialog = new LoginDialogIOS(getActivity(),true,listener);
				dialog.show();
			}
		});
		
		ImageView iv_back = (ImageView) getActivity().findViewById(R.id.iv_user_center_title_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The current sub-screen is removed before leaving so it is not kept in the child
			    // manager.
			    if(curFragment != null){
			        FragmentTransaction ft = fm.beginTransaction();
			        ft.remove(curFragment);
			        ft.commit();
			    }
				onBackPress();
			}
		});	
        
        TextView tv = (TextView) getActivity().findViewById(R.id.tv_personal_title);
        tv.setText(R.string.user_center_title);
        
        // The saved tab index is applied to the container first. The radio check below only
        // updates the tab's look, because setChecked does not invoke the click listener.
        int index = UserOperateProvider.getInstance().getIndex();
        setFrameVIsible(index);

        array = new SparseArray<Class<?>>(10);
        array.append(R.id.rbtn_storeup, UserStoreupFragment.class);
        array.append(R.id.rbtn_ordering, UserOrderingFragment.class);
		array.append(R.id.rbtn_playing_record, UserPlayingRecordFragment.class);
		array.append(R.id.rbtn_setting, SettingFragment.class);
		array.append(R.id.rbtn_userinfo, UserCenterFragment.class);
		array.append(R.id.rbtn_subscribe,UserSubscribeFragment.class);
		array.append(R.id.rbtn_messages,MessageCenterFragment.class);
        ((RadioButton)getActivity().findViewById(R.id.rbtn_storeup)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_ordering)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_playing_record)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_setting)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_userinfo)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_subscribe)).setOnClickListener(this);
		((RadioButton)getActivity().findViewById(R.id.rbtn_messages)).setOnClickListener(this);
		if(index == 1){
            ((RadioButton)getActivity().findViewById(R.id.rbtn_storeup)).setChecked(true);
        }else if(index == 3){
            ((RadioButton)getActivity().findViewById(R.id.rbtn_playing_record)).setChecked(true);
        }else{
            ((RadioButton)getActivity().findViewById(R.id.rbtn_userinfo)).setChecked(true);
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        loginReminder = (LinearLayout) v.findViewById(R.id.user_center_unlogin_remind);
        subScreenFrame = (FrameLayout) v.findViewById(R.id.personal_center_container);
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Fragment fragment = null;
        // Only the storeup and playing-record tabs update the saved index. Other tabs leave it as
        // it was, so the next restore may show an earlier tab.
        if(UserOperateProvider.getInstance().isLogin()){
        	loginReminder.setVisibility(View.GONE);
    		subScreenFrame.setVisibility(View.VISIBLE);
        	switch (id) {
    		case R.id.rbtn_storeup:
    		    UserOperateProvider.getInstance().setIndex(1);
    			fragment = new UserStoreupFragment();
    			break;
    			/** 订购 */
    		case R.id.rbtn_subscribe:
    			fragment = new UserSubscribeFragment();
    			break;

    		case R.id.rbtn_playing_record:
    		    UserOperateProvider.getInstance().setIndex(3);
    			fragment = newPlayingRecordFragment();
    			break;
    		case R.id.rbtn_userinfo:
    			fragment = new UserCenterFragment();
    			break;
    		case R.id.rbtn_ordering:
    			fragment = new UserOrderingFragment();
    			break;
    			/** 消息中心 */
    		case R.id.rbtn_messages:
    			fragment = newMessageFragment();
    			break;
    		default:
    			break;
    		}
        }else{
        	// Logged-out taps on any tab but settings only swap in the reminder. No transaction
        	// runs, and curFragment stays unchanged.
        	if(id != R.id.rbtn_setting){
        		fragment = null;
        		loginReminder.setVisibility(View.VISIBLE);
        		subScreenFrame.setVisibility(View.GONE);
        	}
        }
		// Settings opens whether or not the user is logged in and always hides the reminder.
		if(id == R.id.rbtn_setting){
    		fragment = new SettingFragment();
    		loginReminder.setVisibility(View.GONE);
    		subScreenFrame.setVisibility(View.VISIBLE);
    	}
        if(fragment != null){
            FragmentTransaction ft = fm.beginTransaction();
            // Each sub-screen is tagged with its simple class name, e.g. "SettingFragment".
            ft.replace(R.id.personal_center_container, fragment, fragment.getClass().getSimpleName());
            if(curFragment != null){
                ft.detach(curFragment);
            }
            curFragment = fragment;
            ft.commit();
        }
    }
    
    /** The layout with the tabs, the login reminder and the sub-screen container. */
    protected int getLayoutId() {
        return R.layout.personal_center_layout;
    }

    /**
     * Overridable factory used both by tab clicks and by the restore in setFrameVIsible, so one
     * override changes both paths.
     */
    protected Fragment newPlayingRecordFragment() {
        return new UserPlayingRecordFragment();
    }

    protected Fragment newMessageFragment() {
        return new MessageCenterFragment();
    }

    /**
     * Does nothing when logged out, leaving visibility as it is. Index 1 shows storeup, 3 shows
     * playing record, and any other value (the callbacks pass 0) shows user info.
     */
    private void setFrameVIsible(int index){
        if(UserOperateProvider.getInstance().isLogin()){
        	loginReminder.setVisibility(View.GONE);
    		subScreenFrame.setVisibility(View.VISIBLE);
    		FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = null;
            
            if(index == 1){
                fragment = new UserStoreupFragment();
            }else if(index == 3){
                fragment = newPlayingRecordFragment();
            }else{
                fragment = new UserCenterFragment();
            }
            curFragment = fragment;
            // Unlike onClick, this replace adds no tag and does not detach the previous
            // curFragment.
            ft.replace(R.id.personal_center_container, fragment);
            ft.commit();
        }
    }

	/**
	 * Called by LoginTools after a QR-driven registration finishes; it applies the same reset as
	 * the cancel listener.
	 */
	@Override
	public void onComplete() {
		try {
			setFrameVIsible(0);
			((RadioButton)getActivity().findViewById(R.id.rbtn_userinfo)).setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
