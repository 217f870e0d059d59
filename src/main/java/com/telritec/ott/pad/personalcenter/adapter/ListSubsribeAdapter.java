/*
 * Shows the user's programme reservations and lets the user cancel one in delete mode. Each cancel
 * removes the reservation at once, hands the shortened list to the alarm service, and calls the
 * provider on a new thread. If the provider throws, the handler puts the reservation back near its
 * old index, refreshes the alarm list again and shows a toast. Each row's poster is sized so six
 * fit across the screen and is loaded asynchronously from the reservation's logo.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.ImageAsyncTask;
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;

import java.util.List;

public class ListSubsribeAdapter extends AbsBaseAdapter<ReserveInfo> {

    /**
     * Message code for a failed cancel; arg1 holds the old position and obj holds the reservation.
     */
    private static final int MSG_FAIL = 0;
    private boolean delMod;

    /**
     * Runs on the thread that created the adapter, so list changes after a failed cancel happen
     * there and not on the worker.
     */
    private Handler mInnerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FAIL:
                    // the server kept the reservation: it comes back into the list
                    mList.add(Math.min(msg.arg1, mList.size()), (ReserveInfo) msg.obj);
                    notifyDataSetChanged();
                    // Hands the restored list back to the alarm service.
                    ReserveReceiver.getAlarmService().setAlarmList(mList);
                    LargeToast.makeText(mContext, R.string.reserve_cancle_failed, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    public ListSubsribeAdapter(List<ReserveInfo> list) {
        super(list);
    }

    public ListSubsribeAdapter() {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.personal_center_subsribe_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_center_name);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_center_desc);
            holder.poster = (ImageView) convertView.findViewById(R.id.iv_user_center_poster);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
            // six posters per row, 1.4:1 aspect ratio
            params.width = (int) ((AvitApplication.WIDTH - 70) / 6.0);
            // With WIDTH 910: (910 - 70) / 6 = 140 wide, and 140 / 1.4 = 100 high.
            params.height = (int) (params.width / 1.4);
            holder.poster.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The delete button and its listener are looked up and set on each bind, so the listener
        // uses this call's position.
        holder.del_poster = (ImageButton) convertView.findViewById(R.id.ibtn_del_poster);
        holder.del_poster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ReserveInfo reserve = mList.get(position);
                final String channelCode = reserve.getChannelCode();
                final String epgId = reserve.getEpgAttribute().getEpgId();

                // Joined into one string that also names the worker thread, then split again on
                // that thread.
                final String param = channelCode + ";" + epgId;
                // The row is removed before the server call. On a ProviderException it is put
                // back in its place.
                mList.remove(position);
                notifyDataSetChanged();
                ReserveReceiver.getAlarmService().setAlarmList(mList);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String[] params = param.split(";");

                        try {
                            // Only a ProviderException counts as failure. A normal return leaves
                            // the reservation removed.
                            EpgReserveProvider.getInstance().deleteReserse(params[0], params[1],
                                    "delete");
                        } catch (ProviderException e) {
                            e.printStackTrace();
                            // Sends the old position and the reservation to the handler to be
                            // restored.
                            mInnerHandler.obtainMessage(MSG_FAIL, position, 0, reserve).sendToTarget();
                            return;
                        }

                    }
                }, param).start();

            }
        });
        if (delMod) {
            holder.del_poster.setVisibility(View.VISIBLE);
        } else {
            holder.del_poster.setVisibility(View.GONE);
        }

        ReserveInfo reserve = mList.get(position);
        String eventName = reserve.getEpgAttribute().getEventName();
        String beginTime = reserve.getEpgAttribute().getBeginTime();
        holder.name.setText(eventName);
        holder.desc.setText(beginTime);
        String posterUrl = reserve.getLogo();
        // A reservation without a logo leaves the poster as it was.
        if (posterUrl != null) {
            posterUrl = posterUrl.trim().split(";")[0].trim();
            // The clock placeholder is set first; then the task is given the first logo URL and
            // the normal image width.
            holder.poster.setImageResource(R.drawable.na_clock);
            ImageAsyncTask bitmapTask = new ImageAsyncTask(mContext, holder.poster, posterUrl,
                    AvitApplication.getNormalImageWidth(), false);
            bitmapTask.execute();
        }

        return convertView;
    }

    /**
     * Enters delete mode and redraws all rows so their delete buttons appear.
     */
    public void setDelMod() {
        this.delMod = true;
        this.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode and redraws all rows with delete buttons hidden.
     */
    public void cancelDelMod() {
        this.delMod = false;
        this.notifyDataSetChanged();
    }

}
