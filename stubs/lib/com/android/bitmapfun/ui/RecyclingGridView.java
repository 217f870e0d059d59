/*
 * Stand-in for the RecyclingGridView that came with the "BitmapFun" sample library, which no
 * registry serves: a grid that holds its image loads back while it is flung.
 */
package com.android.bitmapfun.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.android.bitmapfun.util.ImageFetcher;

public class RecyclingGridView extends GridView {

    public RecyclingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFetcher(final ImageFetcher fetcher) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                fetcher.setPauseWork(state == SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }
}
