package com.telritec.ott.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;

import org.junit.Test;

public class UserOperateProviderTest extends PortalTestBase {
    private final UserOperateProvider provider = UserOperateProvider.getInstance();

    private static UserInfo typed(String name, String password) {
        UserInfo info = new UserInfo();
        info.setUserName(name);
        info.setPassword(password);
        return info;
    }

    private static int code(Object reply) {
        return ((MessageCode) reply).getResponseCode();
    }

    @Test
    public void registeringLogsTheUserIn() throws Exception {
        UserBeans user = register("alice");
        assertEquals(200, (int) user.getResponseCode());
        assertTrue(provider.isLogin());
        assertEquals("alice", provider.getUserInformation().getUserName());
        assertEquals("2", provider.getUserInformation().getGender());
        OptPreferences pref = OptPreferences.getInstance();
        assertEquals("alice", pref.getString("user_name", ""));
        assertEquals(Md5Tool.stringToMD5(PASSWORD), pref.getString("user_password", ""));
        assertEquals(user.getDeviceId(), pref.getString("device_id", ""));
        assertNotNull(EpgReserveProvider.getInstance().getmReserveList());
    }

    @Test
    public void loginChecksThePasswordHashedWithTheTimeStamp() throws Exception {
        String name = newUser();
        assertTrue(provider.UserLogout());
        assertFalse(provider.isLogin());
        assertEquals("", OptPreferences.getInstance().getString("user_password", "x"));
        assertNull(EpgReserveProvider.getInstance().getmReserveList());

        Object wrong = failure(() -> provider.UserLogin(typed(name, "secret2"), "android_pad"));
        assertEquals(34047001, code(wrong));
        assertFalse(provider.isLogin());

        assertEquals(200, (int) provider.UserLogin(typed(name, PASSWORD), "android_pad").getResponseCode());
        assertTrue(provider.isLogin());
        provider.UserLogout();
        // auto-login from the saved settings
        OptPreferences.getInstance().setString("user_password", Md5Tool.stringToMD5(PASSWORD));
        assertEquals(200, (int) provider.UserLogin(null, "android_pad").getResponseCode());
    }

    @Test
    public void unknownUserFailsAtTheTimeStampWithAUserBeans() throws Exception {
        Object reply = failure(() -> provider.UserLogin(typed("nobody", PASSWORD), "android_pad"));
        assertTrue(reply instanceof UserBeans);
        assertEquals(34047002, code(reply));
    }

    @Test
    public void registeringAnExistingNameLogsInWithThePasswordGiven() throws Exception {
        String name = newUser();
        provider.UserLogout();
        assertEquals(200, (int) register(name).getResponseCode());
        assertTrue(provider.isLogin());
        provider.UserLogout();
        Object reply = failure(() -> provider.UserRegister(new json_user_register(name, Md5Tool.stringToMD5("other99"),
                "1", "n", "t", "p", "android_pad", "m", "q", "a")));
        assertEquals(34047001, code(reply));
        assertFalse(provider.isLogin());
    }

    @Test
    public void profileChangesAreKept() throws Exception {
        String name = newUser();
        UserInfo change = new UserInfo();
        change.setEmail("new@mail.cn");
        change.setNickName("Bob");
        provider.ModifyUserInfo(change);
        assertEquals("Bob", provider.getUserInformation().getNickName());
        provider.UserModifyHeadImage("42");
        provider.UserLogout();
        provider.UserLogin(typed(name, PASSWORD), "android_pad");
        UserInfo again = provider.getUserInformation();
        assertEquals("new@mail.cn", again.getEmail());
        assertEquals("Bob", again.getNickName());
        assertEquals("42", again.getLogoUrl());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        String name = newUser();
        assertEquals(34047001, code(failure(() -> provider.ModifyUserPassWord("bad", "newpass"))));
        assertTrue(provider.ModifyUserPassWord(PASSWORD, "newpass"));
        assertEquals(Md5Tool.stringToMD5("newpass"), OptPreferences.getInstance().getString("user_password", ""));
        provider.UserLogout();
        failure(() -> provider.UserLogin(typed(name, PASSWORD), "android_pad"));
        assertEquals(200, (int) provider.UserLogin(typed(name, "newpass"), "android_pad").getResponseCode());
    }

    @Test
    public void resetGivesAnInitPasswordThatLogsIn() throws Exception {
        String name = newUser();
        provider.UserLogout();
        assertEquals(34047001, code(failure(() -> provider.ResetPassword(name, "question", "wrong"))));
        assertEquals(34047002, code(failure(() -> provider.ResetPassword("nobody", "question", "answer"))));

        String init = provider.ResetPassword(name, "question", "answer").getInitPassword();
        assertEquals(Md5Tool.stringToMD5(init), OptPreferences.getInstance().getString("user_password", ""));
        assertEquals(200, (int) provider.UserLogin(typed(name, init), "android_pad").getResponseCode());
    }

    @Test
    public void registeringWithoutAPortalGivesNoReply() throws Exception {
        assertNull(withoutPortal(() -> failure(() -> register("carol"))));
    }
}
