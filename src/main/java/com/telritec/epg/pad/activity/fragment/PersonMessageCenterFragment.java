/*
 * Lists the user's messages, with an empty-state tip and a delete/cancel pair that toggles the
 * adapter's delete mode. onCreateView binds the views, hides the delete button and hides the tip.
 * onActivityCreated creates the adapter and provider, then loads the list on a worker through
 * AbsLoadDataHelp. loadData returns either the message list or, when the provider throws, the
 * exception's object, and loadDataCompleted tells them apart by checking for MessageCode. The
 * delete button becomes visible once a non-empty list arrives.
 */
package com.telritec.epg.pad.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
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

/**
 * 消息中心界面
 */
public class PersonMessageCenterFragment extends BaseFragment implements View.OnClickListener {
	private ListMessageAdapter messageAdapter;
	private TextView nodata_tips;
	private Button btn_del, btn_cancel;
	private AbsDataListProvider<Messages> msgProvider;
	private Activity mActivity;
	private ListView lv;
	/**
	 * Last list fetched on the worker thread; it stays null until loadData succeeds.
	 */
	private List<Messages> lstMsgs = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.epg_user_message_center_listview, container, false);
		btn_del = (Button) v.findViewById(R.id.btn_message_center_del);
		btn_cancel = (Button) v.findViewById(R.id.btn_message_center_cancel);
		
		btn_del.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// Stays hidden until a non-empty list arrives, so delete mode cannot be entered before any
		// messages are shown.
		btn_del.setVisibility(View.INVISIBLE);
		
		nodata_tips = (TextView) v.findViewById(R.id.no_data_tips);
		nodata_tips.setText(R.string.no_message);
		nodata_tips.setVisibility(View.GONE);
		lv = (ListView)v.findViewById(R.id.lv_user_message_center);
		return v;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Must run before the load starts, because loadData reads msgProvider and
		// loadDataCompleted needs messageAdapter.
		initListWidget();
		new AbsLoadDataHelp() {
			@Override
			public void loadDataCompleted(Object obj) {
				if (messageAdapter != null && obj != null) {
					// A MessageCode comes from a ProviderException: its text, if non-empty, is
					// toasted, and the empty state is shown.
					if(obj instanceof MessageCode){
						MessageCode msg = (MessageCode)obj;
						if(msg.toString().length() > 0 || !TextUtils.isEmpty(msg.toString())){
							LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
						}
						nodata_tips.setVisibility(View.VISIBLE);
						btn_del.setVisibility(View.INVISIBLE);						
					}
					else{
						List<Messages> list = (List<Messages>) obj;
						// A null or empty list shows the no-data tip; a non-empty list fills the
						// adapter and shows the delete button.
						if (list != null && list.size() > 0) {
							messageAdapter.setList(list);
							nodata_tips.setVisibility(View.GONE);						
							btn_del.setVisibility(View.VISIBLE);
						} else {
							nodata_tips.setVisibility(View.VISIBLE);						
							btn_del.setVisibility(View.INVISIBLE);
						}						
					}
	                
				} else {
					nodata_tips.setVisibility(View.VISIBLE);
					btn_del.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public Object loadData() {
                try{
					msgProvider.setUpdate(true);
					lstMsgs = msgProvider.getList();
                }catch(ProviderException e){
                	e.printStackTrace();
                	// Returning the exception's object instead of the list lets loadDataCompleted
                	// report the error.
                	return e.getExceptionObject();
                }
				return lstMsgs;
			}
		}.start();	
	}
	
	private void initListWidget() {
		msgProvider = ListOfMessageProvider.getInstance().msgProvider;
		messageAdapter = new ListMessageAdapter(getActivity());
		lv.setAdapter(messageAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Entering delete mode swaps the delete button for the cancel button.
		case R.id.btn_message_center_del:
			messageAdapter.setDelMod();
			
			btn_del.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_message_center_cancel:
			messageAdapter.cancelDelMod();
			
			btn_del.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
			// Leaving delete mode recomputes the empty tip and the delete button from the
			// adapter's current count.
			int count = messageAdapter.getCount();
			// With a count of 0 the tip shows and the delete button is hidden again, so delete
			// mode cannot be re-entered on an empty list.
			if (count !=0){
				nodata_tips.setVisibility(View.GONE);
			}else{
				nodata_tips.setVisibility(View.VISIBLE);
				btn_del.setVisibility(View.INVISIBLE);
			}
			
			break;
		}
	}


}
