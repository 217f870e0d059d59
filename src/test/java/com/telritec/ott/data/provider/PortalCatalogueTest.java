package com.telritec.ott.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.utils.BeanCopyProperties;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.AsgInfo;
import com.telritec.ott.data.bean.common.CategoryInfo;
import com.telritec.ott.data.bean.common.ColumnsInfo;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.data.bean.common.NodeMovie;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.provider.home.HomeProvider;
import com.telritec.ott.data.provider.hotmsg.HotMsgProvider;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.data.provider.movie.DetailProvider.DetailInfo;
import com.telritec.ott.data.provider.movie.MovieProvider;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.data.provider.search.SearchDataProvider;
import com.telritec.ott.data.provider.start.NetWorkProvider;
import com.telritec.ott.pad.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PortalCatalogueTest extends PortalTestBase {
    private final DetailProvider detail = DetailProvider.getInstance();

    private static List<String> ids(List<? extends DataMovieInfo> films) {
        List<String> ids = new ArrayList<String>();
        for (DataMovieInfo m : films) {
            ids.add(m.getAssetId());
        }
        return ids;
    }

    private static DetailInfo info(String assetId) {
        DetailInfo info = new DetailInfo();
        info.info = film(assetId);
        return info;
    }

    private static SearchDataProvider.SearchInput input(String word, int position, boolean nextPage) {
        SearchDataProvider.SearchInput input = new SearchDataProvider.SearchInput();
        input.selectWord = word;
        input.position = position;
        input.nextPage = nextPage;
        return input;
    }

    @Test
    public void startUpLoadsTheAsgInfoOrReportsNoAnswer() throws Exception {
        NetWorkProvider net = NetWorkProvider.getInstance();
        assertNull(withoutPortal(() -> failure(net::getData)));
        assertEquals(-1, net.isGetAsg());
        AsgInfo asg = (AsgInfo) net.getData();
        assertEquals(0, net.isGetAsg());
        assertEquals("2", asg.getLivetvRootId());
        assertEquals("1", PortalDeal.getMovieNodeId());
    }

    @Test
    public void homeHasTheCarouselAndAColumnForEachTab() throws Exception {
        HomeProvider home = HomeProvider.getInstance();
        home.headListLoad.setUpdate(true);
        List<NodeInfo> head = home.headListLoad.getList();
        assertEquals(Arrays.asList("m105", "m201", "m101", "m301", "m401"), ids(head));
        assertTrue(head.get(0).getPosterSpec().contains("369*270"));
        // the carousel opens a film's detail from a copy
        DataMovieInfo series = BeanCopyProperties.copy(DataMovieInfo.class, head.get(1));
        assertEquals(30, series.getCount());
        assertEquals(1, series.getPoType());

        Map<String, List<DataMovieInfo>> columns = home.getSubList();
        home.nodeInfosPrdLoad.setUpdate(true);
        List<String> names = new ArrayList<String>();
        for (NodeInfo node : home.nodeInfosPrdLoad.getList()) {
            names.add(node.getName());
        }
        for (int tab : new int[] { R.string.main_free, R.string.main_online, R.string.main_esp, R.string.main_2_cartoon,
                R.string.main_2_ter, R.string.main_2_hd }) {
            String name = RuntimeEnvironment.getApplication().getString(tab);
            assertTrue(name, names.contains(name));
            assertFalse(name, columns.get(name).isEmpty());
            assertTrue(columns.get(name).size() <= AvitApplication.LANDDISPLAY);
        }
    }

    @Test
    public void filmListsAreSortedAndPaged() throws Exception {
        newUser();
        MovieProvider all = MovieProvider.getInstance("1");
        all.newMovieListLoad.setUpdate(true);
        List<DataMovieInfo> first = all.newMovieListLoad.getList();
        assertEquals(Arrays.asList("m109", "m117", "m110"), ids(first).subList(0, 3));
        assertEquals(20, first.size());
        assertEquals(24, all.newMovieListLoad.getList().size());
        assertEquals(24, new HashSet<String>(ids(all.newMovieListLoad.getList())).size());

        all.hotMovieListLoad.setUpdate(true);
        assertEquals("m201", all.hotMovieListLoad.getList().get(0).getAssetId());
        all.popMovieListLoad.setUpdate(true);
        assertEquals("m401", all.popMovieListLoad.getList().get(0).getAssetId());
        detail.recommanMovie.getData(info("m110"));
        all.popMovieListLoad.setUpdate(true);
        assertEquals("m110", all.popMovieListLoad.getList().get(0).getAssetId());
    }

    @Test
    public void subColumnsAndFiltersNarrowTheFilms() throws Exception {
        MovieProvider films = MovieProvider.getInstance("12");
        films.nodeInfosPrdLoad.setUpdate(true);
        NodeInfo action = films.nodeInfosPrdLoad.getList().get(0);
        assertEquals("动作", action.getName());
        MovieProvider sub = MovieProvider.getInstance("" + action.getId());
        sub.newMovieListLoad.setUpdate(true);
        assertEquals(Arrays.asList("m111", "m501", "m102", "m101"), ids(sub.newMovieListLoad.getList()));

        films.selectConditionListLoad.setUpdate(true);
        CategoryInfo genre = films.selectConditionListLoad.getList().get(0);
        assertEquals("genre", genre.getCategoryId());
        assertEquals("全部", genre.getCategoryListOfCondition().get(0).getConditionName());
        MovieProvider.SelectMovieInfo select = new MovieProvider.SelectMovieInfo();
        select.type = 1;
        select.mapSelect = new HashMap<String, String>();
        select.mapSelect.put("genre", "喜剧");
        select.mapSelect.put("area", "中国");
        films.selectMovieListLoad.setUpdate(true);
        assertEquals(Arrays.asList("m110", "m501", "m103", "m106"), ids(films.selectMovieListLoad.getList(select)));
    }

    @Test
    public void detailAuthorisesOrdersRatesAndKeepsFavourites() throws Exception {
        newUser();
        DetailInfo info = info("m105");
        assertEquals(1, detail.movieAuthority.getData(info).getSubFlag());
        assertEquals(0, detail.orderMovie.getData(info).getSubFlag());
        assertEquals(0, detail.movieAuthority.getData(info).getSubFlag());
        assertEquals(0, detail.movieAuthority.getData(info("m103")).getSubFlag());

        ListOfImageProvider lists = ListOfImageProvider.getInstance();
        assertNull(lists.getMovieFavStatus(info.info));
        detail.bookmarkMovie.getData(info);
        Bookmark mark = lists.getMovieFavStatus(info.info);
        info.strParam = "delete";
        info.intParam = mark.getId();
        detail.bookmarkMovie.getData(info);
        assertNull(lists.getMovieFavStatus(info.info));

        info.intParam = 4;
        assertEquals(200, (int) detail.rateMovieScore.getData(info).getResponseCode());
        info.intParam = 11;
        assertEquals(500, (int) ((MessageCode) failure(() -> detail.rateMovieScore.getData(info))).getResponseCode());

        DetailInfo related = info("m101");
        related.strParam = PortalDeal.getMovieNodeId();
        detail.relatedMovieListLoad.setUpdate(true);
        assertEquals(new HashSet<String>(Arrays.asList("m102", "m111", "m501")),
                new HashSet<String>(ids(detail.relatedMovieListLoad.getList(related))));
    }

    @Test
    public void searchCountsColumnsAndGivesTheirFilms() throws Exception {
        SearchDataProvider search = SearchDataProvider.getInstance();
        search.clearMap();
        search.columnsCountList.setUpdate(true);
        List<ColumnsInfo> columns = search.columnsCountList.getList(input("夜", 0, false));
        assertEquals(3, search.allCount);
        assertEquals("恐怖", columns.get(4).getName());
        assertEquals(2, columns.get(4).getMovieCount());
        assertEquals(Arrays.asList("m107", "m117"), ids(search.getColumnMoiveList(input("夜", 5, false))));
        assertEquals(3, search.getColumnMoiveList(input("夜", 0, false)).size());
        assertEquals(3, search.getColumnMoiveList(input("夜", 0, true)).size());

        search.hotWordList.setUpdate(true);
        List<String> words = search.hotWordList.getList();
        assertEquals("长河", words.get(0));
        assertTrue(words.contains("夜"));
    }

    @Test
    public void searchWithoutResultsOffersTheHotFilms() throws Exception {
        SearchDataProvider search = SearchDataProvider.getInstance();
        search.clearMap();
        search.columnsCountList.setUpdate(true);
        search.columnsCountList.getList(input("zzz", 0, false));
        assertEquals(0, search.allCount);
        search.hotSearchMovieList.setUpdate(true);
        NodeMovie free = search.hotSearchMovieList.getList().get(0);
        assertEquals(Arrays.asList("m202", "m301", "m114"), ids(free.getListOfMovie()).subList(0, 3));
    }

    @Test
    public void hotNewsColumnsCarryTheirEntries() throws Exception {
        HotMsgProvider hot = HotMsgProvider.getInstance();
        hot.nodeInfosPrdLoad.setUpdate(true);
        List<NodeInfo> columns = hot.nodeInfosPrdLoad.getList(-1);
        assertEquals("要闻", columns.get(0).getName());
        NodeInfo series = columns.get(1).getListOfEntry().get(1);
        assertEquals(2, series.getType());
        // the news list opens a series from a copy
        DataMovieInfo movie = BeanCopyProperties.copy(DataMovieInfo.class, series);
        assertEquals("《长河》热播中", movie.getTitleBrief());
        assertEquals(30, movie.getListOfMovie().size());
        hot.nodeInfosPrdLoad.setUpdate(true);
        assertEquals(1, hot.nodeInfosPrdLoad.getList(1).get(1).getEntryCount());
        hot.homeInfosPrdLoad.setUpdate(true);
        assertEquals(4, hot.homeInfosPrdLoad.getList().size());
    }
}
