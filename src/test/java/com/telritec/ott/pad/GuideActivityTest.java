/*
 * Drives the first-start guide pager in Robolectric with its page buttons and checks which main
 * screen it opens when it finishes. finishGuide sets the use_EPG_server switch before the activity
 * is built. It then walks the four pages forward and back, leaves the last page by its button or
 * by a leftward drag, and returns the intent the finishing guide started. A start with
 * first_time_open_app already false must skip the pages and finish at once.
 */
package com.telritec.ott.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.telritec.epg.pad.activity.MainFrameActivity;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.activity.MainFrameActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GuideActivityTest {

    /** Clicks the view with {@code id} on the pager's current page; pages lie side by side. */
    private static void click(ViewPager vp, int id) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            // The current page is the child whose left edge is the current index times the pager
            // width. With width 1280 and current item 2, that is the child at left 2560; child
            // order alone can't be trusted, since the pager may keep pages in any order.
            if (page.getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                page.findViewById(id).performClick();
                // Idling the main looper runs what the click posted, so the caller's next
                // assertion sees the new current item.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page " + vp.getCurrentItem());
    }

    /** Pages forward and back, then leaves the last page by its button or by a swipe to the left. */
    private static Intent finishGuide(boolean epg, boolean swipe) {
        OptPreferences.getInstance().setBoolean("use_EPG_server", epg);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager vp = guide.vp;
        assertEquals(4, vp.getAdapter().getCount());
        // Page walk: Next moves 0 to 1, Right twice moves to 3, Left three times returns to 0,
        // then Next and two Rights end on page 3, the last.
        click(vp, R.id.imageButtonNext);
        assertEquals(1, vp.getCurrentItem());
        click(vp, R.id.imageButtonRight);
        click(vp, R.id.imageButtonRight);
        assertEquals(3, vp.getCurrentItem());
        click(vp, R.id.imageButtonLeft);
        assertEquals(2, vp.getCurrentItem());
        click(vp, R.id.imageButtonLeft);
        click(vp, R.id.imageButtonLeft);
        click(vp, R.id.imageButtonNext);
        assertEquals(1, vp.getCurrentItem());
        click(vp, R.id.imageButtonRight);
        click(vp, R.id.imageButtonRight);
        if (swipe) {
            View picture = vp.getChildAt(vp.getChildCount() - 1).findViewById(R.id.imageView);
            // The drag goes from x 600 to x 500 within 10 ms, a leftward move of 100 px on the
            // last page's picture.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500, 302, 0));
        } else {
            click(vp, R.id.imageButtonRight);
        }
        assertTrue(guide.isFinishing());
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void firstStartPagesTheGuideThenOpensTheEpgScreen() {
        assertEquals(MainFrameActivity.class.getName(), finishGuide(true, false).getComponent().getClassName());
    }

    @Test
    public void withTheEpgSwitchOffASwipeOffTheLastPageOpensTheOttScreen() {
        assertEquals(MainFrameActivityNew.class.getName(), finishGuide(false, true).getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        // Written before the build, since setup already decides whether to skip the guide.
        OptPreferences.getInstance().setBoolean("first_time_open_app", false);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(guide.isFinishing());
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
