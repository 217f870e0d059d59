/*
 * Shows the detail page for one hot-news item, which arrives as a serialized NodeInfo under the
 * "news_detail" argument. It clears the container, inflates the detail layout and swaps the
 * title-bar logo for a back button. It then fills in the title, time, source and body. The title
 * and body each prefer the fuller field and fall back to the brief or short one when the fuller
 * field is empty.
 */
package com.telritec.epg.pad.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.data.bean.common.NodeInfo;
import com.telritec.ott.pad.R;

public class HotMsgDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent is emptied before inflating so that no earlier view stays beside this page;
        // inflate is given attachToRoot false, so the fragment system attaches the returned view
        // itself.
        container.removeAllViews();
        View v = inflater.inflate(R.layout.epg_news_detail_layout, container, false);

        v.findViewById(R.id.iv_title_logo).setVisibility(View.GONE);
        v.findViewById(R.id.iv_title_back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        // Returning true consumes every touch on the page's root, so taps on its empty areas do
        // not reach views lying behind it.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView txv = (TextView) v.findViewById(R.id.textViewTitle);
        txv.setText(getString(R.string.hot_detail));

        TextView txv_news_title = (TextView) v.findViewById(R.id.news_title);
        TextView txv_news_time = (TextView) v.findViewById(R.id.news_time);
        TextView txv_news_from = (TextView) v.findViewById(R.id.news_from);
        TextView txv_news_content = (TextView) v.findViewById(R.id.news_content);
        NodeInfo mInfo = null;
        // With no arguments, or no "news_detail" entry, the text views keep whatever the layout
        // defines.
        if (getArguments() != null) {
            mInfo = (NodeInfo) getArguments().getSerializable("news_detail");
            if (null != mInfo) {
                // Example: an empty titleFull with titleBrief "Weather" shows "Weather".
                txv_news_title.setText(TextUtils.isEmpty(mInfo.getTitleFull()) ? mInfo.getTitleBrief() : mInfo.getTitleFull());
                txv_news_time.setText(mInfo.getStartDateTime());
                // The source line is built only from two string resources, not from the NodeInfo.
                txv_news_from.setText((getString(R.string.news_from) + getString(R.string.henacable)));
                txv_news_content.setText(TextUtils.isEmpty(mInfo.getSummaryMedium()) ? mInfo.getSummaryShort() : mInfo.getSummaryMedium());
            }
        }

        return v;
    }

}
