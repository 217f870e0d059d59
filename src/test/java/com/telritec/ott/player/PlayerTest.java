/*
 * Drives the app's two player activities under Robolectric, talking to a local EPG server and to
 * the portal through PortalTestBase, and checks what each player plays, shows and remembers. Each
 * test builds the intent extras a caller would and starts the activity through start. Because
 * nothing renders in the JVM, playing then waits for the video view to receive the expected URL
 * and fires its prepared callback by hand. The EPG server is shared by all three tests, and before
 * each one logIn points the epgAddress setting at it and registers a new user. After pausing a
 * player, a test polls the play records or the catch-up history until the saved position appears,
 * then starts the player again to see it resume there.
 */
package com.telritec.ott.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telritec.Wait;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.ott.common.utils.Md5Tool;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.EPGEventAttribute;
import com.telritec.ott.data.bean.common.SearchBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_movie_list;
import com.telritec.ott.data.portal.req.json_user_register;
import com.telritec.ott.data.provider.PortalTestBase;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.stubs.EpgServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The players, started with the intents their callers build; the stand-in portal and EPG server answer. */
public class PlayerTest extends PortalTestBase {
    /**
     * One server for the whole class: it is started before the first test and stopped after the
     * last.
     */
    private static EpgServer epg;
    /**
     * Static because JUnit makes a new instance per test; the pre-increment in logIn gives viewer1
     * to the first test and viewer2 to the second, so no user name repeats.
     */
    private static int users;

    @BeforeClass
    public static void startEpg() throws Exception {
        // Port 0 lets the server take any free port; logIn reads the actual one back through
        // getPort.
        epg = EpgServer.start(0);
    }

    @AfterClass
    public static void stopEpg() {
        epg.stop();
    }

    @Before
    public void logIn() throws Exception {
        // The address carries the port the server got at start-up, so it can change from run to
        // run and is set again before every test.
        OptPreferences.getInstance().setString("epgAddress", "http://127.0.0.1:" + epg.getPort() + "/Epg");
        // The password is sent as the MD5 hash of its text.
        UserOperateProvider.getInstance().UserRegister(new json_user_register("viewer" + ++users, Md5Tool.stringToMD5("secret1"),
                "2", "Nick", "tvn", "tvnpw", "android_pad", "FF:FF:FF:FF:FF:FF", "question", "answer"));
    }

    /** A film as the detail screen has it, from the portal's film list. */
    private static DataMovieInfo movie(String assetId) {
        // Scans the list the portal returns for this request; a film missing from that answer
        // fails the test with an AssertionError naming its asset id.
        for (DataMovieInfo m : PortalDeal.getDataObject(new json_movie_list("1", 1, 100), SearchBeans.class).getListOfMovie()) {
            if (m.getAssetId().equals(assetId)) {
                return m;
            }
        }
        throw new AssertionError(assetId);
    }

    private static PlayerActivityIOS.VideoInfo vod(int index, DataMovieInfo movie) {
        PlayerActivityIOS.VideoInfo info = new PlayerActivityIOS.VideoInfo();
        info.index = index;
        info.movieInfo = movie;
        return info;
    }

