package com.telritec.ott.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telritec.ott.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final List<String> calls = new ArrayList<String>();

    /** A PullToRefreshView around a short list, which cannot scroll either way. */
    private PullToRefreshView showPullView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshView view = new PullToRefreshView(activity, null);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b" }));
        view.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Drags a finger from fromY to toY and lets go. */
    private static void drag(ViewGroup view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int step = toY > fromY ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullingUpPastTheFooterLoadsMoreUntilComplete() {
        PullToRefreshView view = showPullView();
        view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView v) {
                calls.add("footer");
            }
        });

        drag(view, 300, 260);
        assertEquals("a short pull springs back", 0, calls.size());
        assertEquals(0, view.getScrollY());

        drag(view, 300, 20);
        assertEquals(1, calls.size());
        assertEquals("the footer stays shown while loading", true, view.getScrollY() > 0);
        drag(view, 300, 20);
        assertEquals("no second load while one runs", 1, calls.size());

        view.onFooterRefreshComplete();
        assertEquals(0, view.getScrollY());
        drag(view, 300, 20);
        assertEquals(2, calls.size());
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilComplete() {
        PullToRefreshView view = showPullView();
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView v) {
                calls.add("header");
            }
        });

        drag(view, 20, 300);
        assertEquals(1, calls.size());
        assertEquals(true, view.getScrollY() < 0);
        view.onHeaderRefreshComplete();
        assertEquals(0, view.getScrollY());

        drag(view, 300, 20);
        assertEquals("pulling up without a footer listener does nothing", 1, calls.size());
    }

    private static int dotColor(DotView dots, int i) {
        return ((GradientDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void dotViewMovesItsCurrentDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DotView dots = new DotView(activity, null);
        dots.setDotImg(R.drawable.dot_sel, R.drawable.dot);
        dots.setDotCount(3);
        int sel = ((GradientDrawable) activity.getResources().getDrawable(R.drawable.dot_sel)).getColor().getDefaultColor();
        int nor = ((GradientDrawable) activity.getResources().getDrawable(R.drawable.dot)).getColor().getDefaultColor();

        assertEquals(sel, dotColor(dots, 0));
        assertEquals(nor, dotColor(dots, 1));
        dots.setCurIndex(2);
        assertEquals(nor, dotColor(dots, 0));
        assertEquals(nor, dotColor(dots, 1));
        assertEquals(sel, dotColor(dots, 2));
    }

    @Test
    public void scrollMenuTabsFollowThePagesTitles() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HorizontalScrollMenu menu = new HorizontalScrollMenu(activity, null);
        activity.setContentView(menu);
        final List<String> titles = new ArrayList<String>();
        titles.add("all");
        titles.add("news");
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new Fragment();
            }

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.rg_items);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.vp_content);

        menu.notifyDataSetChanged(adapter);
        titles.add("sports");
        menu.notifyDataSetChanged(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.getChildCount());
        assertEquals("sports", ((RadioButton) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(true, ((RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals(false, ((RadioButton) tabs.getChildAt(2)).isChecked());
    }
}
