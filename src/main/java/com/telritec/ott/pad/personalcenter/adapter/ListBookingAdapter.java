/*
 * Binds bookmarked movies to poster rows for a fragment, and lets the user open a movie's detail
 * page or, in delete mode, remove a bookmark. getView inflates a row only once and wires its two
 * click listeners against the holder's position field. It then rebinds the title, poster and
 * delete button visibility on every call. A delete removes the item from the shared list at once
 * and sends the delete request on a worker thread. A failure reaches the UI only as a toast
 * through the inner handler, and the item is not put back. setDelMod and cancelDelMod flip the
 * mode flag that getView reads.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bitmapfun.util.ImageFetcher;
import com.telritec.ott.common.app.AvitApplication;
import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.data.bean.common.DataMovieInfo;
import com.telritec.ott.data.bean.operation.Bookmark;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.data.portal.req.json_bookmark;
import com.telritec.ott.data.provider.personalcenter.UserOperateProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.movie.DetailFragment;

import java.io.Serializable;
import java.util.List;

public class ListBookingAdapter extends AbsBaseAdapter<Bookmark> implements Serializable {

    private static final transient long serialVersionUID = 4878968696795017520L;
    /**
     * Key under which the adapter itself is stored in the detail fragment's argument bundle.
     */
    public static final String BOOK_ADAPTER = "BOOK_ADAPTER";
    /**
     * Host fragment, used to reach the activity's fragment manager when a poster is tapped.
     */
    private transient Fragment fragment;
    /**
     * True while in delete mode: delete buttons are shown and poster taps are ignored.
     */
    private transient boolean delMod;

    /**
     * The only message code the inner handler acts on.
     */
    private static final transient int MSG_DELETE_FAILED = 0;

    /**
     * Bound to the looper of the thread that builds the adapter. Worker threads post failed delete
     * results here (null when the portal did not answer), whose message is shown.
     */
    private transient Handler mInnerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_FAILED:
                    OperationBeans ob = (OperationBeans) msg.obj;
                    LargeToast.makeText(mContext, ob == null ? mContext.getString(R.string.network_err)
                            : ob.toString(), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    public ListBookingAdapter(List<Bookmark> list, Fragment fragment) {
        super(list);
        this.fragment = fragment;
    }

    /**
     * The list is not passed here, so the base class's no-argument constructor sets up its initial
     * state.
     */
    public ListBookingAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_center_image_view_item, parent, false);
            holder = new ViewHolder();
            // The listeners read the position the row is bound to now, as rows are recycled.
            final ViewHolder row = holder;
            holder.poster = (ImageView) convertView.findViewById(R.id.iv_user_center_poster);
            // The poster is sized to the app-wide normal image dimensions, then scaled to fill
            // them exactly.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
            lp.height = AvitApplication.getNormalImageHeight();
            lp.width = AvitApplication.getNormalImageWidth();
            holder.poster.setLayoutParams(lp);
            holder.poster.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_center_name);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_user_center_desc);
            // The description line is not used for bookmarks.
            holder.desc.setVisibility(View.GONE);
            holder.poster.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In delete mode a poster tap does nothing.
                    if (!delMod) {
                        Bookmark booking = mList.get(row.position);
                        DataMovieInfo movieInfo = booking.getMovieInfo();

                        // The detail fragment is added on top of R.id.content and put on the back
                        // stack, so Back returns to this list.
                        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                        Fragment detail = new DetailFragment();
                        Bundle bdl = new Bundle();
                        bdl.putSerializable("DATA_TRANSLATE", movieInfo);
                        // The adapter itself goes into the arguments under BOOK_ADAPTER, which
                        // needs the class to be Serializable.
                        bdl.putSerializable(BOOK_ADAPTER, ListBookingAdapter.this);
                        detail.setArguments(bdl);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.content, detail);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });

            holder.del_poster = (ImageButton) convertView.findViewById(R.id.ibtn_del_poster);
            holder.del_poster.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bookmark's fields are read before it is removed, because the worker
                    // thread needs them after the row is gone.
                    Bookmark booking = mList.get(row.position);
                    DataMovieInfo movie = booking.getMovieInfo();
                    final int id = booking.getId();
                    final String assetId = movie.getAssetId();
                    final String name = movie.getTitleBrief();
                    final String poId = movie.getPoId();
                    // id;assetId;name;poId, the worker thread's name
                    final String threadP = id + ";" + assetId + ";" + name + ";" + poId;
                    // The item is removed before the server answers. A failed delete is reported,
                    // but the item stays removed.
                    mList.remove(row.position);
                    notifyDataSetChanged();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Builds the delete request from the user code and the bookmark's ids,
                            // then asks the portal for an OperationBeans result.
                            String userCode = UserOperateProvider.getInstance().getUserCode();
                            json_bookmark json = new json_bookmark(userCode, assetId, name, poId);
                            json.setId("" + id);
                            json.setType("delete");

                            OperationBeans opt = PortalDeal.getDataObject(json,
                                    OperationBeans.class);
                            // A null result or any response code other than 200 counts as failure.
                            // The result, possibly null, goes to the handler, which shows the
                            // network error text for null.
                            if (opt == null || opt.getResponseCode() != 200) {
                                Message msg = new Message();
                                msg.what = MSG_DELETE_FAILED;
                                msg.obj = opt;
                                mInnerHandler.sendMessage(msg);
                            }
                        }
                    }, threadP).start();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind, since a recycled row may have been drawn in the other
        // mode.
        if (delMod) {
            holder.del_poster.setVisibility(View.VISIBLE);
        } else {
            holder.del_poster.setVisibility(View.GONE);
        }

        // Records the position this row now shows, which the click listeners read.
        holder.position = position;
        Bookmark booking = mList.get(position);
        DataMovieInfo movie = booking.getMovieInfo();

        holder.name.setText(movie.getTitleBrief());

        String posterUrl = booking.getMovieInfo().getPosterUrl();
        ImageFetcher fetcher = getImageFetcher();
        // No image is loaded when the base class has no fetcher. Any failure while loading, such
        // as a null URL, is printed, and the row keeps whatever poster it had.
        if (fetcher != null) {
            try {
                // only the first of the ';'-separated poster URLs is shown
                fetcher.loadImage(posterUrl.split(";")[0].trim(), holder.poster);
            } catch (Exception e) {
                e.printStackTrace();

            }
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
     * Leaves delete mode and redraws, so delete buttons hide and poster taps open details again.
     */
    public void cancelDelMod() {
        this.delMod = false;
        this.notifyDataSetChanged();
    }
}
