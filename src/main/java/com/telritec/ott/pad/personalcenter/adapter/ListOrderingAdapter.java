/*
 * Shows the user's order records as rows with the offer name, a price wrapped in two currency
 * strings, and a placeholder picture for the kind of offer. getView reads each OrderRecord's offer
 * info and falls back to fixed text and type 0 when that info is null.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.data.bean.common.OrderRecord;
import com.telritec.ott.pad.R;

import java.util.List;

public class ListOrderingAdapter extends AbsBaseAdapter<OrderRecord> {

    public ListOrderingAdapter(List<OrderRecord> list) {
    }

    public ListOrderingAdapter() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The record is read before the holder, so the first-build branch can pick the poster.
        OrderRecord ordering = mList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_center_image_view_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_center_name);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_center_desc);
            holder.poster = (ImageView) convertView.findViewById(R.id.iv_user_center_poster);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.poster
                    .getLayoutParams();
            lp.height = AvitApplication.getNormalImageHeight();
            lp.width = AvitApplication.getNormalImageWidth();
            holder.poster.setLayoutParams(lp);
            holder.poster.setScaleType(ImageView.ScaleType.FIT_XY);
            // poType 1 is a package offer
            if (ordering.getPoInfo() != null && ordering.getPoInfo().getPoType() == 1) {
                holder.poster.setImageResource(R.drawable.na_package);
            } else {
                holder.poster.setImageResource(R.drawable.na_nor);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Without offer info, the name shows the text "null" and the price shows 0.0.
        String poName = ordering.getPoInfo() == null ? "null" : ordering.getPoInfo().getPoName();
        String price = mContext.getString(R.string.money_mark_ch)
                + (ordering.getPoInfo() == null ? "0.0" : ordering.getPoInfo().getPrice())
                + mContext.getString(R.string.money_y_ch);
        // Missing offer info counts as type 0, which gets the ordinary picture.
        int type = ordering.getPoInfo() != null ? ordering.getPoInfo().getPoType() : 0;
        holder.name.setText(poName);

        holder.desc.setText(price);
        // The picture is set again on every bind, because a recycled row may have shown the other
        // kind of offer.
        holder.poster.setImageResource(type == 1 ? R.drawable.na_package : R.drawable.na_nor);

        return convertView;
    }

}
