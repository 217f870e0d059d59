/*
 * Tests login and registration through UserOperateProvider against the portal started by
 * PortalTestBase. A failed call is reduced by failure() to the object carried by its
 * ProviderException, and that object's response code is checked.
 */
package com.telritec.ott.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.bean.user.UserInfo;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;

import org.junit.Test;

public class UserOperateProviderTest extends PortalTestBase {
    private final UserOperateProvider provider = UserOperateProvider.getInstance();

    /**
     * The cast works for the UserBeans reply in the first test, so a UserBeans is also a
     * MessageCode.
     */
    private static int code(Object reply) {
        return ((MessageCode) reply).getResponseCode();
    }

    @Test
    public void unknownUserFailsAtTheTimeStampWithAUserBeans() throws Exception {
        UserInfo typed = new UserInfo();
        typed.setUserName("nobody");
        typed.setPassword(PASSWORD);
        // The name was never registered, so login fails with a UserBeans that carries 34047002.
        Object reply = failure(() -> provider.UserLogin(typed, "android_pad"));
        assertTrue(reply instanceof UserBeans);
        assertEquals(34047002, code(reply));
    }

    @Test
    public void registeringAnExistingNameLogsInWithThePasswordGiven() throws Exception {
        // newUser registers and logs in. After logout, registering the same name with PASSWORD
        // succeeds with 200 and logs in again. A different password fails with 34047001 and leaves
        // the user logged out.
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
}
