/*
 * Drives the EPG pad screen through its browsing paths, using the helpers of EpgScreenTestBase. It
 * covers home with its banner, ticker and four tag columns, then a category tab with child-tag
 * pages and paging. It also covers a wiki detail and its tabs, the more page, catch-up programmes,
 * an actor page and Back. The last tests cover a missing wiki and an EPG server that does not
 * answer. Data arrives on other threads, so each step uses Wait.until for the view state it needs
 * before asserting. A detail screen is found as the child fragment of the current top fragment.
 */
package com.telritec.epg.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telritec.Wait;
import com.telritec.epg.pad.activity.fragment.ActorsDetailsFragment;
import com.telritec.epg.pad.activity.fragment.HomeFragment;
import com.telritec.epg.pad.activity.fragment.VideoDetailsFragment;
import com.telritec.epg.pad.activity.fragment.VideoDetailsMoreFragment;
import com.telritec.epg.pad.activity.fragment.VideoListFragment;
import com.telritec.epg.pad.activity.fragment.WebViewFragment;
import com.telritec.ott.common.dialog.EPGNetworkErrDialog;
import com.telritec.ott.common.dialog.QuitDialog;
import com.telritec.ott.common.ui.DotView;
import com.telritec.ott.common.ui.GalleryFlow;
import com.telritec.ott.common.ui.PullToRefreshView;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.R;
import com.telritec.ott.player.PlayerActivityEPG;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, a category, a wiki's detail with its "more", catch-up and actors, and Back. */
public class EpgBrowseTest extends EpgScreenTestBase {

    /**
     * The home layout holds one view per tag column; its child count tells the tests whether home
     * has loaded.
     */
    private LinearLayout columns() {
        return (LinearLayout) activity.findViewById(R.id.homeLayout);
    }

    private void startAtHome() throws Exception {
        start();
        // Four columns, one per entry of the tag array checked in the first test.
        Wait.until(() -> columns().getChildCount() == 4);
    }

    /** Taps poster i of home column c and waits for the detail it opens. */
    private Fragment openFromColumn(int c, int i, String title) throws Exception {
        // Takes child 0 of column c's grid as the row of posters, then clicks child i in it.
        ViewGroup row = (ViewGroup) ((ViewGroup) columns().getChildAt(c).findViewById(R.id.gridView)).getChildAt(0);
        row.getChildAt(i).performClick();
        // Returns the detail opened inside the current top fragment once its title matches.
        return detail(top(), title);
    }

    private static Fragment detail(Fragment parent, String title) throws Exception {
        // Checking the title as well as the child means a detail still showing another wiki does
        // not count.
        Wait.until(() -> child(parent) != null && title.equals(text(view(child(parent), R.id.textViewTitle))));
        return child(parent);
    }

