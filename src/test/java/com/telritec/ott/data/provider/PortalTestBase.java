package com.telritec.ott.data.provider;

import com.telritec.Wait;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.bean.user.UserBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_movie_list;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.data.provider.start.NetWorkProvider;
import com.telritec.stubs.PortalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** One stand-in portal per test class, with the start-up information loaded from it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected static final String PASSWORD = "secret1";
    private static PortalServer server;
    private static int users;

    @BeforeClass
    public static void startPortal() throws Exception {
        server = PortalServer.start(0);
        PortalDeal.setPortalAddr("127.0.0.1:" + server.getPort());
        NetWorkProvider.getInstance().getData();
    }

    /** No work of this test's screens reaches the next test. */
    @After
    public void waitForAppThreads() throws Exception {
        Wait.forAppThreads();
    }

    @AfterClass
    public static void stopPortal() {
        server.stop();
    }

    /** Registers a new user, which also logs them in, as the register dialog does. */
    static UserBeans register(String name) throws ProviderException {
        json_user_register req = new json_user_register(name, Md5Tool.stringToMD5(PASSWORD), "2", "Nick", "tvn", "tvnpw",
                "android_pad", "FF:FF:FF:FF:FF:FF", "question", "answer");
        req.setEmail("a@b.cn");
        return UserOperateProvider.getInstance().UserRegister(req);
    }

    protected static String newUser() throws ProviderException {
        String name = "user" + ++users;
        register(name);
        return name;
    }

    protected static DataMovieInfo film(String assetId) {
        for (DataMovieInfo m : PortalDeal.getDataObject(new json_movie_list("1", 1, 100), SearchBeans.class).getListOfMovie()) {
            if (m.getAssetId().equals(assetId)) {
                return m;
            }
        }
        throw new AssertionError(assetId);
    }

    /** Gives the logged-in user an order of product poId, as a payment would: the stand-in portal takes none. */
    @SuppressWarnings("unchecked")
    protected static void giveOrder(String poId) throws Exception {
        Object user = ((Map<String, ?>) field(server, "codes")).get(UserOperateProvider.getInstance().getUserCode());
        JSONObject product = ((Map<String, JSONObject>) field(server, "products")).get(poId);
        ((List<JSONObject>) field(user, "orders")).add(new JSONObject().put("poInfo", product));
    }

    /** How many searches with results the portal has counted for the word. */
    @SuppressWarnings("unchecked")
    protected static int searches(String word) throws Exception {
        return ((Map<String, Integer>) field(server, "searches")).getOrDefault(word, 0);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The object of the ProviderException that {@code call} throws. */
    static Object failure(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (ProviderException e) {
            return e.getExceptionObject();
        }
        throw new AssertionError("no ProviderException");
    }
}
