package com.telritec.ott.pad;

import android.support.v4.view.PagerAdapter;

/** A pager adapter of this app's paged screens. */
public abstract class BasePageAdapter extends PagerAdapter {
}
