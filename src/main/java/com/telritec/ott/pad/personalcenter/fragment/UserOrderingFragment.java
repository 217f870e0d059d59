/*
 * Shows the user's order records in a grid, reusing the poster grid layout with the ordering title
 * and with its delete button hidden. onCreateView keeps the grid. onActivityCreated then binds a
 * new ListOrderingAdapter to that grid, using the orderingProvider of the ListOfImageProvider
 * singleton, and starts an AbsLoadDataHelp to load the records. The load result is either a
 * MessageCode, shown as a toast, or the record list, which is handed to the adapter.
 */
package com.telritec.ott.pad.personalcenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.base.BaseFragment;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.common.OrderRecord;
import com.telritec.ott.data.provider.abs.AbsDataListProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.personalcenter.ListOfImageProvider;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.adapter.ListOrderingAdapter;

import java.util.List;

public class UserOrderingFragment extends BaseFragment {

    private ListOrderingAdapter orderingAdapter;
    private GridView gv;
    private AbsDataListProvider<OrderRecord> orderingProvider;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // This must run after onCreateView, because initGridWidget binds the adapter to gv, which
        // is only assigned there.
        initGridWidget();

        AbsLoadDataHelp dh = new AbsLoadDataHelp() {
            @Override
            public void loadDataCompleted(Object obj) {
                // A null result or a missing adapter leaves the grid as it is. A MessageCode with
                // empty text shows no toast.
                if (orderingAdapter != null && obj != null) {
                    if (obj instanceof MessageCode) {
                        MessageCode msg = (MessageCode) obj;
                        if (msg.toString().length() > 0) {
                            LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any other non-null result is cast without a check and taken as the full
                        // record list.
                        orderingAdapter.setList((List<OrderRecord>)obj);
                    }
                }
            }

            @Override
            public Object loadData() {
                try {
                    // The update flag is set before each read. A ProviderException is returned as
                    // its exception object in place of the list.
                    orderingProvider.setUpdate(true);
                    return orderingProvider.getList();
                } catch (ProviderException e) {
                    e.printStackTrace();
                    return e.getExceptionObject();
                }
            }
        };
        dh.start();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_poster_grid_view, container, false);
        TextView tv = (TextView) v.findViewById(R.id.tv_user_poster_grid);
        tv.setText(R.string.title_ordering);
        Button btn = (Button) v.findViewById(R.id.btn_user_poster_del);
        // INVISIBLE hides the delete button but keeps its space in the layout, unlike GONE.
        btn.setVisibility(View.INVISIBLE);
        gv = (GridView) v.findViewById(R.id.gv_user_poster_record);
        return v;
    }

    private void initGridWidget() {
        orderingProvider = ListOfImageProvider.getInstance().orderingProvider;
        orderingAdapter = new ListOrderingAdapter();
        gv.setAdapter(orderingAdapter);
    }
}
