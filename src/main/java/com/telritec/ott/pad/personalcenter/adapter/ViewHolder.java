/*
 * Shared row views for the bookmark, order and reservation adapters, plus the position a row
 * shows.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    protected TextView name, desc;
    protected ImageView poster;
    protected ImageButton del_poster;
    protected int position;
}
