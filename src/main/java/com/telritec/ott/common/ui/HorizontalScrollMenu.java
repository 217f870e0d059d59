/*
 * Inflates its layout holding the scroll strip, radio group and pager, and keeps tabs and pager in
 * step both ways. A checked tab sets the pager's page, and the resulting page change calls
 * checkItem, which checks the matching tab, colours it and scrolls the strip to centre it. The
 * tabs are rebuilt from the adapter's titles by setAdapter and notifyDataSetChanged.
 */
package com.telritec.ott.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telritec.ott.pad.R;

/**
 * A strip of tabs over a ViewPager (horizontal_scroll_menu). The tabs are the adapter's page
 * titles; a tab shows its page, and a page turned to shows its tab checked.
 */
public class HorizontalScrollMenu extends LinearLayout {

    private HorizontalScrollView mMenu;
    private RadioGroup mItems;
    private ViewPager mPager;
    private int mCheckedColor = Color.GRAY;
    /**
     * False by default, which makes the pager swallow its own touches.
     */
    private boolean mSwiped;

    public HorizontalScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_menu, this);
        mMenu = (HorizontalScrollView) findViewById(R.id.hsv_menu);
        mItems = (RadioGroup) findViewById(R.id.rg_items);
        mPager = (ViewPager) findViewById(R.id.vp_content);
        mPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the pager handles it, so swiping turns
                // pages only after setSwiped(true).
                return !mSwiped;
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires both on a swipe and on setCurrentItem from a tab, so the strip follows
                // either way.
                checkItem(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
        initMenuItems(adapter);
    }

    /** Rebuilds the tabs and pages after the adapter's titles or pages have changed. */
    public void notifyDataSetChanged(PagerAdapter adapter) {
        // A different adapter takes the full setAdapter path; the same one only refreshes the
        // pager and rebuilds its tabs.
        if (mPager.getAdapter() != adapter) {
            setAdapter(adapter);
            return;
        }
        adapter.notifyDataSetChanged();
        initMenuItems(adapter);
    }

    public void setCheckedBackground(int color) {
        mCheckedColor = color;
        // Repaints now so the current tab takes the new colour.
        checkItem(mPager.getCurrentItem());
    }

    /** Whether the pages can also be turned by swiping; by default only the tabs turn them. */
    public void setSwiped(boolean swiped) {
        mSwiped = swiped;
    }

    public void setMenuVisibility(int visibility) {
        mMenu.setVisibility(visibility);
    }

    private void initMenuItems(PagerAdapter adapter) {
        // Old tabs go first, so repeated calls do not duplicate them.
        mItems.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton item = (RadioButton) inflater.inflate(R.layout.horizontal_scroll_menu_item, mItems, false);
            item.setText(adapter.getPageTitle(i));
            final int position = i;
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Only the tab turning on moves the pager; the tabs that checkItem unchecks
                    // report false and are ignored.
                    if (isChecked) {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            mItems.addView(item);
        }
        // Marks the pager's current page, for example page 0 of a fresh adapter.
        checkItem(mPager.getCurrentItem());
    }

    private void checkItem(int position) {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            RadioButton item = (RadioButton) mItems.getChildAt(i);
            item.setChecked(i == position);
            item.setBackgroundColor(i == position ? mCheckedColor : Color.TRANSPARENT);
        }
        // Null when position is beyond the tabs, for example with no tabs; then nothing scrolls.
        View checked = mItems.getChildAt(position);
        if (checked != null) {
            // Centres the tab: a tab at left 300, 100 wide, in a 400-wide strip scrolls to 300 +
            // (100 - 400) / 2 = 150.
            mMenu.smoothScrollTo(checked.getLeft() + (checked.getWidth() - mMenu.getWidth()) / 2, 0);
        }
    }
}
