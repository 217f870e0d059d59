/*
 * Tracks a drag in mPullState and moves the whole frame with scrollTo, which brings the header,
 * laid out above the top edge, or the footer, laid out below the bottom edge, into view. A pull
 * starts through startPull from either touch method. On release past the full height, the view
 * stays scrolled to show that part, mRefreshing blocks new pulls and the listener runs; otherwise
 * reset scrolls back. The matching complete method ends a refresh through the same reset.
 */
package com.telritec.ott.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telritec.ott.pad.R;

/**
 * Wraps one scrolling view (a grid, a list or a scroll view) and adds pull-to-refresh: pulled down
 * while its content is at the top, the header (refresh_header) shows and, let go past its height,
 * calls the header listener; pulled up at the end, the footer (refresh_footer) does the same for
 * the footer listener. The header or footer stays shown until onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends FrameLayout {

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private View mHeaderView;
    private View mFooterView;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mTouchSlop;
    private int mDownX;
    private int mDownY;
    /**
     * PULL_NONE, PULL_DOWN or PULL_UP; set only in startPull and cleared only in reset.
     */
    private int mPullState = PULL_NONE;
    /**
     * True from a release that starts a refresh until reset; startPull refuses any pull while it
     * holds.
     */
    private boolean mRefreshing;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Smallest move counted as a drag; shorter moves leave touches to the content.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header and footer come first, so the wrapped view is child 2.
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        addView(mHeaderView);
        addView(mFooterView);
    }

    /** Places the header just above the top edge and the footer just below the bottom one. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        // The negative top puts the header outside the bounds, where a negative scroll reveals it.
        mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), right - left, 0);
        mFooterView.layout(0, height, right - left, height + mFooterView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = (int) e.getX();
            mDownY = (int) e.getY();
            // A down is never intercepted, so the content still gets taps; only the start point is
            // kept.
            return false;
        }
        // Intercepting a move sends the rest of the gesture to onTouchEvent.
        return e.getAction() == MotionEvent.ACTION_MOVE && startPull(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = (int) e.getX();
            mDownY = (int) e.getY();
            // Returning true keeps the gesture coming here when no child took the down.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPullState != PULL_NONE || startPull(e)) {
                // Half the finger's travel: a 200 px drag down gives -100, which shows 100 px of
                // header.
                int distance = (mDownY - (int) e.getY()) / 2;
                // Clamped so a pull down never scrolls towards the footer, nor a pull up towards
                // the header.
                scrollTo(0, mPullState == PULL_DOWN ? Math.min(0, distance) : Math.max(0, distance));
                if (mPullState == PULL_DOWN) {
                    // The label tells whether letting go now refreshes: with a 60 px header, at a
                    // scroll of -60 or less.
                    mHeaderText.setText(getScrollY() <= -mHeaderView.getHeight()
                            ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
                } else {
                    mFooterText.setText(getScrollY() >= mFooterView.getHeight()
                            ? R.string.pull_to_refresh_footer_release_label
                            : R.string.pull_to_refresh_footer_pull_label);
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPullState == PULL_DOWN && getScrollY() <= -mHeaderView.getHeight()) {
                // Parks the scroll at exactly the header height, so the header stays shown while
                // loading.
                refreshing(-mHeaderView.getHeight(), mHeaderText, R.string.pull_to_refresh_refreshing_label);
                // Non-null here, as startPull sets PULL_DOWN only when this listener is set.
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            } else if (mPullState == PULL_UP && getScrollY() >= mFooterView.getHeight()) {
                refreshing(mFooterView.getHeight(), mFooterText, R.string.pull_to_refresh_footer_refreshing_label);
                mOnFooterRefreshListener.onFooterRefresh(this);
            } else {
                reset();
            }
            return true;
        }
        return false;
    }

    /** Starts a pull when a move goes vertically past the touch slop towards an end the content is at. */
    private boolean startPull(MotionEvent e) {
        int dy = (int) e.getY() - mDownY;
        // Needs the header, the footer and the wrapped content at index 2; a move more horizontal
        // than vertical is left to the content.
        if (mRefreshing || getChildCount() < 3 || Math.abs(dy) < mTouchSlop
                || Math.abs(dy) < Math.abs((int) e.getX() - mDownX)) {
            return false;
        }
        View content = getChildAt(2);
        // canScrollVertically(-1) false means the content is at its top.
        if (dy > 0 && mOnHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
            mPullState = PULL_DOWN;
        } else if (dy < 0 && mOnFooterRefreshListener != null && !content.canScrollVertically(1)) {
            mPullState = PULL_UP;
        }
        // Stays PULL_NONE when neither end fits, for example dragging down in content scrolled
        // halfway.
        return mPullState != PULL_NONE;
    }

    private void refreshing(int scrollY, TextView text, int label) {
        mRefreshing = true;
        scrollTo(0, scrollY);
        text.setText(label);
    }

    private void reset() {
        // Clears both the pull and any refresh and puts the frame back at scroll 0.
        mRefreshing = false;
        mPullState = PULL_NONE;
        scrollTo(0, 0);
    }

    public void onHeaderRefreshComplete() {
        reset();
    }

    public void onFooterRefreshComplete() {
        reset();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
