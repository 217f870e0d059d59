/*
 * Manages the app's single signed-in user session against the portal: registration,
 * timestamp-based login, logout, and profile and password changes. Each operation builds a portal
 * request object, sends it through PortalDeal.getDataObject, and checks the returned bean's
 * response code, throwing ProviderException on failure. Credentials (user_name, user_password,
 * device_id, device_type) persist in OptPreferences; that is how registration hands off to
 * automatic login and how a later login can run with no UserInfo. The cached userInformation set
 * on login is the session state: getUserCode and isLogin read it, and profile and password changes
 * dereference it, so they need a logged-in user.
 */
package com.telritec.ott.data.provider.personalcenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.utils.MLog;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.bean.operation.TimeInfo;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_auth_prod;
import com.telritec.ott.data.portal.req.json_get_logon_time;
import com.telritec.ott.data.portal.req.json_logout;
import com.telritec.ott.data.portal.req.json_user_logon;
import com.telritec.ott.data.portal.req.json_user_modify_password;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.portal.req.json_user_reset_password;
import com.telritec.ott.data.portal.req.json_user_update;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.log.AvitLog;

import java.util.UUID;

public class UserOperateProvider {
	/**
	 * Lazily created singleton; getInstance is synchronized so concurrent first calls create only
	 * one instance.
	 */
	private static UserOperateProvider INSTANCE;
	private Context mContext;
	/**
	 * Set on login and cleared on logout; isLogin does not read it and relies on userInformation
	 * instead.
	 */
	private boolean loginState = false;
	private UserInfo userInformation;
	/**
	 * One-shot value: getIndex returns it and resets it to 0.
	 */
	private int index = 0;

	public UserInfo getUserInformation() {
		return userInformation;
	}

	private UserOperateProvider() {
		mContext = AvitApplication.getAppInstance();

	}

