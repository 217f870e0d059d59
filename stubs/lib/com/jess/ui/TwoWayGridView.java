/*
 * Stand-in for TwoWayGridView of the TwoWayView library ("com.jess.ui"), which no registry
 * serves: here a grid of one row that scrolls sideways, built on HorizontalScrollView. Every item
 * of the adapter gets a view in the row; the views are rebuilt when the adapter's data change.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TwoWayGridView extends TwoWayAbsListView {

    private LinearLayout mRow;
    private ListAdapter mAdapter;
    private int mRowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHorizontalSpacing;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    public void setRowHeight(int rowHeight) {
        mRowHeight = rowHeight;
        fillRow();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        fillRow();
    }

    /** Lays out one view per item, handing the adapter the view that had its place before. */
    private void fillRow() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            old.add(mRow.getChildAt(i));
        }
        mRow.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, mRow);
            ViewGroup.LayoutParams itemParams = child.getLayoutParams();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    itemParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : itemParams.width, mRowHeight);
            lp.leftMargin = i == 0 ? 0 : mHorizontalSpacing;
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(child, lp);
        }
    }
}
