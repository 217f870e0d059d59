/*
 * Drives the hot-news tab, the search page, the history popup and the mall tab of the EPG pad
 * screen. The hot-news tests read list rows through the adapter and check that a news text needs a
 * login. They also follow a film to the player and a series to its episodes and related wikis. The
 * search tests put history words into preferences, then check word order, result tabs with counts,
 * a blank word and a word not found. The history popup is checked logged out and with two catch-up
 * records written straight into the lookback database; the mall tests check the loaded address and
 * the back arrow of a banner's web page.
 */
package com.telritec.epg.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telritec.Wait;
import com.telritec.epg.data.lookback.db.LookbackDBManager;
import com.telritec.epg.pad.activity.fragment.HotMsgDetailFragment;
import com.telritec.epg.pad.activity.fragment.HotMsgFragment;
import com.telritec.epg.pad.activity.fragment.HotMsgTelePlayDetailsFragment;
import com.telritec.epg.pad.activity.fragment.VideoDetailsFragment;
import com.telritec.epg.pad.activity.fragment.WebViewFragment;
import com.telritec.epg.pad.search.EPGSearchFragment;
import com.telritec.ott.common.ui.GalleryFlow;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.R;
import com.telritec.ott.player.PlayerActivityEPG;
import com.telritec.ott.player.PlayerActivityIOS;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hot news, search, the history popup and the mall. */
public class EpgNewsSearchTest extends EpgScreenTestBase {

    /**
     * A list inside the fragment that is now on top.
     */
    private ListView list(int id) {
        return (ListView) view(top(), id);
    }

