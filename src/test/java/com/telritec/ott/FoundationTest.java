/*
 * Checks parts below the screens. AbsLoadDataHelp must run loadData off the main thread and hand
 * its result to loadDataCompleted on the main looper, and after notifyInterrupt it must not
 * deliver the result. PortalDeal must build the request query for json_play_channel and map the
 * JSON reply into AsgInfo, tested against a local JDK HttpServer.
 */
package com.telritec.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telritec.Wait;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.common.AsgInfo;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_play_channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void loadedDataReachesTheMainThread() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        new AbsLoadDataHelp() {
            @Override
            public Object loadData() {
                // Returns which thread loadData ran on, so the result shows whether the load
                // happened on the main thread.
                return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
            }

            @Override
            public void loadDataCompleted(Object obj) {
                got.add(obj);
                // The second entry records whether the callback itself ran on the main looper.
                got.add(Looper.myLooper() == Looper.getMainLooper());
            }
        }.start();
        Wait.until(() -> !got.isEmpty());
        assertEquals("worker", got.get(0));
        assertEquals(true, got.get(1));
    }

    @Test
    public void interruptedLoadIsNotDelivered() throws Exception {
        final List<Object> got = new ArrayList<Object>();
        final boolean[] loaded = new boolean[1];
        AbsLoadDataHelp help = new AbsLoadDataHelp() {
            @Override
            public Object loadData() {
                loaded[0] = true;
                return "x";
            }

            @Override
            public void loadDataCompleted(Object obj) {
                got.add(obj);
            }
        };
        // The interrupt is set before run is called directly on the test thread, so loadData still
        // runs but its result must never reach loadDataCompleted.
        help.notifyInterrupt();
        help.run();
        Wait.until(() -> loaded[0]);
        assertTrue(got.isEmpty());
    }

    @Test
    public void portalReplyFillsTheBean() throws Exception {
        final List<String> asked = new ArrayList<String>();
        // Port 0 lets the system choose a free port, and backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps each raw query string, still URL-encoded, for the checks below.
            asked.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"DataArea\":{\"responseCode\":200,\"message\":\"ok\","
                    + "\"movieRootId\":\"m1\",\"Reserved\":\"r\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            PortalDeal.setPortalAddr("127.0.0.1:" + server.getAddress().getPort());
            // "c 1" contains a space to test encoding, which must arrive as "c+1"; the query must
            // also carry no epg_id parameter.
            AsgInfo info = PortalDeal.getDataObject(new json_play_channel("u1", "c 1", null, 3), AsgInfo.class);
            assertEquals(Integer.valueOf(200), info.getResponseCode());
            // AsgInfo's toString returns the reply's message field.
            assertEquals("ok", info.toString());
            assertEquals("m1", info.getMovieRootId());
            assertEquals("r", info.getReserved());
            String query = asked.get(0);
            assertTrue(query, query.startsWith("req=json_play_channel&"));
            assertTrue(query, query.contains("channel_code=c+1") && query.contains("user_code=u1"));
            assertTrue(query, !query.contains("epg_id"));
        } finally {
            // Stops the server even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }
}