    /**
     * Adds the VIDEO_INFO and FROM_POHNE extras as callers do, keeping that spelling as it stands.
     * setup() takes the activity through create, start and resume. The controller is returned so
     * that a test can later pause the activity and make the player save its position.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> player, Serializable info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
        intent.putExtra("VIDEO_INFO", info);
        intent.putExtra("FROM_POHNE", true);
        return Robolectric.buildActivity(player, intent).setup();
    }

    /** Waits until the player has the URL ending in {@code url}, which the renderer then prepares. */
    private static VideoView playing(Activity player, String url) throws Exception {
        VideoView view = (VideoView) player.findViewById(R.id.avitVideoView);
        ShadowVideoView video = shadowOf(view);
        // String.valueOf turns a URI that is not set yet into "null", so the wait keeps polling
        // instead of throwing. endsWith lets tests leave out the host part of the address.
        Wait.until(() -> String.valueOf(video.getVideoURIString()).endsWith(url));
        // 5,400,000 ms is 90 minutes, which the film test expects to see as 01:30:00.
        video.setDuration(5400000);
        // Calls the listener the player registered, passing a null MediaPlayer. The player must
        // have set a listener by this point, or this line throws.
        video.getOnPreparedListener().onPrepared(null);
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Works only for toasts built on the layout holding toast_txt, and it fails when no toast
        // has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    @Test
    public void filmPlaysAndWhereItStopsGoesToThePlayRecordsAndPlaysOnFromThere() throws Exception {
        ActivityController<PlayerActivityIOS> player = start(PlayerActivityIOS.class, vod(0, movie("m103")));
        PlayerActivityIOS a = player.get();
        ShadowVideoView video = shadowOf(playing(a, "/play/m103.m3u8"));
        // The prepared callback alone is expected to start playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("快乐一家", text(a, R.id.textViewTitle));
        assertEquals("01:30:00", text(a, R.id.TextViewTotalTime));
        // At index 0 both Prev and Next stay put and only show a toast, so this film has no entry
        // on either side.
        a.findViewById(R.id.imageButtonPrev).performClick();
        assertEquals(a.getString(R.string.first_index_already), toast());
        a.findViewById(R.id.imageButtonNext).performClick();
        assertEquals(a.getString(R.string.last_index_already), toast());
        // The button toggles, so one click on a running video pauses it.
        a.findViewById(R.id.imageButtonPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        SeekBar seek = (SeekBar) a.findViewById(R.id.progressSeekBar);
        // 60000 ms is one minute in. onStopTrackingTouch is called directly because setProgress
        // does not fire the touch callbacks.
        seek.setProgress(60000);
        a.onStopTrackingTouch(seek);
        // Pausing the activity is what should write the play record, with the seek position as its
        // resume point.
        player.pause();
        AbsDataListProvider<DataMovieInfo> records = ListOfImageProvider.getInstance().playingProvider;
        // Polls because the record may arrive after pause returns; the provider is flagged for
        // update before every read of its list.
        Wait.until(() -> {
            records.setUpdate(true);
            return !records.getList().isEmpty();
        });
        DataMovieInfo played = records.getList().get(0);
        assertEquals("m103", played.getAssetId());
        assertEquals(60000, played.getPlayInfo().getResumePoint());

        // as the play records screen starts it
        assertEquals(60000, playing(start(PlayerActivityIOS.class, vod(0, played)).get(), "/play/m103.m3u8").getCurrentPosition());
    }

    @Test
    public void episodePlaysAndTheNextFollowsAtTheEndOnlyWithAutoNext() throws Exception {
        // Index 2 selects the episode whose URL ends in _3 and whose title ends in 3, so indexes
        // count from 0 while episode names count from 1.
        PlayerActivityIOS a = start(PlayerActivityIOS.class, vod(2, movie("m202"))).get();
        ShadowVideoView video = shadowOf(playing(a, "/play/m202_3.m3u8"));
        assertEquals("青春不散场 3", text(a, R.id.textViewTitle));
        // With auto-next left at its default, completion moves on to the next index in the same
        // VideoView, so the same shadow is checked again.
        video.getOnCompletionListener().onCompletion(null);
        playing(a, "/play/m202_4.m3u8");
        assertEquals("青春不散场 4", text(a, R.id.textViewTitle));

        // With the setting off, the next completion closes the player instead of advancing.
        OptPreferences.getInstance().setBoolean("CHB_SETTING_AUTO_NEXT", false);
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void catchUpProgrammeGoesToTheHistoryAndASecondPlayResumes() throws Exception {
        // as a wiki's channel list builds the programmes
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("wikiId", "w1");
        map.put("channelCode", "hntv1");
        map.put("page", 1);
        map.put("pagesize", 200);
        UISrvData data = EPGProvider.getInstance().EPGLookbackProgramsListLoad.get(map);
        List<EPGEventAttribute> programmes = new ArrayList<EPGEventAttribute>();
        for (Program p : ((GetPrograms) data.object).getPrograms()) {
            EPGEventAttribute attr = new EPGEventAttribute();
            attr.setBeginTime(p.getStartTime());
            attr.setEndTime(p.getEndTime());
            attr.setEventName(p.getTitle());
            attr.setEpgId(p.getChannelId());
            // The history checks below expect this poster URL back unchanged.
            attr.setEventPoster("http://127.0.0.1/w1.png");
            programmes.add(attr);
        }
        PlayerActivityEPG.VideoInfo info = new PlayerActivityEPG.VideoInfo();
        // Index 1 picks the second programme. Its begin and end times appear URL-encoded in the
        // expected address, with spaces as + and colons as %3A.
        info.index = 1;
        info.channelCode = "hntv1";
        info.eventAttrList = programmes;
        info.wikiId = "w1";
        ActivityController<PlayerActivityEPG> player = start(PlayerActivityEPG.class, info);
        String url = "/play/hntv1.m3u8?start=2024-05-02+20%3A00%3A00&end=2024-05-02+20%3A45%3A00";
        // Seeks two minutes in after prepare, so pausing should save 120000 ms as the resume time.
        playing(player.get(), url).seekTo(120000);
        assertEquals("长河落日 第2集", text(player.get(), R.id.textViewTitle));
        player.pause();

        // Opens the lookback database directly to read what the player wrote, and closes it after
        // the checks.
        LookbackDBManager db = new LookbackDBManager(RuntimeEnvironment.getApplication());
        Wait.until(() -> !db.getAllHistory(20, 0).isEmpty());
        PlayHistory history = db.getAllHistory(20, 0).get(0);
        assertEquals("hntv1", history.getChannel_code());
        // The test never passes a channel name in, so this value is filled in by the app.
        assertEquals("河南卫视", history.getChannel_name());
        assertEquals("w1", history.getWiki_id());
        assertEquals("http://127.0.0.1/w1.png", history.getPoster_url());
        assertEquals("2024-05-02 20:00:00", history.getStart_time());
        assertEquals(120000, history.getResum_time());
        db.closeDB();

        // Uses the same info as the first start, so the 120000 ms resume can only come from the
        // saved history.
        assertEquals(120000, playing(start(PlayerActivityEPG.class, info).get(), url).getCurrentPosition());
    }
}
