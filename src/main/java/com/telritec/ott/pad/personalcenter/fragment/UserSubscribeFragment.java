/*
 * Shows the user's ReserveInfo reservations in a six-column grid, with delete and cancel buttons
 * that switch the adapter's delete mode. onCreateView inflates the layout and finds the grid.
 * onActivityCreated then binds a ListSubsribeAdapter and starts an AbsLoadDataHelp that asks
 * EpgReserveProvider for the reserve list. A loaded list goes first to the alarm service from
 * ReserveReceiver and then to the adapter. A MessageCode result is shown as a toast instead.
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
import com.telritec.ott.data.bean.operation.ReserveInfo;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.live.EpgReserveProvider;
import com.telritec.ott.live.broadcast.ReserveReceiver;
import com.telritec.ott.pad.R;
import com.telritec.ott.pad.personalcenter.adapter.ListSubsribeAdapter;

import java.util.List;

public class UserSubscribeFragment extends BaseFragment implements View.OnClickListener{

	private Activity mActivity;
	private GridView gv;
	private ListSubsribeAdapter subsribeAdapter;
	private Button btn_del;
	private Button btn_cancel;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// This relies on gv, which onCreateView sets before Android calls onActivityCreated.
		initGridWidget();
		new AbsLoadDataHelp() {
			
			@Override
			public void loadDataCompleted(Object result) {
				// A null adapter or a null result leaves the grid unchanged.
				if(subsribeAdapter==null || result==null){
					return;
				}else if(result instanceof MessageCode){
					MessageCode msg = (MessageCode)result;
					// A message with empty text shows no toast.
					if(msg.toString().length()>0){
					LargeToast.makeText(mActivity, msg.toString(), Toast.LENGTH_LONG).show();
					}
				}else{
					List<ReserveInfo> list = (List<ReserveInfo>)result;
					if(list!=null){
					try {
						// A failure in the alarm service is only printed, so the adapter is still
						// updated below.
						ReserveReceiver.getAlarmService().setAlarmList(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					subsribeAdapter.setList(list);
				}
			}
			
			@Override
			public Object loadData() {
				List<ReserveInfo> lstSubscribe;
				try {
					lstSubscribe = EpgReserveProvider.getInstance().getReserveList(true);
				} catch (ProviderException e) {
					// On failure the worker returns the exception's object instead of a list, and
					// loadDataCompleted shows it as a toast when it is a MessageCode.
					e.printStackTrace();
					return e.getExceptionObject();
				}
				return lstSubscribe;
			}
		}.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.user_poster_grid_view, container,false);
		TextView tv = (TextView)v.findViewById(R.id.tv_user_poster_grid);
		tv.setText(R.string.title_subscribe);
		btn_del = (Button)v.findViewById(R.id.btn_user_poster_del);
		btn_cancel = (Button)v.findViewById(R.id.btn_user_poster_cancel);
		btn_del.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		gv = (GridView)v.findViewById(R.id.gv_user_poster_record);
		// The column count is set here in code on the grid from the shared poster layout.
		gv.setNumColumns(6);
		return v;
	}

	private void initGridWidget(){
		subsribeAdapter = new ListSubsribeAdapter();
		gv.setAdapter(subsribeAdapter);
	}

	@Override
	public void onClick(View v) {
		// The two buttons swap visibility, so after either press only the one that undoes the
		// current mode is shown. The adapter enters or leaves delete mode to match.
		switch(v.getId()){
		case R.id.btn_user_poster_del:
			subsribeAdapter.setDelMod();
			btn_del.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.VISIBLE);
		break;
		case R.id.btn_user_poster_cancel:
			subsribeAdapter.cancelDelMod();
			btn_del.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
		break;
		}
	}
}
