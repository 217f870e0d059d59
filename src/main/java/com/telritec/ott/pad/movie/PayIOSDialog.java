/*
 * Shows the same purchase confirmation as the plain pay dialog, in the iOS-styled dialog base, and
 * runs the provider request for the given DetailInfo when pay is tapped. The constructor sets the
 * layout and title before initWidget, which looks up views from that layout. While a request runs,
 * the pay button is disabled. A null result opens the network-error dialog, and a non-200 response
 * shows its text in a toast. A 200 response is posted to DetailFragment's static handler and
 * closes the dialog.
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
import com.telritec.ott.common.ui.AvitIOSInfoDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.data.bean.MessageCode;
import com.telritec.ott.data.bean.operation.OperationBeans;
import com.telritec.ott.data.provider.abs.AbsDataProvider;
import com.telritec.ott.data.provider.exception.ProviderException;
import com.telritec.ott.data.provider.movie.DetailProvider;
import com.telritec.ott.pad.R;

import java.net.HttpURLConnection;

public class PayIOSDialog extends AvitIOSInfoDialog {

    private Context mContext;
    /**
     * Supplies both the request argument and the price shown in the tips text.
     */
    private DetailProvider.DetailInfo info;
    /**
     * Called with info on every pay tap; any ProviderException is turned into a result object.
     */
    private AbsDataProvider<OperationBeans> pro;

    public PayIOSDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, DetailProvider.DetailInfo info, AbsDataProvider<OperationBeans> pro) {
        super(context, cancelable, cancelListener);
        mContext = context;
        this.info = info;
        this.pro = pro;
        setContentView(R.layout.dialog_user_pay_ios);
        setTitle(R.string.dialog_title_pay);
        // Runs last, because the views it wires only exist after setContentView.
        initWidget();
    }

    private void initWidget() {
        Button btn_pay = (Button) findViewById(R.id.btn_dialog_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Disabled until the request completes to avoid duplicate payments
                v.setEnabled(false);
                new AbsLoadDataHelp() {
                    @Override
                    public void loadDataCompleted(Object result) {
                        // Re-enabled before any branch, so the button becomes usable again after
                        // every outcome, including network errors and rejected responses.
                        v.setEnabled(true);
                        if(null == result) {
                            NetworkErrDialog.showNetworkErrDialog(mContext);
                        }else if (result instanceof MessageCode) {
                            OperationBeans msg = (OperationBeans) result;
                            if (msg.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                LargeToast.makeText(mContext, msg.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog is cancelled only here, after the handler message and
                                // toast; error outcomes keep it open.
                                Message handMsg = new Message();
                                handMsg.what = 289;
                                handMsg.obj = msg;
                                DetailFragment.handler.sendMessage(handMsg);
                                LargeToast.makeText(mContext, R.string.operate_success, Toast.LENGTH_SHORT).show();
                                PayIOSDialog.this.cancel();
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
                            // The exception's object is used as the result, so an error response
                            // still reaches loadDataCompleted; a null object there shows the
                            // network-error dialog.
                            result = e.getExceptionObject();
                        }
                        return result;
                    }
                }.start();
            }
        });

        setCancelable(true);
        // Back dismisses the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        Button btn_cannel = (Button) findViewById(R.id.btn_dialog_cancel);
        btn_cannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling here also fires the cancel listener passed to the constructor, if one
                // was given.
                PayIOSDialog.this.cancel();
            }
        });
        TextView tips = (TextView) findViewById(R.id.tv_tips);
        // info.info must be non-null; a price of "12" gives buy_msg1 + "12" + buy_msg2.
        String price = info.info.getPrice();
        tips.setText(mContext.getString(R.string.buy_msg1) + price
                + mContext.getString(R.string.buy_msg2));
    }
}
