/*
 * Keeps the image pair and the current index as state and repaints every dot through updateDots
 * whenever any of them changes, so the setters can be called in any order.
 */
package com.telritec.ott.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page-indicator dots: the dot of the current page shows the selected image, the others
 * the normal one.
 */
public class DotView extends LinearLayout {

    private int mSelRes;
    private int mNorRes;
    private int mCurIndex;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setDotImg(int selRes, int norRes) {
        mSelRes = selRes;
        mNorRes = norRes;
        updateDots();
    }

    public void setDotCount(int count) {
        removeAllViews();
        // Four density-independent pixels on each side; at density 2.0 that is 8 px.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            addView(dot);
        }
        updateDots();
    }

    public void setCurIndex(int index) {
        // No range check: an index outside 0..count-1 leaves every dot normal.
        mCurIndex = index;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == mCurIndex ? mSelRes : mNorRes);
        }
    }
}