    @Test
    public void homeShowsTheBannerWithDotsAndCaptionAColumnPerTagAndTheirMore() throws Exception {
        startAtHome();
        // Five dots, one per banner picture.
        Wait.until(() -> ((DotView) activity.findViewById(R.id.dotView)).getChildCount() == 5);
        assertEquals("周末去哪儿", text(activity.findViewById(R.id.textView)));
        Wait.until(() -> "新版点播上线".equals(text(activity.findViewById(R.id.tvMsg1))));
        assertEquals("春节节目单公布", text(activity.findViewById(R.id.tvMsg2)));
        GalleryFlow banner = (GalleryFlow) activity.findViewById(R.id.galleryFlow);
        banner.setSelection(5); // the first picture again, after the last
        // Waits until the selection is on position 5 and its image view has a drawable, so the
        // wrapped position is backed by a real picture.
        Wait.until(() -> banner.getSelectedItemPosition() == 5 && ((ImageView) banner.getSelectedView()).getDrawable() != null);
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            tags.add(text(columns().getChildAt(i).findViewById(R.id.textView)));
        }
        // Column captions must equal the tag array, in order.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.tag)), tags);
        // Column 1's More opens the category list titled after that column's tag.
        columns().getChildAt(1).findViewById(R.id.tvMore).performClick();
        Wait.until(() -> top() instanceof VideoListFragment);
        assertEquals("电影", text(view(top(), R.id.textViewTitle)));
    }

    @Test
    public void aBannerPosterOpensItsWikiAndTheFirstSlotItsWebPage() throws Exception {
        startAtHome();
        GalleryFlow banner = (GalleryFlow) activity.findViewById(R.id.galleryFlow);
        // Position 3 is a poster linked to a wiki. After Back, position 5 wraps to the first
        // picture and opens its web page as a child fragment.
        banner.performItemClick(banner.getSelectedView(), 3, 3);
        detail(top(), "城南旧巷");
        activity.onBackPressed();
        banner.performItemClick(banner.getSelectedView(), 5, 5);
        Wait.until(() -> child(top()) instanceof WebViewFragment);
    }

    @Test
    public void backClosesADetailFirstThenAsksToQuit() throws Exception {
        startAtHome();
        openFromColumn(0, 0, "长河落日");
        // The first Back only pops the detail child and leaves home on top; only the second Back
        // brings the quit dialog.
        activity.onBackPressed();
        assertEquals(null, child(top()));
        assertTrue(top() instanceof HomeFragment);
        activity.onBackPressed();
        assertTrue(dialog() instanceof QuitDialog);
    }

    @Test
    public void pullingHomeDownReloadsTheBannerAndTheColumns() throws Exception {
        startAtHome();
        PullToRefreshView refresh = (PullToRefreshView) activity.findViewById(R.id.home_refresh);
        // Dragging down from y 20 to 400 starts a refresh, and the columns are cleared at once.
        drag(refresh, 20, 400);
        assertEquals(0, columns().getChildCount());
        // The refresh is done once all four columns are back, the pull view has scrolled back to 0
        // and the ticker text shows again.
        Wait.until(() -> columns().getChildCount() == 4 && refresh.getScrollY() == 0
                && "新版点播上线".equals(text(activity.findViewById(R.id.tvMsg1))));
    }

    @Test
    public void aCategoryTabShowsItsChildTagPagesAndPullsTheNextPage() throws Exception {
        start();
        click(R.id.radioButton2);
        leaveAWhile();
        // Waits until the category list is on top and its tab row has been filled from the server.
        Wait.until(() -> top() instanceof VideoListFragment && ((RadioGroup) activity.findViewById(R.id.rg_items)).getChildCount() > 0);
        View menu = activity.findViewById(R.id.hsm_container);
        RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.rg_items);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(text(tabs.getChildAt(i)));
        }
        // An All tab first, then one tab per child tag.
        assertEquals(Arrays.asList("All", "古装", "历史", "都市", "家庭", "武侠"), names);
        tabs.getChildAt(1).performClick();
        // Tab 1 selects page 1 of the menu; its view exists only once the pager has created it,
        // and its grid must hold two wikis.
        Wait.until(() -> page(menu, 1).getView() != null && ((GridView) view(page(menu, 1), R.id.gridview)).getCount() == 2);
        assertEquals(Arrays.asList("长河落日", "剑影江湖"), titles((GridView) view(page(menu, 1), R.id.gridview)));
        leaveAWhile();
        // Dragging up from y 400 to 20 asks for the next page; the toast says everything is
        // loaded, and the count stays at 2.
        drag((PullToRefreshView) view(page(menu, 1), R.id.epg_gridview_refreshView), 400, 20);
        Wait.until(() -> toast(activity.getString(R.string.load_all_data)));
        assertEquals(2, ((GridView) view(page(menu, 1), R.id.gridview)).getCount());
        // back from the search, the page's view is made anew and loads its first page again
        Fragment shown = page(menu, 1);
        click(R.id.ImageButtonSerach);
        // Waiting for the view to become null proves the search replaced the category screen
        // rather than covering it.
        Wait.until(() -> fragment("TITLE") != null && shown.getView() == null);
        activity.onBackPressed();
        Wait.until(() -> shown.getView() != null && ((GridView) view(shown, R.id.gridview)).getCount() > 0);
        // Two again, not four: the rebuilt view starts from the first page instead of adding to
        // the old rows.
        assertEquals(2, ((GridView) view(shown, R.id.gridview)).getCount());
    }

    @Test
    public void aWikiShowsPosterDescriptionCastStillsAndRelated() throws Exception {
        startAtHome();
        Fragment detail = openFromColumn(0, 0, "长河落日");
        // The same grid serves every tab; before any tab is tapped it lists two wikis.
        GridView grid = (GridView) view(detail, R.id.actor_gridview);
        Wait.until(() -> grid.getCount() == 2);
        assertEquals("黄河边一座古城三代人的兴衰。", text(view(detail, R.id.epg_des)));
        assertEquals(Arrays.asList("剑影江湖", "城南旧巷"), titles(grid));
        View name = grid.getChildAt(0).findViewById(R.id.textView);
        Rect shown = new Rect();
        // The first cell's name must be fully on screen: its visible rectangle is as tall as the
        // view.
        assertTrue(name.getGlobalVisibleRect(shown) && shown.height() == name.getHeight());
        view(detail, R.id.tab_actors).performClick();
        assertEquals(Arrays.asList("林晓", "王川"), titles(grid));
        view(detail, R.id.tab_stills).performClick();
        // The stills tab shows three images.
        assertEquals(3, grid.getCount());
        ImageView poster = (ImageView) view(detail, R.id.epg_poster);
        // Waits until the poster is no longer a GradientDrawable, which is how the loaded image is
        // told apart.
        Wait.until(() -> !(poster.getDrawable() instanceof GradientDrawable));
        view(detail, R.id.tab_relat).performClick();
        // Item 0 of the related tab opens that wiki as a new detail.
        clickItem(grid, 0);
        detail(top(), "剑影江湖");
    }

    @Test
    public void moreListsTheWikisOfTheTagDirectorWriterOrStar() throws Exception {
        startAtHome();
        view(openFromColumn(0, 0, "长河落日"), R.id.tab_more).performClick();
        Wait.until(() -> child(top()) instanceof VideoDetailsMoreFragment);
        Fragment more = child(top());
        ListView people = (ListView) view(more, R.id.listView);
        GridView grid = (GridView) view(more, R.id.gridView);
        // Four wikis share the tag, and the people list beside them has five rows.
        Wait.until(() -> grid.getCount() == 4);
        assertEquals(5, people.getCount());
        // Row 1 is typed Director.
        assertEquals("Director", text(people.getAdapter().getView(1, null, people).findViewById(R.id.textType)));
        leaveAWhile();
        // Rows 1 to 3 each list that entry's wikis; after each click the grid must hold exactly
        // those titles, in order.
        String[][] expected = { { "长河落日", "剑影江湖", "大河之源" }, { "长河落日", "城南旧巷", "大河之源", "古都记忆" },
                { "长河落日", "城南旧巷" } };
        for (int row = 1; row <= 3; row++) {
            List<String> wikis = Arrays.asList(expected[row - 1]);
            clickItem(people, row);
            Wait.until(() -> wikis.equals(titles(grid)));
        }
        // Item 1 of the last list opens its wiki.
        clickItem(grid, 1);
        detail(top(), "城南旧巷");
    }

    @Test
    public void aCatchUpProgrammePlaysOnceLoggedIn() throws Exception {
        startAtHome();
        Fragment detail = openFromColumn(0, 0, "长河落日");
        View channels = view(detail, R.id.channel_paly_hrz_menu);
        // Programmes sit in a pager with one page per channel; page 0, the first channel, holds
        // five.
        Wait.until(() -> page(channels, 0).getView() != null && ((ListView) view(page(channels, 0), R.id.channel_paly)).getCount() == 5);
        ListView programmes = (ListView) view(page(channels, 0), R.id.channel_paly);
        assertEquals("河南卫视", text(((RadioGroup) channels.findViewById(R.id.rg_items)).getChildAt(0)));
        // Logged out, tapping a programme starts no player; after logging in at the dialog, the
        // same tap plays.
        logout();
        clickItem(programmes, 2);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        logInAtTheDialog();
        clickItem(programmes, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        PlayerActivityEPG.VideoInfo info = (PlayerActivityEPG.VideoInfo) play.getSerializableExtra("VIDEO_INFO");
        // The extra carries the whole programme list and the tapped index, so the player can go on
        // to the following programmes.
        assertEquals(2, info.index);
        assertEquals("hntv1", info.channelCode);
        assertEquals("w1", info.wikiId);
        assertEquals("长河落日 第3集", info.eventAttrList.get(2).getEventName());
        // The programme's poster is the wiki's large image.
        assertTrue(info.eventAttrList.get(2).getEventPoster().endsWith("/img/w1-large.png"));
    }

    @Test
    public void anActorShowsTheirLifeAndWikis() throws Exception {
        startAtHome();
        Fragment detail = openFromColumn(0, 0, "长河落日");
        GridView grid = (GridView) view(detail, R.id.actor_gridview);
        view(detail, R.id.tab_actors).performClick();
        Wait.until(() -> grid.getCount() == 2);
        clickItem(grid, 1);
        Wait.until(() -> child(top()) instanceof ActorsDetailsFragment);
        Fragment actor = child(top());
        GridView wikis = (GridView) view(actor, R.id.actor_detail_gridview);
        Wait.until(() -> wikis.getCount() == 3);
        assertEquals("男演员，以古装剧和动作片见长。", text(view(actor, R.id.epg_actor_des)));
        assertEquals("王川", text(view(actor, R.id.textViewTitle)));
        clickItem(wikis, 2);
        detail(top(), "破晓行动");
    }

    @Test
    public void aWikiTheServerLacksShowsItsMessage() throws Exception {
        startAtHome();
        // Opens a detail for a wiki id the server does not know, straight into the home fragment's
        // child slot.
        Fragment missing = new VideoDetailsFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("DATA_TRANSLATE", "w404");
        missing.setArguments(args);
        top().getChildFragmentManager().beginTransaction().replace(R.id.child, missing).addToBackStack(null).commit();
        // The server's message for the missing wiki appears as a toast.
        Wait.until(() -> toast("没有这个节目"));
    }

    @Test
    public void anEpgServerThatDoesNotAnswerShowsTheNetworkError() throws Exception {
        // Points the EPG address at port 1 on the local host, where the test expects nothing to
        // answer.
        OptPreferences.getInstance().setString("epgAddress", "http://127.0.0.1:1/Epg");
        start();
        // Both the error dialog and the network-error toast must appear.
        Wait.until(() -> dialog() instanceof EPGNetworkErrDialog && toast(activity.getString(R.string.network_err)));
        // Home stays on top, with no columns.
        assertEquals(0, columns().getChildCount());
        assertTrue(top() instanceof HomeFragment);
    }
}
