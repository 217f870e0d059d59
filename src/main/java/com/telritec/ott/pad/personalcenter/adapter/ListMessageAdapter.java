/*
 * Shows a user's messages as rows with a title, a date and sender line, and a summary. The user
 * can read a message's full text in a dialog or, in delete mode, delete it. getView reuses a
 * holder stored as the row's tag but attaches fresh click listeners on every call, so each
 * listener captures the position it was bound at. Deleting removes the message from the list first
 * and calls the provider on a new thread; results with a code other than 200 come back through the
 * inner handler as a toast. Reading runs the provider fetch in an AbsLoadDataHelp and shows the
 * result when it completes.
 */
package com.telritec.ott.pad.personalcenter.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.AbsBaseAdapter;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.operation.Messages;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.ListOfMessageProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.dialog.MessageContentDialog;

import java.util.List;

public class ListMessageAdapter extends AbsBaseAdapter<Messages> {

    /**
     * Message code the handler treats as a failed delete.
     */
    private static final int MSG_FAIL = 0;
    /**
     * Delete mode flag, which swaps the read button for the delete button on each row.
     */
    private boolean delMod;

    /**
     * Context used for toasts and the content dialog.
     */
    private Activity activity;

    /**
     * Receives delete results whose response code is not 200 from worker threads, on the thread
     * that created the adapter, and shows their message.
     */
    private Handler mInnerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FAIL:
                    OperationBeans ob = (OperationBeans) msg.obj;
                    LargeToast.makeText(activity, ob.toString(), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    public ListMessageAdapter(Activity activity) {
        this.activity = activity;
    }

    public ListMessageAdapter(List<Messages> list, Activity activity) {
        super(list);
        this.activity = activity;
    }

    /**
     * Views of one row, kept as the row's tag so a recycled view skips the findViewById lookups.
     */
    class MessageViewHolder {
        private TextView title;
        private TextView from;
        private TextView content;
        private ImageButton delete;
        private ImageButton showContent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = mInflater.inflate(R.layout.user_center_message_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_message_center_title);
            holder.from = (TextView) convertView.findViewById(R.id.tv_message_center_come_from);
            holder.content = (TextView) convertView.findViewById(R.id.tv_message_center_content);
            holder.delete = (ImageButton) convertView
                    .findViewById(R.id.ibtn_user_message_center_del);
            holder.showContent = (ImageButton) convertView
                    .findViewById(R.id.ibtn_user_message_center_show_content);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // Listeners are reattached on each bind, so they use this call's position even when the
        // view is recycled.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read before removal; it also becomes the worker thread's name.
                final String id = "" + mList.get(position).getId();
                // The row vanishes right away. A failed delete shows a toast, but the message is
                // not restored.
                mList.remove(position);
                ListMessageAdapter.this.notifyDataSetChanged();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // deleteMessage runs on the new thread, off the UI thread.
                        OperationBeans opt = ListOfMessageProvider.getInstance().deleteMessage(id);
                        if (opt.getResponseCode() != 200) {
                            Message msg = new Message();
                            msg.what = MSG_FAIL;
                            msg.obj = opt;
                            mInnerHandler.sendMessage(msg);
                        }
                    }
                }, id).start();

            }
        });

        // The read button and a tap on the whole row run the same fetch and dialog.
        holder.showContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // loadData fetches the message body by id. loadDataCompleted shows it in a dialog,
                // or an error toast when the result is null. The message is taken at the tap, as
                // a delete meanwhile shifts the positions.
                final Messages msg = mList.get(position);
                new AbsLoadDataHelp() {

                    @Override
                    public void loadDataCompleted(Object obj) {
                        if (obj == null) {
                            LargeToast.makeText(activity,
                                    mContext.getString(R.string.get_descrption_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String msgContent = (String) obj;
                            MessageContentDialog dialog = new MessageContentDialog(activity,
                                    msg.getTitleBrief(), msg.getProvide(), msgContent,
                                    R.style.DialogBgTransparent);
                            dialog.show();
                        }
                    }

                    @Override
                    public Object loadData() {
                        String msgId = "" + msg.getId();
                        String msgContent;
                        try {
                            msgContent = ListOfMessageProvider.getInstance().getMessageContent(
                                    msgId);
                        } catch (ProviderException e) {
                            e.printStackTrace();
                            // On a ProviderException, the exception's own object is returned in
                            // place of the text.
                            return e.getExceptionObject();
                        }
                        return msgContent;
                    }
                }.start();

            }
        });

        // Same as the read button: tapping anywhere on the row fetches and shows the full message.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message is taken at tap time, as in the read button's handler.
                final Messages msg = mList.get(position);
                new AbsLoadDataHelp() {

                    @Override
                    public void loadDataCompleted(Object obj) {
                        if (obj == null) {
                            LargeToast.makeText(activity,
                                    mContext.getString(R.string.get_descrption_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String msgContent = (String) obj;
                            MessageContentDialog dialog = new MessageContentDialog(activity,
                                    msg.getTitleBrief(), msg.getProvide(), msgContent,
                                    R.style.DialogBgTransparent);
                            dialog.show();
                        }
                    }

                    @Override
                    public Object loadData() {
                        String msgId = "" + msg.getId();
                        String msgContent;
                        try {
                            msgContent = ListOfMessageProvider.getInstance().getMessageContent(
                                    msgId);
                        } catch (ProviderException e) {
                            e.printStackTrace();
                            return e.getExceptionObject();
                        }
                        return msgContent;
                    }
                }.start();

            }
        });

        // The read and delete buttons are mutually exclusive. Both are set on every bind, since
        // rows are recycled across modes.
        if (delMod) {
            holder.showContent.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.showContent.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }

        Messages msg = mList.get(position);
        holder.title.setText(msg.getTitleFull());
        // show only the date part of the message time
        if (msg.getMsgTime().length() > 10) {
            holder.from.setText(msg.getMsgTime().substring(0, 10) + "\t" + msg.getProvide());
        } else {
            // A time of ten characters or fewer is dropped, and only the provider is shown.
            holder.from.setText(msg.getProvide());
        }
        holder.content.setText(msg.getSummaryMedium());

        return convertView;
    }

    /**
     * Enters delete mode and redraws all rows with delete buttons.
     */
    public void setDelMod() {
        this.delMod = true;
        this.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode and redraws all rows with read buttons.
     */
    public void cancelDelMod() {
        this.delMod = false;
        this.notifyDataSetChanged();
    }

}