	public synchronized static UserOperateProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserOperateProvider();
		}
		return INSTANCE;
	}

	/**
	 * Codes 200 and 34117201 both count as success. The request's user name and password and the
	 * returned device ID are written to preferences before calling UserLogin(null, ...), which
	 * reads those same keys back, so this order is required. Any other outcome throws with the
	 * bean, which may be null.
	 */
	public UserBeans UserRegister(json_user_register json_userRegister)
			throws ProviderException {

		OptPreferences pre = OptPreferences.getInstance();
		UserBeans user = PortalDeal.getDataObject(json_userRegister,
				UserBeans.class);

		// 注册成功或用户已存在时，保存注册信息并自动登录
		if (user != null
				&& (user.getResponseCode() == 200 || user.getResponseCode() == 34117201)) {
			String deviceID = user.getDeviceId();

			pre.setString("device_id", deviceID);
			pre.setString("user_name",
					json_userRegister.getUser_name());

			pre.setString("user_password",
					json_userRegister.getPassword());
			MLog.i(Thread.currentThread().getStackTrace(),
					"LogonFragment deviceID: " + deviceID);
			MLog.i(Thread.currentThread().getStackTrace(),
					"LogonFragment username: "
							+ json_userRegister.getUser_name());

			Log.d("UserOperatePorvider", "注册成功，进行登录");
			// 注册成功后，进行自动登录
			return UserLogin(null, json_userRegister.getDevice_type());
		} else {
			Log.d("UserOperatePorvider", "注册失败");
			throw new ProviderException(user);
		}
	}

	/**
	 * Returns null instead of throwing when tvn_code or tvn_pwd is missing from preferences. The
	 * stored UUID becomes the user name, with a fixed fallback when it is empty. The password is
	 * the stored tvn password as is. A non-empty device_type is saved for later calls; an empty
	 * one is replaced by the saved value.
	 */
	public UserBeans UserRegisterAuto(String device_type)
			throws ProviderException {
		OptPreferences pre = OptPreferences.getInstance();
		String tvnNo = pre.getString("tvn_code", "");
		String tvnPwdMD5 = pre.getString("tvn_pwd", "");

		Log.d("UserOperatePorvider", "tvnNo:" + tvnNo);

		if (TextUtils.isEmpty(tvnPwdMD5) || TextUtils.isEmpty(tvnNo)) {
			AvitLog.e(
					"UserRegisterAuto",
					"ERROR : please set \n com.telritec.ott.common.constant.AvitConstant.INTEGRATE_TVN_NO, \n"
							+ "com.telritec.ott.common.constant.AvitConstant.INTEGRATE_TVN_PWD");
			return null;
		}

		String password = tvnPwdMD5;
		String userName = pre.getString("UUID", "");
		if (TextUtils.isEmpty(userName)) {
			userName = "INVALID-DEVICE-ID-FFFFFFFF0000FFFF";
		}
		if (!TextUtils.isEmpty(device_type)) {
			AvitLog.d("UserRegisterAuto", "deviceType不为空，" + device_type);
			pre.setString("device_type", device_type);
		} else {
			device_type = pre.getString("device_type", "");
			AvitLog.d("UserRegisterAuto", "deviceType为空，" + device_type);
		}

		String sex = "1";
		String nick_name = Build.PRODUCT + "#" + Build.MODEL;
		String security_question = "Hello world?";
		// an answer of this device's own, so that no one else can reset the account
		String security_answer = UUID.randomUUID().toString();
		String mac = getMACAddress();

		// A full colon-separated MAC is 17 characters, so null or anything shorter is replaced by
		// the all-FF placeholder.
		if (mac == null || mac.length() < 17) {
			mac = "FF:FF:FF:FF:FF:FF";
		}

		AvitLog.d("UserRegisterAuto", userName);
		AvitLog.d("UserRegisterAuto", nick_name);
		AvitLog.d("UserRegisterAuto", mac);
		AvitLog.d("UserRegisterAuto", device_type);

		json_user_register input = new json_user_register(userName, password,
				sex, nick_name, tvnNo, tvnPwdMD5, device_type, mac,
				security_question, security_answer);

		return UserRegister(input);
	}

	/**
	 * Two steps: fetch a timestamp for the user name, then send MD5(timestamp + password). With a
	 * UserInfo, the password is hashed once and written back into the caller's object, and that
	 * single hash is what gets saved on success. Example: password "abc" and timestamp "T" send
	 * MD5("T" + MD5("abc")). With null, the saved password is used as already hashed.
	 */
	public UserBeans UserLogin(UserInfo userInfo, String device_type)
			throws ProviderException {

		String userName, password;
		OptPreferences pre = OptPreferences.getInstance();

		// 存在userInfo为null的情况，是为了 在UserRegister中不用修改UserInfo格式而已，达到统一
		if (userInfo != null) {
			userName = userInfo.getUserName();
			password = Md5Tool.stringToMD5(userInfo.getPassword());
			userInfo.setPassword(password);
		} else {

			password = pre.getString("user_password", "");
			userName = pre.getString("user_name", "");
			Log.d("UserOperatePorvider", "开始自动登录 " + userName);
			userInfo = new UserInfo();
			userInfo.setPassword(password);
			// An empty saved password, as after UserLogout, also blanks the user name, so the
			// timestamp and login requests go out with an empty name.
			if (password.length() == 0) {
				userName = "";
			}
			userInfo.setUserName(userName);

		}
		// timestamp
		String time_stamp = null;
		json_get_logon_time json_timeStamp = new json_get_logon_time(userName);
		TimeInfo timeInfo = PortalDeal.getDataObject(
				json_timeStamp, TimeInfo.class);
		if (timeInfo != null && timeInfo.getTime() != null
				&& !"".equals(timeInfo.getTime())) {
			// 登陆
			time_stamp = timeInfo.getTime();
			// 请求设备ID
			String device_Id = pre.getString("device_id", "");
			// An empty saved device ID is passed as null rather than as an empty string.
			if (device_Id.length() == 0) {
				device_Id = null;
			}
			// 获取时间戳后，对密码加密
			password = Md5Tool.stringToMD5(time_stamp + password);

			// 构造请求
			json_user_logon json_input = new json_user_logon(userName, password,
					device_Id, device_type, null);

			Log.d("UserOperatePorvider", "devicetype是" + device_type);

			// The empty branch keeps a caller-supplied type; only an empty one is replaced from
			// preferences.
			if (!TextUtils.isEmpty(device_type)) {

			} else {
				device_type = pre.getString("device_type", "");
				Log.d("UserOperatePorvider", "devicetype是" + device_type);
			}
			json_input.setDevice_type(device_type);

			String mac = getMACAddress();

			if (mac == null || mac.length() < 17) {
				mac = "FF:FF:FF:FF:FF:FF";
			}
			json_input.setMac(mac);

			StringBuffer strBuf = new StringBuffer("json_user_logon\n");
			strBuf.append("user_name : ").append(userName).append("\n");
			strBuf.append("device_id : ")
					.append(device_Id != null ? device_Id : "null")
					.append("\n");
			strBuf.append("device_type : ").append(device_type).append("\n");
			strBuf.append("mac : ").append(mac).append("\n");

			Log.d("UserOperateProvider", strBuf.toString());
			// 登陆成功后，获取设备ID，存放在preference中， 以及userCode
			UserBeans user = PortalDeal.getDataObject(json_input,
					UserBeans.class);

			// Codes 0 and 200 count as success. A device ID is saved only if none is stored yet,
			// so the first one kept is never overwritten here.
			if (user != null
					&& (user.getResponseCode() == 0 || user.getResponseCode() == 200)) {
				// 保存到preference中
				pre.setString("user_password",
						userInfo.getPassword());
				pre.setString("user_name", userInfo.getUserName());
				if ("".equals(pre.getString("device_id", ""))) {
					pre.setString("device_id", user.getDeviceId());
				}
				Log.d("UserOperatePorvider", "登录成功");
				loginState = true;
				userInformation = user.getUserInfo();

				try {
					// Failures loading the reservation list are swallowed so they cannot turn a
					// successful login into an error.
					EpgReserveProvider.getInstance().getReserveList(true); // 登录成功后初始化预约列表
				} catch (Exception e) {
				}
				return user;
			} else {
				Log.d("UserOperateProvider", "登录失败");
				// 服务器返回的登录错误
				throw new ProviderException(user);
			}

		} else {
			// No usable timestamp: the exception carries a bean copying the time response's code
			// and message, or null when there was no response at all.
			Log.d("UserOperateProvider", "获取时间戳失败");
			UserBeans bean = new UserBeans();
			if (timeInfo != null) {
				bean.setResponseCode(timeInfo.getResponseCode());
				bean.setMessage(timeInfo.getMessage());
			}
			// 服务器返回的获取时间戳错误
			throw new ProviderException(timeInfo == null ? null : bean);

		}
	}

	/**
	 * Same flow as UserLogin, with two differences: the given password is salted with the
	 * timestamp without being hashed first, and an empty device_type is sent as is rather than
	 * filled from preferences.
	 */
	public UserBeans UserLogin_qr(UserInfo userInfo, String device_type) throws ProviderException {
		String userName = null;
		String password = null;
		OptPreferences pre = OptPreferences.getInstance();

		System.out.println("LogonFragment UserLogin");

		// 存在userInfo为null的情况，是为了 在UserRegister中不用修改UserInfo格式而已，达到统一
		if (userInfo != null) {
			userName = userInfo.getUserName();
			password = userInfo.getPassword();
		} else {
			password = pre.getString("user_password", "");
			userName = pre.getString("user_name", "");
			userInfo = new UserInfo();
			userInfo.setPassword(password);
			if (password.length() == 0) {
				userName = "";
			}
			userInfo.setUserName(userName);
		}
		
		// timestamp
		String time_stamp = null;
		json_get_logon_time json_timeStamp = new json_get_logon_time(userName);
		TimeInfo timeInfo = PortalDeal.getDataObject(
				json_timeStamp, TimeInfo.class);
		if (timeInfo != null && timeInfo.getTime() != null
				&& !"".equals(timeInfo.getTime())) {
			// 登陆
			time_stamp = timeInfo.getTime();
			// 请求设备ID
			String device_Id = pre.getString("device_id", "");
			if (device_Id.length() == 0) {
				device_Id = null;
			}
			// 获取时间戳后，对密码加密
			password = Md5Tool.stringToMD5(time_stamp + password);

			// 构造请求
			json_user_logon json_input = new json_user_logon(userName, password,
					device_Id, device_type, null);
			json_input.setDevice_type(device_type);
			
			String mac = getMACAddress();
			if (mac == null || mac.length() < 17)
				mac = "FF:FF:FF:FF:FF:FF";

			json_input.setMac(mac);
			
			StringBuffer strBuf = new StringBuffer("json_user_logon\n");
			strBuf.append("user_name : ").append(userName).append("\n");
			strBuf.append("device_id : ")
					.append(device_Id != null ? device_Id : "null")
					.append("\n");
			strBuf.append("device_type : ").append(device_type).append("\n");
			strBuf.append("mac : ").append(mac).append("\n");

			AvitLog.d("UserOperateProvider", strBuf);
			// 登陆成功后，获取设备ID，存放在preference中， 以及userCode
			UserBeans user = PortalDeal.getDataObject(json_input,
					UserBeans.class);
			if (user != null && (user.getResponseCode() == 0 || user.getResponseCode() == 200)) {
				// 保存到preference中
				pre.setString("user_password",
						userInfo.getPassword());
				pre.setString("user_name", userInfo.getUserName());
				if ("".equals(pre.getString("device_id", ""))) {
					pre.setString("device_id", user.getDeviceId());
				}
				loginState = true;
				userInformation = user.getUserInfo();

				try {
					EpgReserveProvider.getInstance().getReserveList(true); // 登录成功后初始化预约列表
				} catch (Exception e) {
				}

				return user;
			} else { // 其他情况的返回，都有异常提示
				System.out.println("LogonFragment Logon fail!!!!");
				throw new ProviderException(user);
			}
		} else {
			UserBeans bean = new UserBeans();
			if (timeInfo != null) {
				bean.setResponseCode(timeInfo.getResponseCode());
				bean.setMessage(timeInfo.getMessage());
			}
			System.out.println("LogonFragment time fail!!!!");
			throw new ProviderException(timeInfo == null ? null : bean);
		}
	}

	/**
	 * Returns null when there is no WifiManager or no connection info; callers substitute the
	 * placeholder MAC.
	 */
	private String getMACAddress() {

		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * The logout request uses the current user code, which is null if no one is logged in.
	 */
	public boolean UserLogout() throws ProviderException {
		String userCode = this.getUserCode();
		json_logout json_input = new json_logout(userCode);
		OperationBeans operation = PortalDeal.getDataObject(
				json_input, OperationBeans.class);

		if (operation != null && operation.getResponseCode() != 200) {
			loginState = false;
			userInformation = null;
			try {
				EpgReserveProvider.getInstance().setmReserveList(null); // 当前用户退出登录后清空预约列表
			} catch (Exception e) {
			}
		}

		// Runs whatever the server answered, so local logout always happens and the method always
		// returns true. Only the password is wiped; user_name and device_id stay in preferences.
		OptPreferences pre = OptPreferences.getInstance();
		pre.setString("user_password", "");
		loginState = false;
		userInformation = null;
		try {
			EpgReserveProvider.getInstance().setmReserveList(null); // 当前用户退出登录后清空预约列表
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Email and nick name are sent only when non-empty, but the logo is sent whenever it is
	 * non-null, even if empty. On code 200 the cached userInformation gets only the non-empty
	 * values. The caller's userInfo is returned, not the cached one.
	 */
	public UserInfo ModifyUserInfo(UserInfo userInfo) throws ProviderException {
		String userCode = this.getUserCode();
		json_user_update json_input = new json_user_update(userCode);

		// email
		if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
			json_input.setEmail(userInfo.getEmail());
		}
		// nick_name
		if (userInfo.getNickName() != null
				&& userInfo.getNickName().length() > 0) {
			json_input.setNick_name(userInfo.getNickName());
		}
		// logo
		if (userInfo.getLogoUrl() != null) {
			json_input.setLogo(userInfo.getLogoUrl());
		}
		OperationBeans operation = PortalDeal.getDataObject(
				json_input, OperationBeans.class);

		if (operation == null || operation.getResponseCode() != 200) {
			// 修改失败
			throw new ProviderException(operation);

		} else {
			// 可以在UserInformation中修改，不用再次向服务器请求数据
			if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
				userInformation.setEmail(userInfo.getEmail());
			}
			// nick_name
			if (userInfo.getNickName() != null
					&& userInfo.getNickName().length() > 0) {
				userInformation.setNickName(userInfo.getNickName());
			}
			// logo
			if (userInfo.getLogoUrl() != null
					&& userInfo.getLogoUrl().length() > 0) {
				userInformation.setLogoUrl(userInfo.getLogoUrl());
			}
			return userInfo;
		}

	}

	/**
	 * Sends a UserInfo whose only set field is the logo, so ModifyUserInfo changes nothing else.
	 */
	public UserInfo UserModifyHeadImage(String headlogoURL)
			throws ProviderException {
		UserInfo user = new UserInfo();
		user.setLogoUrl(headlogoURL); // 修改头像
		return ModifyUserInfo(user);
	}

	/**
	 * Both passwords are sent as MD5. On success the MD5 of the new one is saved, which is the
	 * form UserLogin(null, ...) expects to find in preferences.
	 */
	public boolean ModifyUserPassWord(String oldPassword, String newPassword)
			throws ProviderException {

		OptPreferences pre = OptPreferences.getInstance();

		String userCode = userInformation.getUserCode();
		String userName = pre.getString("user_name", "");
		String md5NewPassword = Md5Tool.stringToMD5(newPassword);
		String md5OldPassword = Md5Tool.stringToMD5(oldPassword);

		json_user_modify_password json_input = new json_user_modify_password(
				userCode, userName, md5OldPassword, md5NewPassword);
		OperationBeans operation = PortalDeal.getDataObject(
				json_input, OperationBeans.class);

		if (operation == null || operation.getResponseCode() != 200) {
			throw new ProviderException(operation);
		} else {
			// 如果修改成功，则在preference中更新新密码
			pre.setString("user_password", md5NewPassword);
			return true;
		}
	}

	/**
	 * Success is judged by the presence of an initial password, not by the response code. Its MD5
	 * is saved so the next login with no UserInfo uses it.
	 */
	public UserBeans ResetPassword(String userName, String security_question,
			String security_answer) throws ProviderException {
		json_user_reset_password json_input = new json_user_reset_password(
				userName, security_question, security_answer);
		UserBeans user = PortalDeal.getDataObject(json_input,
				UserBeans.class);

		if (user == null || user.getInitPassword() == null) { // 服务器端错误
			throw new ProviderException(user);
		} else {
			String initPassword = user.getInitPassword();
			// 将默认新密码生成MD5，保存到preference
			initPassword = Md5Tool.stringToMD5(initPassword);
			// 存到preference中
			OptPreferences pre = OptPreferences.getInstance();
			pre.setString("user_password", initPassword);
		}
		return user;
	}

	public String getUserCode() {
		return userInformation != null ? userInformation.getUserCode() : null;
	}
	
	/**
	 * Returns the response's subscription flag; only a missing response throws, and the exception
	 * then carries null.
	 */
	public int getChannelAuthority(String user_code, String channel_code, String po_id, int channle_type) throws ProviderException{
		json_auth_prod inf	= new json_auth_prod(user_code, po_id, channel_code);
		inf.setChannel_type(channle_type);
		OperationBeans beans	= PortalDeal.getDataObject(inf, OperationBeans.class);
		if (beans == null) {
			throw new ProviderException(beans);
		}
		return beans.getSubFlag();
	}

	public boolean isLogin() {
		return getUserCode() != null;
	}

	/**
	 * Read-and-reset: after setIndex(3), the first call returns 3 and the next returns 0.
	 */
	public int getIndex() {
		int index = this.index;
		this.index = 0;
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
