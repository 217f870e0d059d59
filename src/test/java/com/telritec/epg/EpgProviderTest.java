package com.telritec.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telritec.data.annotation.Poster;
import com.telritec.data.core.DataProvider;
import com.telritec.data.core.ItemData;
import com.telritec.data.core.SrvData;
import com.telritec.data.core.UISrvData;
import com.telritec.epg.data.common.Program;
import com.telritec.epg.data.common.Wiki;
import com.telritec.epg.data.common.WikiCover;
import com.telritec.epg.data.getactorbyid.GetActorById;
import com.telritec.epg.data.getprograms.GetPrograms;
import com.telritec.epg.data.getwiki.GetWiki;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.data.lookback.db.PlayHistory;
import com.telritec.epg.provider.EPGProvider;
import com.telritec.epg.provider.HomeProvider;
import com.telritec.epg.provider.SearchProvider;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.R;
import com.telritec.stubs.EpgServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EpgProviderTest {

    private static EpgServer server;
    private static final EPGProvider EPG = EPGProvider.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = EpgServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        OptPreferences.getInstance().setString("epgAddress", "http://127.0.0.1:" + server.getPort() + "/Epg");
    }

    /** The provider's answer to the parameters {key, value, …}, loaded afresh. */
    private static UISrvData get(DataProvider<UISrvData> provider, Object... keyValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        provider.setUpdate(true);
        return provider.get(params);
    }

    private static List<String> ids(UISrvData data) {
        assertEquals(data.error.getInfo(), 0, data.error.getCode());
        return ids(data.mList);
    }

    private static List<String> ids(List<? extends SrvData> list) {
        List<String> ids = new ArrayList<String>();
        for (SrvData item : list) {
            ids.add(item.translate(ItemData.class).getId());
        }
        return ids;
    }

    private static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    @Test
    public void homeBannerAndTagColumns() {
        HomeProvider home = HomeProvider.getInstance();
        home.headListLoad.setUpdate(true);
        UISrvData head = home.headListLoad.get();
        assertEquals(Arrays.asList("w1", "w5", "w8", "w2", "w10"), ids(head));
        String large = (String) head.mList.get(0).translate(ItemData.class).getPoster().get(Poster.KEY.LARGE);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/img/w1-large.png", large);
        for (String tag : array(R.array.tag)) {
            UISrvData column = get(home.subListLoad, "tag", tag, "page", 1, "pagesize", 20);
            assertTrue(tag, !ids(column).isEmpty());
            for (SrvData wiki : column.mList) {
                assertTrue(tag, Arrays.asList(((Wiki) wiki).getTags()).contains(tag));
            }
        }
    }

    @Test
    public void categoryChildTagsAndNextPage() {
        String tag = array(R.array.tag_1)[0];
        UISrvData all = get(EPG.EPGListLoad, "tag", tag, "page", 1, "pagesize", 60);
        assertEquals(Arrays.asList("w1", "w2", "w3", "w4"), ids(all));
        Set<String> childTags = new LinkedHashSet<String>();
        for (SrvData wiki : all.mList) {
            childTags.addAll(Arrays.asList(((Wiki) wiki).getTags()));
        }
        childTags.remove(tag);
        assertEquals(Arrays.asList("古装", "历史", "都市", "家庭", "武侠"), new ArrayList<String>(childTags));
        assertEquals(Arrays.asList("w1"), ids(get(EPG.EPGListLoad, "tag", tag, "child_tag", "古装", "page", 1, "pagesize", 1)));
        assertEquals(Arrays.asList("w3"), ids(get(EPG.EPGListLoad, "tag", tag, "child_tag", "古装", "page", 2, "pagesize", 1)));
        UISrvData end = get(EPG.EPGListLoad, "tag", tag, "child_tag", "古装", "page", 3, "pagesize", 1);
        assertNotEquals(0, end.error.getCode());
        assertEquals("没有更多了", end.error.getInfo());
    }

    @Test
    public void wikiDetail() {
        UISrvData data = get(EPG.EPGSecondListLoad, "wikiId", "w1");
        assertEquals(0, data.error.getCode());
        GetWiki detail = (GetWiki) data.object;
        Wiki wiki = detail.getWiki();
        assertEquals("长河落日", wiki.getTitle());
        assertEquals("黄河边一座古城三代人的兴衰。", wiki.getDesc());
        WikiCover[] covers = wiki.getPoster();
        assertTrue(covers[covers.length - 1].getUrl().endsWith("/img/w1-large.png"));
        assertEquals(Arrays.asList("周正"), Arrays.asList(wiki.getInfo().getDirector()));
        assertEquals(Arrays.asList("林晓", "王川"), Arrays.asList(wiki.getInfo().getStarring()));
        assertEquals(3, wiki.getScreens().length);
        assertTrue(((String) wiki.getScreens()[1].translate(ItemData.class).getPoster().get(Poster.KEY.NORMAL))
                .endsWith("/img/w1-still2.png"));
        assertEquals(Arrays.asList("a1", "a2"), ids(Arrays.asList(detail.getActorInfo())));
        assertEquals("王川", detail.getActorInfo()[1].translate(ItemData.class).getTitle());
        assertEquals(Arrays.asList("w3", "w2"), ids(Arrays.asList(detail.getBackRecommends())));
        Program[] channels = detail.getBackChannelList();
        assertEquals(2, channels.length);
        assertEquals("hntv2", channels[1].getChannelCode());
        assertEquals("河南都市", channels[1].getChannelName());
        assertEquals("2", channels[1].getChannelId());
    }

    @Test
    public void actorAndTheirWikis() {
        UISrvData data = get(EPG.EPGActorDetailLoad, "id", "a2");
        assertEquals(0, data.error.getCode());
        GetActorById actor = (GetActorById) data.object;
        assertEquals("王川", actor.getActorInfo().getTitle());
        assertEquals("男演员，以古装剧和动作片见长。", actor.getActorInfo().getContent());
        assertTrue(actor.getActorInfo().getCover().endsWith("/img/a2.png"));
        assertEquals(Arrays.asList("w1", "w3", "w5"),
                ids(get(EPG.EPGLookBackActorWikilLoad, "actorId", "a2", "actorName", "王川")));
    }

    @Test
    public void detailMoreLookUps() {
        assertEquals(Arrays.asList("w5", "w6", "w7"), ids(get(EPG.EPGDetailMore, "tag", "电影", "pagesize", 20)));
        assertEquals(Arrays.asList("w1", "w3", "w10"), ids(get(EPG.EPGDetailMore, "director", "周正", "pagesize", 20)));
        assertEquals(Arrays.asList("w3", "w4", "w7", "w12"), ids(get(EPG.EPGDetailMore, "writer", "苏河", "pagesize", 20)));
        assertEquals(Arrays.asList("w1", "w2"), ids(get(EPG.EPGDetailMore, "starring", "林晓", "pagesize", 20)));
    }

    @Test
    public void catchUpProgrammesAllPages() {
        List<Program> all = new ArrayList<Program>();
        int total = 0;
        for (int page = 1; page == 1 || (page - 1) * 2 < total; page++) {
            UISrvData data = get(EPG.EPGLookbackProgramsListLoad, "wikiId", "w1", "channelCode", "hntv1", "page", page, "pagesize", 2);
            assertEquals(0, data.error.getCode());
            GetPrograms programs = (GetPrograms) data.object;
            total = programs.getTotal();
            all.addAll(programs.getPrograms());
        }
        assertEquals(5, total);
        assertEquals(5, all.size());
        for (int i = 0; i < 5; i++) {
            Program p = all.get(i);
            assertEquals("长河落日 第" + (i + 1) + "集", p.getTitle());
            assertEquals("2024-05-0" + (i + 1) + " 20:00:00", p.getStartTime());
            assertEquals("2024-05-0" + (i + 1) + " 20:45:00", p.getEndTime());
            assertEquals("hntv1", p.getChannelCode());
            assertEquals("1", p.getChannelId());
        }
        UISrvData past = get(EPG.EPGLookbackProgramsListLoad, "wikiId", "w1", "channelCode", "hntv1", "page", 4, "pagesize", 2);
        assertEquals(0, past.error.getCode());
        assertEquals(5, ((GetPrograms) past.object).getTotal());
        assertTrue(((GetPrograms) past.object).getPrograms().isEmpty());
    }

    @Test
    public void searchByNameAndRecommendations() {
        SearchProvider search = SearchProvider.getInstance();
        assertEquals(Arrays.asList("w3"), ids(get(search.searchListLoad, "wikiName", " 江湖 ")));
        assertEquals(new ArrayList<String>(), ids(get(search.searchListLoad, "wikiName", "没有的名字")));
        assertEquals(Arrays.asList("w1", "w5", "w8", "w2", "w10", "w6", "w12"),
                ids(get(search.recommendListLoad, "limit", 50)));
    }

    @Test
    public void playHistoryIsReadBackNewestFirst() {
        LookbackDBManager db = new LookbackDBManager(RuntimeEnvironment.getApplication());
        db.savePlay("hntv1", "河南卫视", "w1", "http://127.0.0.1/w1.png", "2024-05-01 20:00:00", 1000);
        db.savePlay("hntv2", "河南都市", "w1", null, "2024-05-03 22:00:00", 2000);
        db.savePlay("hntv1", "河南卫视", "w1", null, "2024-05-02 20:00:00", 3000);
        db.savePlay("hntv1", "河南卫视", "w1", "http://127.0.0.1/w1.png", "2024-05-01 20:00:00", 4000);
        List<PlayHistory> list = db.getAllHistory(20, 0);
        assertEquals(3, list.size());
        PlayHistory newest = list.get(0);
        assertEquals("2024-05-01 20:00:00", newest.getStart_time());
        assertEquals(4000, newest.getResum_time());
        assertEquals("hntv1", newest.getChannel_code());
        assertEquals("河南卫视", newest.getChannel_name());
        assertEquals("w1", newest.getWiki_id());
        assertEquals("http://127.0.0.1/w1.png", newest.getPoster_url());
        assertEquals("2024-05-02 20:00:00", list.get(1).getStart_time());
        assertEquals("hntv2", list.get(2).getChannel_code());
        List<PlayHistory> second = db.getAllHistory(2, 1);
        assertEquals(1, second.size());
        assertEquals("2024-05-03 22:00:00", second.get(0).getStart_time());
        db.closeDB();
    }

    @Test
    public void serverErrorsReachTheScreens() {
        UISrvData missing = get(EPG.EPGSecondListLoad, "wikiId", "w404");
        assertEquals(2, missing.error.getCode());
        assertEquals("没有这个节目", missing.error.getInfo());
        OptPreferences.getInstance().setString("epgAddress", "http://127.0.0.1:1/Epg");
        HomeProvider.getInstance().headListLoad.setUpdate(true);
        assertNull(HomeProvider.getInstance().headListLoad.get());
        assertNull(get(EPG.EPGSecondListLoad, "wikiId", "w1"));
    }
}
