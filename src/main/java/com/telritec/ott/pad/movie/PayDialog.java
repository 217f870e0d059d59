/*
 * Shows a purchase confirmation for a movie and, when pay is tapped, runs the provider request for
 * the given DetailInfo through an AbsLoadDataHelp. The constructor sets the layout and title
 * before initWidget, because initWidget looks up views that exist only after setContentView. A
 * null result opens the network-error dialog, and a MessageCode other than HTTP 200 shows its text
 * in a toast. A 200 response is posted to DetailFragment's static handler, confirmed with a toast,
 * and closes the dialog.
 */
package com.telritec.ott.pad.movie;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.dialog.NetworkErrDialog;
import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.provider.abs.AbsDataProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.pad.R;

import java.net.HttpURLConnection;

public class PayDialog extends AvitDialog {
    
    private Context mContext;
    /**
     * Supplies both the argument of the pay request and the price shown in the tips text.
     */
    private DetailProvider.DetailInfo info;
    /**
     * Performs the request; getData is called with info each time pay is tapped.
     */
    private AbsDataProvider<OperationBeans> pro;
    
    public PayDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener, DetailProvider.DetailInfo info, AbsDataProvider<OperationBeans> pro) {
        super(context, cancelable, cancelListener);
        mContext = context;
        this.info = info;
        this.pro = pro;
        // Must precede initWidget, since findViewById only finds views of the content layout
        // already set.
        this.setContentView(R.layout.dialog_user_pay);
        this.setTitle(R.string.dialog_title_pay);
        initWidget();
    }

    private void initWidget() {
        Button btn_pay = (Button) this.findViewById(R.id.btn_dialog_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
        	@Override
    		public void onClick(View v) {
        		// Each tap builds and starts a new helper; loadData below does the fetch and
        		// loadDataCompleted branches on the result.
        		new  AbsLoadDataHelp() {

                    @Override
                    public void loadDataCompleted(Object result) {
                        if (null == result) {
                            NetworkErrDialog.showNetworkErrDialog(mContext);
                        } else if (result instanceof MessageCode) {
                            MessageCode msg = (MessageCode) result;
                            if (msg.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                LargeToast.makeText(mContext, msg.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog is cancelled only on this success path; any error
                                // path leaves it open so the user can retry or cancel.
                                Message handMsg = new Message();
                                handMsg.what = 289;
                                handMsg.obj = msg;
                                DetailFragment.handler.sendMessage(handMsg);
                                LargeToast.makeText(mContext, R.string.operate_success, Toast.LENGTH_SHORT).show();
                                PayDialog.this.cancel();
                            }
                        }
                    }

                    @Override
                    public Object loadData() {
                        Object result;
                        try {
                            result = pro.getData(info);
                        } catch (ProviderException e) {
                            e.printStackTrace();
                            // Failures are turned into a result object, so they reach
                            // loadDataCompleted through the same branches; a null exception object
                            // leads to the network-error dialog.
                            result = e.getExceptionObject();
                        }
                        return result;
                    }
                }.start();  
            }
        });
        this.setLeftButtonListener(null);    
        this.setCancelable(true);
        // Back can dismiss the dialog, but a touch outside it cannot.
        this.setCanceledOnTouchOutside(false);  
        
        Button btn_cannel = (Button) this.findViewById(R.id.btn_dialog_cancel);
        btn_cannel.setOnClickListener(new View.OnClickListener() {
        	@Override
    		public void onClick(View v) {
                PayDialog.this.cancel();
            }
        });
        
        TextView tips = (TextView) this.findViewById(R.id.tv_tips);
        // Requires info.info to be non-null; with a price of "5", the text becomes buy_msg1 + "5"
        // + buy_msg2.
        String price = info.info.getPrice();
        tips.setText(mContext.getString(R.string.buy_msg1) + price
                + mContext.getString(R.string.buy_msg2));
    }
}
