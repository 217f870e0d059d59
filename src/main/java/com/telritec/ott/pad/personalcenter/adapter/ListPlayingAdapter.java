/*
 * Shows the play history as rows with a poster, a title and how far the user watched. getView
 * loads the first poster URL through the base class's image fetcher and formats the movie's resume
 * point with FormatTime.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.pad.R;

import java.util.List;

public class ListPlayingAdapter extends AbsBaseAdapter<DataMovieInfo> {

    public ListPlayingAdapter(List<DataMovieInfo> list) {
    }

    public ListPlayingAdapter() {
    }

    /**
     * Views of one row, kept as the row's tag.
     */
    class PlayingViewHolder {
        private ImageView poster;
        private TextView title;
        private TextView playingStamp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayingViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_center_playing_record_item, null);
            holder = new PlayingViewHolder();
            holder.poster = (ImageView) convertView.findViewById(R.id.iv_playing_record);
            int normalImgWidth = AvitApplication.getNormalImageWidth();
            int normalImgHeight = AvitApplication.getNormalImageHeight();
            // Replaces the poster's layout params with new ones sized to the normal image
            // dimensions.
            holder.poster
                    .setLayoutParams(new RelativeLayout.LayoutParams(normalImgWidth, normalImgHeight));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.poster
                    .getLayoutParams();
            lp.height = AvitApplication.getNormalImageHeight();
            holder.title = (TextView) convertView.findViewById(R.id.tv_playing_record_name);
            holder.playingStamp = (TextView) convertView.findViewById(R.id.tv_playing_record_stamp);
            convertView.setTag(holder);
        } else {
            holder = (PlayingViewHolder) convertView.getTag();
        }
        DataMovieInfo movie = mList.get(position);

        ImageFetcher fetcher = getImageFetcher();
        if (fetcher != null) {
            try {
                // Only the first ';'-separated URL is loaded. Any failure, such as a null URL, is
                // printed, and the row keeps its old image.
                fetcher.loadImage(movie.getPosterUrl().split(";")[0].trim(), holder.poster);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        holder.title.setText(movie.getTitleBrief());
        holder.playingStamp.setText(FormatTime(movie.getPlayInfo().getResumePoint()));

        return convertView;
    }

    /**
     * Turns milliseconds into the watch text. Whole minutes are rounded down, and hours appear
     * only when there is at least one. For 5,430,000 ms: 90 minutes, so 1 hour and 30 minutes. For
     * 59,999 ms the result is 0 minutes.
     */
    String FormatTime(int millisecond) {

        int min = millisecond / (60 * 1000);
        int hour = min / 60;
        min = min % 60;
        String ret = mContext.getResources().getString(R.string.watch);
        if ( hour > 0 ) {
            ret = ret + hour + mContext.getResources().getString(R.string.hour);
        }
        ret =ret + min + mContext.getResources().getString(R.string.minute);
        return ret;

    }

}
