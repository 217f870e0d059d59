/*
 * Registers and logs in a device account on a server from an account name and password, then tells
 * a listener when either succeeds. autoRegister and sendLogin each wrap one provider call in an
 * AbsLoadDataHelp subclass: loadData makes the call, and loadDataCompleted branches on the
 * returned object and its response code to show a toast, a network error dialog or a chain to the
 * next step. When the server reports that the user is already registered, registration goes on
 * into autoLogin. The class is a single shared instance; its context, listener and the derived
 * userName and passWord are held in fields across calls.
 */
package com.telritec.ott.pad.qrcode;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.operation.TimeInfo;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.log.AvitLog;
import com.telritec.ott.pad.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LoginTools
{
    private static final String TAG = "TvLoginTools";
    public final  Integer       REQUEST_SUCCESS              = 200;                   // 响应成功
    public final  Integer       RESPONSE_SERVER_ERROR        = 500;                   // 服务器错误
    public final  Integer       LOGIN_USER_NOT_FIND          = 34047002;              // 登录用户不存在
    public final  Integer       LOGIN_USER_CHECK_ERROR       = 34047001;              // 登录检查用户账户设置
    public final  Integer       REGISTER_TVN_ERROR           = 34007209;              // 注册TVN账户错误，需提示用户检查TVN配置
    public final  Integer       REGISTER_TVN_PASSWORD_ERROR  = 34118727;              // 注册TVN账户错误，修改密码错误，提示用户重新
    public final  Integer       REGISTER_USER_ALREADY_EXIST  = 34117201;              // 用户已经被注册，执行登录操作
    public final  Integer       REGISTER_USER_OVER_FIVE      = 34117203;              // TVN账户注册次数超过5次


    private OptPreferences      preference;
    private UserOperateProvider userProvider;
    private String userName;
    private String passWord;
    /**
     * Used for toasts, dialogs and string resources; it starts as the application instance until
     * init replaces it.
     */
    private Context             context = AvitApplication.getAppInstance();
    /**
     * Must be set through setCompleteListener before any success path runs, because every success
     * branch calls onComplete on it with no null check.
     */
    private onCompleteListener  mLoginComplete;




    /**
     * Holder-class singleton: the JVM initializes InstanceHolder, and so builds the one
     * LoginTools, only on the first getInstance call, and class initialization makes that creation
     * happen once even with concurrent callers.
     */
    private static class InstanceHolder
    {
        public static LoginTools loginTools = new LoginTools();
    }



    private LoginTools()
    {
        userProvider = UserOperateProvider.getInstance();
        preference = OptPreferences.getInstance();
    }


    public static LoginTools getInstance()
    {
        return InstanceHolder.loginTools;

    }



    /**
     * Replaces the default application context, so later toasts and dialogs are shown on the given
     * context.
     */
    public void init( Context context )
    {
        this.context = context;

    }

    private final String PREFIX = "auto";

    /**
     * Returns false at once in every case; the registration outcome is handled only later, inside
     * loadDataCompleted.
     */
    public boolean autoRegister( final String tvnTem, final String tvnPassTem )
    {
        AvitLog.d( TAG, "Into auto register ..." );
        new AbsLoadDataHelp() {

            @Override
            public void loadDataCompleted( Object obj )
            {
                if( obj == null )
                {
                    AvitLog.e( TAG, "User register failed ! unknown error " );
                    NetworkErrDialog.showNetworkErrDialog( context );
                }
                else if( obj instanceof UserBeans )
                {
                    UserBeans userBean = (UserBeans)obj;
                    AvitLog.d( TAG, "User register resoponse code is : " + userBean.getResponseCode() );
                    // Codes are compared with equals because the constants are Integer objects,
                    // and == on boxed values such as 34117201 would compare references rather than
                    // numbers.
                    if( userBean.getResponseCode().equals( REQUEST_SUCCESS ) )
                    {
                        AvitLog.d( TAG, "Auto registe success !" );
                        LargeToast.makeText( context, R.string.dialog_button_register_successful, Toast.LENGTH_SHORT ).show();
                        mLoginComplete.onComplete();
                    }
                    else if( userBean.getResponseCode().equals( REGISTER_TVN_ERROR ) ||
                            userBean.getResponseCode().equals( REGISTER_TVN_PASSWORD_ERROR ) )
                    {
                        AvitLog.e( TAG, "Register failed,will remain user check her TVN setting .." );
                        LargeToast.makeText( context, R.string.dialog_button_register_failed, Toast.LENGTH_SHORT ).show();
                    }
                    else if( userBean.getResponseCode().equals( REGISTER_USER_ALREADY_EXIST ) )
                    {
                        AvitLog.d( TAG, "User already registe, will auto login .. " );
                        // Rebuilds the login name from the account and the MAC address, hashed as
                        // Md5Tool.stringToMD5 of (getUTF8String(tvnTem) + MAC). The password is
                        // passed to autoLogin exactly as it was given, without getUTF8String.
                        String userN = Md5Tool.getUTF8String( tvnTem );
                        userN = Md5Tool.stringToMD5( userN + getMacAddress() );
                        System.out.println( "============LogonFragment userN=" + userN + "===========" );
                        autoLogin( userN, tvnPassTem );
                    }
                    else if( userBean.getResponseCode().equals( RESPONSE_SERVER_ERROR ) )
                    {
                        AvitLog.d( TAG, "Server error ..." );
                        LargeToast.makeText( context, R.string.dialog_button_register_server_wrong, Toast.LENGTH_SHORT ).show();
                    }
                    else if( userBean.getResponseCode().equals( REGISTER_USER_OVER_FIVE ) )
                    {
                        LargeToast.makeText( context, R.string.dialog_button_register_tntnum_overflow, Toast.LENGTH_SHORT ).show();
                    }
                    else
                    {
                        AvitLog.e( TAG, "User register failed, errir code : " + userBean.getResponseCode() );
                        // Unrecognised codes are shown to the user as the bare number.
                        LargeToast.makeText( context, String.valueOf( userBean.getResponseCode() ), Toast.LENGTH_SHORT ).show();
                    }
                }
                else
                {
                    AvitLog.e( TAG, "User register failed ! unknown error " );
                    NetworkErrDialog.showNetworkErrDialog( context );
                }
            }

            @Override
            public Object loadData()
            {
                UserBeans userBeans = new UserBeans();
                Object result;
                // Both credentials must be non-blank in the isStringEmpty sense; otherwise no
                // request is sent.
                if( !isStringEmpty( tvnTem ) && !isStringEmpty( tvnPassTem ) )
                {
                    String mac = getMacAddress();
                    // A null MAC from getMacAddress is joined as the text "null", so the name
                    // still hashes but does not tie to a real address.
                    userName = tvnTem + mac;
                    userName = Md5Tool.getUTF8String( userName );
                    userName = Md5Tool.stringToMD5( userName );// MD5加密后的用户名
                    // 用户密码
                    passWord = Md5Tool.getUTF8String( tvnPassTem );

                    String sex = "1";// 性别
                    // The nickname is the first six characters of the hashed name, so stringToMD5
                    // must return at least six characters or substring throws
                    // StringIndexOutOfBoundsException.
                    String nickName = userName.substring( 0, 6 );
                    String deviceID = Md5Tool.getUTF8String( tvnTem );
                    String deviceKey = Md5Tool.getUTF8String( tvnPassTem );

                    String securityQuestion = Md5Tool.getUTF8String( context.getString( R.string.encode_name ) );
                    String answer = Md5Tool.getUTF8String( context.getString( R.string.auto_register_user ) );

                    // The same device type string is sent at login in sendLogin, so registration
                    // and login describe the device alike.
                    String deviceType = "android_phone";
                    //封装用户注册信息
                    json_user_register json_input = new json_user_register(userName, passWord, sex, nickName, deviceID, deviceKey, deviceType, mac, securityQuestion, answer);

                    try
                    {
                        userBeans = UserOperateProvider.getInstance().UserRegister( json_input );
                        result = userBeans;
                    }
                    catch( ProviderException e )
                    {
                        e.printStackTrace();
                        // On failure the provider's exception object becomes the result, and
                        // loadDataCompleted routes it by its type.
                        result = e.getExceptionObject();
                    }
                }
                else
                {
                    // A synthetic REGISTER_TVN_ERROR bean makes blank input show the same
                    // check-settings toast as a server-side TVN error, without a network call.
                    userBeans.setResponseCode( REGISTER_TVN_ERROR );
                    result = userBeans;
                }
                return result;
            }
        }.start();
    return false;
    }

    /**
     * Skips the request when the provider already reports a logged-in user and notifies the
     * listener directly.
     */
    public void autoLogin( String username, String password )
    {
        AvitLog.d( TAG, "Into auto login ..." );
        if( userProvider.isLogin() )
        {
            System.out.println("已经登录!");
            mLoginComplete.onComplete();

        }
        else
        {
            sendLogin( username, password );
        }
    }

    @SuppressWarnings( "deprecation" )
    private void sendLogin( final String username, final String password )
    {
        new AbsLoadDataHelp()
        {

            @Override
            public void loadDataCompleted( Object obj )
            {
                if( obj == null )
                {
                    AvitLog.e( TAG, "Login failed ! unknown error .." );
                    NetworkErrDialog.showNetworkErrDialog( context );
                }
                else if( obj instanceof UserBeans )
                {
                    UserBeans userBean = (UserBeans) obj;
                    AvitLog.d( TAG, "Userbean - Login response code is : " + userBean.getResponseCode() );
                    if( userBean.getResponseCode().equals( REQUEST_SUCCESS ) )
                    {
                        AvitLog.d( TAG, "Login successed !" );
                        LargeToast.makeText( context, R.string.dialog_button_login_successful, Toast.LENGTH_SHORT ).show();
                        mLoginComplete.onComplete();

                    }
                    else if( userBean.getResponseCode().equals( LOGIN_USER_CHECK_ERROR ) )
                    {
                        AvitLog.e( TAG, "Login error, will remain user to check her tvn setting .. " );
                        LargeToast.makeText( context, "登录失败,请检查TVN账户设置！", Toast.LENGTH_SHORT ).show();
                    }
                    else if( userBean.getResponseCode().equals( LOGIN_USER_NOT_FIND ) )
                    {
                        AvitLog.d( TAG, "The user not found, will send register request ..." );
                        // No registration request is sent here; the user only sees the not-found
                        // toast.
                        LargeToast.makeText( context, "登录失败,登录用户不存在!", Toast.LENGTH_SHORT ).show();
                    }
                    else if( userBean.getResponseCode().equals( RESPONSE_SERVER_ERROR ) )
                    {
                        AvitLog.d( TAG, "Server error ..." );
                        LargeToast.makeText( context, "服务器错误，稍后请重试！", Toast.LENGTH_SHORT ).show();
                    }
                    else
                    {
                        // Any other code is only logged, with the bean's exception code, and shows
                        // nothing to the user.
                        AvitLog.e( TAG, "Login failed ! erro code is : "+userBean.getExceptionCode() );
                    }
                }
                else if( obj instanceof TimeInfo )
                {
                    TimeInfo timeInfo = (TimeInfo) obj;
                    AvitLog.d( TAG, "TimeInfo - Login response code is : " + timeInfo.getResponseCode() );

                }
                else
                {
                    AvitLog.e( TAG, "Login failed ! unknown error .. " );
                }

            }

            @Override
            public Object loadData()
            {
                Object obj;

                try
                {
                    // Blank name or password yields a LOGIN_USER_CHECK_ERROR bean, which produces
                    // the check-account toast without contacting the server.
                    if( !isStringEmpty( username ) && !isStringEmpty( password ) )
                    {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserName( username );
                        userInfo.setPassword( password );

                        obj = userProvider.UserLogin_qr(userInfo, "android_phone" );
                    }
                    else
                    {
                        UserBeans userBean = new UserBeans();
                        obj = userBean;
                        userBean.setResponseCode( LOGIN_USER_CHECK_ERROR );
                    }
                }
                catch( ProviderException e )
                {
                    e.printStackTrace();
                    obj = e.getExceptionObject();
                }
                return obj;
            }
        }.start();

    }

    public boolean isLogin(){
        return userProvider.isLogin();
    }

    /**
     * Returns null when the Wi-Fi service or its connection info is unavailable; callers hash or
     * send that null as it is.
     */
    private String getMacAddress()
    {
        WifiManager wifi = (WifiManager) AvitApplication.getAppInstance()
                .getSystemService( Context.WIFI_SERVICE );
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * Runs a command and returns the first output line containing the filter,
     * or null if no line contains it.
     */
    private String callCmd( String cmd, String filter )
    {
        // Stays as the empty string if exec or reading throws, so the caller gets "" on error and
        // null only when the stream ends with no matching line.
        String result = "";
        String line = "";
        try
        {
            Process proc = Runtime.getRuntime().exec( cmd );
            InputStreamReader is = new InputStreamReader( proc.getInputStream() );
            BufferedReader br = new BufferedReader( is );

            // Reads line by line until a line contains the filter or readLine returns null at end
            // of output; result then holds that line or null.
            do
            {
                line = br.readLine();
            }
            while( line != null && line.contains( filter ) == false );
            result = line;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null, the empty string and whitespace-only strings all count as empty, because trim reduces
     * whitespace to "".
     */
    private boolean isStringEmpty( String str )
    {
        if( str == null || "".equals( str ) || "".equals( str.trim() ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier listener; only one listener is held, and each success in registration
     * or login calls it.
     */
    public void setCompleteListener(onCompleteListener cl){
        this.mLoginComplete = cl;
    }
    public interface onCompleteListener{
        void onComplete();
    }

}
