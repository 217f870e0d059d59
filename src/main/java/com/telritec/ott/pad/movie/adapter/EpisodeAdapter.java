/*
 * Supplies a list or grid with episode numbers computed from the position rather than stored:
 * position 0 shows and returns 1, position count - 1 shows count.
 */
package com.telritec.ott.pad.movie.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.pad.R;

/** The episode numbers of a series, 1 to its count. */
public class EpisodeAdapter extends AbsBaseAdapter<Integer> {

    private final int count;

    public EpisodeAdapter(int count) {
        super();
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the layout's root must be a TextView for this cast.
        TextView tv = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.esp_item, parent, false));
        tv.setText(String.valueOf(position + 1));
        return tv;
    }
}