    private List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row through the adapter rather than reading the list's children, so rows
            // off screen count too; textId 0 takes the row's own text.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(textId == 0 ? row : row.findViewById(textId)));
        }
        return rows;
    }

    private void openHotNews() throws Exception {
        start();
        click(R.id.radioButton10);
        leaveAWhile();
        // Hot news is ready once the item list holds four entries.
        Wait.until(() -> top() instanceof HotMsgFragment && list(R.id.listItem).getCount() == 4);
    }

    @Test
    public void hotNewsListsCategoriesAndEntriesAndOpensANewsTextOnceLoggedIn() throws Exception {
        openHotNews();
        assertEquals("热点资讯", text(view(top(), R.id.textViewTitle)));
        // Category rows, with All first.
        assertEquals(Arrays.asList("All", "要闻", "视频"), rows(list(R.id.listType), 0));
        // Category 1 narrows the items to two.
        clickItem(list(R.id.listType), 1);
        assertEquals(Arrays.asList("新版点播上线", "春节节目单公布"), rows(list(R.id.listItem), R.id.news_title));
        logout();
        // Logged out, the tap asks for a login; the same tap once logged in opens the news detail.
        clickItem(list(R.id.listItem), 0);
        logInAtTheDialog();
        clickItem(list(R.id.listItem), 0);
        Wait.until(() -> child(top()) instanceof HotMsgDetailFragment);
        Fragment news = child(top());
        assertEquals("新版点播服务今日上线", text(view(news, R.id.news_title)));
        assertEquals("2016-05-01 09:00:00", text(view(news, R.id.news_time)));
        assertEquals("From: Henan Cable", text(view(news, R.id.news_from)));
        assertEquals("新版点播服务今日上线，片库和搜索都有更新。", text(view(news, R.id.news_content)));
    }

    /**
     * The +hdpi qualifier runs at high density, so the episode text size is compared with the
     * dimension as resolved at that density.
     */
    @Test
    @Config(qualifiers = "+hdpi")
    public void aSeriesShowsItsEpisodesAndRelatedWikisAndAFilmPlays() throws Exception {
        openHotNews();
        // Category 2 lists a film, then a series.
        clickItem(list(R.id.listType), 2);
        clickItem(list(R.id.listItem), 0);
        // A film opens the player directly; the started intent's extra names it.
        PlayerActivityIOS.VideoInfo film = (PlayerActivityIOS.VideoInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("VIDEO_INFO");
        assertEquals("深海", film.movieInfo.getTitleFull());
        clickItem(list(R.id.listItem), 1);
        Wait.until(() -> child(top()) instanceof HotMsgTelePlayDetailsFragment);
        Fragment series = child(top());
        GridView episodes = (GridView) view(series, R.id.grdview_tel);
        GridView related = (GridView) view(series, R.id.rela_gridview);
        // Related wikis load after the fragment appears, so the test waits for them before reading
        // the other fields.
        Wait.until(() -> related.getCount() > 0);
        assertEquals("《长河》热播中", text(view(series, R.id.textViewTitle)));
        assertEquals("8.8", text(view(series, R.id.point)));
        assertEquals(Arrays.asList("长河落日", "城南旧巷", "剑影江湖", "向阳而生"), titles(related));
        assertTrue(episodes.getCount() > 1);
        // Episode cells use the normal font size resource, to within 0.1 px.
        assertEquals(activity.getResources().getDimension(R.dimen.FontNormalSize),
                ((TextView) episodes.getAdapter().getView(0, null, episodes)).getTextSize(), 0.1f);
        clickItem(episodes, 1);
        PlayerActivityIOS.VideoInfo episode = (PlayerActivityIOS.VideoInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("VIDEO_INFO");
        // An episode opens the player with the whole series and index 1, so playing can go on from
        // there.
        assertEquals(1, episode.index);
        assertEquals("长河", episode.movieInfo.getTitleFull());
        clickItem(related, 2);
        Wait.until(() -> child(top()) instanceof VideoDetailsFragment);
    }

    /**
     * Search is ready once the page is tagged TITLE and its recommendation grid shows seven wikis.
     */
    private EPGSearchFragment openSearch() throws Exception {
        start();
        click(R.id.ImageButtonSerach);
        Wait.until(() -> fragment("TITLE") != null && ((GridView) activity.findViewById(R.id.search_gridView)).getCount() == 7);
        return (EPGSearchFragment) fragment("TITLE");
    }

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(word);
        click(R.id.search_start);
    }

    @Test
    public void searchShowsRecommendationsAndHistoryWordsAndSplitsTheResultIntoCategories() throws Exception {
        // history_0 is the newest slot, as the swap after the search shows.
        OptPreferences.getInstance().setString("history_0", "江湖");
        OptPreferences.getInstance().setString("history_1", "河");
        EPGSearchFragment page = openSearch();
        assertTrue(shown(view(page, R.id.search_hotword_row)));
        GridView words = (GridView) view(page, R.id.search_history_gridview);
        assertEquals(2, words.getCount());
        // Tapping the second history word searches for it.
        clickItem(words, 1);
        View menu = view(page, R.id.search_rerult_menu);
        RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.rg_items);
        Wait.until(() -> tabs.getChildCount() > 0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(text(tabs.getChildAt(i)));
        }
        // Tab captions carry result counts, and All sums the three categories.
        assertEquals(Arrays.asList("All (3)", "电视剧 (1)", "纪录片 (1)", "新闻 (1)"), names);
        // The searched word moves to history_0 and the other word shifts down one slot.
        assertEquals("河", OptPreferences.getInstance().getString("history_0", ""));
        assertEquals("江湖", OptPreferences.getInstance().getString("history_1", ""));
        // The recommendation grid is hidden while results show.
        assertFalse(shown(view(page, R.id.search_gridView)));
        tabs.getChildAt(2).performClick();
        Wait.until(() -> page(menu, 2).getView() != null);
        GridView found = (GridView) view(page(menu, 2), R.id.gridview);
        // Tab 2's page holds a single wiki, which opens as a detail inside the search fragment.
        assertEquals(Arrays.asList("大河之源"), titles(found));
        clickItem(found, 0);
        Wait.until(() -> child(page) instanceof VideoDetailsFragment);
    }

    @Test
    public void anEmptyWordDoesNothingAndAWordNotFoundSaysSo() throws Exception {
        EPGSearchFragment page = openSearch();
        // A blank word starts nothing: the button stays enabled, no loading view shows and no
        // history word is stored.
        search("   ");
        assertTrue(view(page, R.id.search_start).isEnabled());
        assertFalse(shown(view(page, R.id.search_loading)));
        assertEquals("", OptPreferences.getInstance().getString("history_0", ""));
        screen.pause().stop().start().resume(); // the screen goes off and on again
        // After the pause and resume a search must still work and enable the button again when it
        // finishes.
        search("河");
        Wait.until(() -> shown(view(page, R.id.has_result)) && view(page, R.id.search_start).isEnabled());
        EditText input = (EditText) view(page, R.id.search_input);
        input.setText("没有的名字");
        // Enter's key-down starts a search as well.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(() -> shown(view(page, R.id.no_result_textview)));
        // The not-found message quotes the word and is followed by recommendations, with the
        // result area hidden.
        assertEquals("Nothing found for \"没有的名字\". You may like these:", text(view(page, R.id.no_result_textview)));
        assertTrue(shown(view(page, R.id.recommend_line)) && shown(view(page, R.id.search_gridView)));
        assertFalse(shown(view(page, R.id.has_result)));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); // the same press: no second search
        // The button staying enabled after key-up shows that no second search started.
        assertTrue(view(page, R.id.search_start).isEnabled());
    }

    private View historyPopup() {
        click(R.id.ImageButtonHistory);
        // The popup is read from the application's shadow, which keeps the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void theHistoryPopupOffersTheLoginWhenLoggedOut() throws Exception {
        start();
        logout();
        View popup = historyPopup();
        assertTrue(shown(popup.findViewById(R.id.unlogin_ll)));
        popup.findViewById(R.id.btn_personal_click_login).performClick();
        // Tapping login closes the popup before the login dialog is used.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        logInAtTheDialog();
    }

    @Test
    public void theHistoryPopupListsTheLocalCatchUpHistoryAndARowResumesIt() throws Exception {
        LookbackDBManager db = new LookbackDBManager(RuntimeEnvironment.getApplication());
        // Two records for the same wiki on different channels; the first is 3,900,000 ms into its
        // programme, that is 3,900 s or 1 h 5 min.
        db.savePlay("hntv1", "河南卫视", "w1", "http://127.0.0.1/w1.png", "2024-05-04 20:00:00", 3900000);
        db.savePlay("hntv2", "河南都市", "w1", null, "2024-05-03 22:00:00", 60000);
        db.closeDB();
        start();
        View popup = historyPopup();
        ListView rows = (ListView) popup.findViewById(R.id.listView);
        // Only these two records are in the database, so there are two rows.
        Wait.until(() -> rows.getCount() == 2);
        assertFalse(shown(popup.findViewById(R.id.unlogin_ll)));
        // The second record saved is listed first, shown by its channel name.
        assertEquals(Arrays.asList("河南都市", "河南卫视"), rows(rows, R.id.textTitle));
        // Row 1 is the first record, with its 3,900,000 ms shown as hours and minutes.
        assertEquals("Watched to 1 h 5 min", rows(rows, R.id.textTime).get(1));
        clickItem(rows, 1);
        // The player starts only after a load, so the test waits for the intent before taking it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        PlayerActivityEPG.VideoInfo info = (PlayerActivityEPG.VideoInfo) play.getSerializableExtra("VIDEO_INFO");
        // The player gets that channel's five programmes with index 3 as the start, and that
        // programme carries the poster saved in the record.
        assertEquals(3, info.index);
        assertEquals("hntv1", info.channelCode);
        assertEquals(5, info.eventAttrList.size());
        assertEquals("http://127.0.0.1/w1.png", info.eventAttrList.get(3).getEventPoster());
    }

    @Test
    public void theMallTabShowsItsWebPageAndTheBannersPageGoesBackByItsArrow() throws Exception {
        start();
        click(R.id.radioButton13);
        Wait.until(() -> top() instanceof WebViewFragment);
        assertEquals("可美商城", text(view(top(), R.id.textViewTitle)));
        WebView web = (WebView) view(top(), R.id.webViewKeMei);
        // The mall page loads its configured address.
        assertEquals("http://mall.example/app_jump.html?ver=1", shadowOf(web).getLastLoadedUrl());
        // The top-level mall page shows no back arrow.
        assertFalse(shown(view(top(), R.id.iv_title_back)));
        click(R.id.radioButton0);
        Wait.until(() -> ((LinearLayout) activity.findViewById(R.id.homeLayout)).getChildCount() == 4);
        GalleryFlow banner = (GalleryFlow) activity.findViewById(R.id.galleryFlow);
        banner.performItemClick(banner.getSelectedView(), 5, 5);
        Wait.until(() -> child(top()) instanceof WebViewFragment);
        Fragment sub = child(top());
        WebView page = (WebView) view(sub, R.id.webViewKeMei);
        // While the web view can go back, the arrow steps back in its history and the page stays.
        shadowOf(page).setCanGoBack(true);
        view(sub, R.id.iv_title_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(sub, child(top()));
        // Once it cannot go back, the arrow closes the child page.
        shadowOf(page).setCanGoBack(false);
        view(sub, R.id.iv_title_back).performClick();
        Wait.until(() -> child(top()) == null);
    }
}
