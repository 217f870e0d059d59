/*
 * Tests two custom widgets in Robolectric. DotView is checked by reading the colour of the
 * drawable on each dot child. HorizontalScrollMenu is fed a pager adapter, which builds one radio
 * tab per page title, and the test checks that a tab click and a page change stay in sync.
 */
package com.telritec.ott.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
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

    /**
     * Assumes that every DotView child is an ImageView holding a GradientDrawable; the selected
     * and the normal dot are told apart only by that drawable's default colour.
     */
    private static int dotColor(DotView dots, int i) {
        return ((GradientDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void dotViewMovesItsCurrentDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DotView dots = new DotView(activity, null);
        dots.setDotImg(R.drawable.dot_sel, R.drawable.dot);
        dots.setDotCount(3);
        // The expected colours are read from the same drawable resources, so the assertions do not
        // depend on the actual colour values.
        int sel = ((GradientDrawable) activity.getResources().getDrawable(R.drawable.dot_sel)).getColor().getDefaultColor();
        int nor = ((GradientDrawable) activity.getResources().getDrawable(R.drawable.dot)).getColor().getDefaultColor();

        // After the count is set to three, index 0 is the current dot and the others show the
        // normal drawable.
        assertEquals(sel, dotColor(dots, 0));
        assertEquals(nor, dotColor(dots, 1));
        // Moving to index 2 must also return dot 0 to the normal drawable, so only one dot is
        // selected.
        dots.setCurIndex(2);
        assertEquals(nor, dotColor(dots, 0));
        assertEquals(nor, dotColor(dots, 1));
        assertEquals(sel, dotColor(dots, 2));
    }

    @Test
    public void scrollMenuTabsFollowThePagesTitles() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HorizontalScrollMenu menu = new HorizontalScrollMenu(activity, null);
        // The menu is made the content view, so it is attached to a window while pages and tabs
        // are built.
        activity.setContentView(menu);
        final List<String> titles = new ArrayList<String>();
        titles.add("all");
        titles.add("news");
        // getCount and getPageTitle read the live titles list, so adding to that list changes what
        // the next notifyDataSetChanged sees.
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

        // The first call builds tabs for two titles; after "sports" is added, the second call must
        // rebuild them, leaving three rather than five.
        menu.notifyDataSetChanged(adapter);
        titles.add("sports");
        menu.notifyDataSetChanged(adapter);
        // Runs the work posted to the main looper before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.getChildCount());
        assertEquals("sports", ((RadioButton) tabs.getChildAt(2)).getText().toString());

        // Clicking tab 2 moves the pager to page 2, and setting page 1 on the pager checks tab 1
        // and unchecks tab 2, so the sync works in both directions.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(true, ((RadioButton) tabs.getChildAt(1)).isChecked());
        assertEquals(false, ((RadioButton) tabs.getChildAt(2)).isChecked());
    }
}
