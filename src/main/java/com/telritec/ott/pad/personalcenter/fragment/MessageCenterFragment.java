/*
 * Shows the user's messages in a list and lets the user switch the list in and out of a delete
 * mode with two buttons. onCreateView inflates the layout and keeps the list and both buttons.
 * onActivityCreated then binds a new adapter to that list and starts an AbsLoadDataHelp that reads
 * the shared message provider. The load result is either a MessageCode, shown as a toast, or the
 * message list, which is handed to the adapter. Button clicks only change the adapter's mode and
 * which of the two buttons is visible.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.operation.Messages;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.ListOfMessageProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.adapter.ListMessageAdapter;

import java.util.List;

public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {

    private ListMessageAdapter messageAdapter;
    private List<Messages> lstMsgs = null;
    private ListView lv;
    private AbsDataListProvider<Messages> msgProvider;
    private Activity mActivity;
    private Button btn_del, btn_cancel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // This must run after onCreateView, because initListWidget binds the adapter to lv, which
        // is only assigned there.
        initListWidget();

        AbsLoadDataHelp dh = new AbsLoadDataHelp() {
            @Override
            public void loadDataCompleted(Object obj) {
                // A null result or a missing adapter leaves the list as it is.
                if (messageAdapter != null && obj != null) {
                    // A MessageCode result is shown as a long toast, unless its text is empty, in
                    // which case nothing is shown.
                    if (obj instanceof MessageCode) {
                        MessageCode msg = (MessageCode) obj;
                        if (msg.toString().length() > 0) {
                            LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any other non-null result is cast without a check and taken as the full
                        // message list.
                        messageAdapter.setList((List<Messages>)obj);
                    }
                }
            }

            @Override
            public Object loadData() {
                try {
                    // The provider's update flag is set before each read. Any ProviderException is
                    // turned into its exception object, which is returned in place of the list.
                    msgProvider.setUpdate(true);
                    // The last loaded list is also kept in the lstMsgs field.
                    lstMsgs = msgProvider.getList();
                } catch (ProviderException e) {
                    e.printStackTrace();
                    return e.getExceptionObject();
                }
                return lstMsgs;
            }
        };
        dh.start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_message_center_listview, container, false);

        btn_del = (Button) v.findViewById(R.id.btn_message_center_del);
        btn_cancel = (Button) v.findViewById(R.id.btn_message_center_cancel);
        btn_del.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        lv = (ListView) v.findViewById(R.id.lv_user_message_center);
        return v;
    }

    private void initListWidget() {
        // msgProvider comes from the ListOfMessageProvider singleton, so this fragment reads the
        // same provider as any other code that uses that instance.
        msgProvider = ListOfMessageProvider.getInstance().msgProvider;
        messageAdapter = new ListMessageAdapter(getActivity());
        lv.setAdapter(messageAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.btn_message_center_del:
            // Entering delete mode hides Delete and shows Cancel. Cancelling reverses this, so
            // after any click exactly one of the two buttons is visible.
            messageAdapter.setDelMod();
            btn_del.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);

            break;
        case R.id.btn_message_center_cancel:
            messageAdapter.cancelDelMod();
            btn_del.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);

            break;
        }
    }
}
