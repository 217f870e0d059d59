/*
 * Shows the app's exit prompt, whose OK button closes the dialog and then ends the whole process.
 * A long press on the same button opens a second dialog for editing the portal server address.
 * That dialog is prefilled from the "ipAddress" preference, or from PortalDeal when none is saved,
 * and its right button writes the trimmed text back to both places. The constructor inflates the
 * layout, wires the button, installs the view and sets the title.
 */
package com.telritec.ott.pad.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telritec.ott.common.ui.AvitIOSInfoDialog;
import com.telritec.ott.common.ui.AvitIOSInputDialog;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.data.portal.PortalDeal;
import com.telritec.ott.pad.R;

/**
 * 
 * 程序退出提示框
 *
 */
public class ExitDialog extends AvitIOSInfoDialog implements View.OnClickListener {

	private Button button;
	/**
	 * Kept so the long-press listener can build the input dialog and read dimension resources
	 * after construction.
	 */
	private Context mContext;

    public ExitDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_exit, null);
		this.mContext = context;
		initDialogWidget(v);
		this.setContentView(v);
		
		setTitle(R.string.start_warn);
	}
    
   
    private void initDialogWidget(View v) {
    	button = (Button) v.findViewById(R.id.btn_dialog_ok);
		button.setOnClickListener(this);
		
		// 长按弹出服务器地址输入框
		button.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
                final AvitIOSInputDialog dlg = new AvitIOSInputDialog(mContext);
				final EditText tv = new EditText(mContext);
				// The width is a fixed 500 pixels, since layout-param sizes are in pixels, and the
				// height wraps the text.
				tv.setLayoutParams(new FrameLayout.LayoutParams(500, FrameLayout.LayoutParams.WRAP_CONTENT));
				tv.setText(OptPreferences.getInstance().getString("ipAddress", PortalDeal.getPortalAddr()));
				tv.setBackgroundResource(R.drawable.dlg_edt_full_bg);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(R.dimen.edit_horizontal_margin);
				params.rightMargin = dimensionPixelSize;
				params.leftMargin = dimensionPixelSize;
				params.topMargin = dimensionPixelSize;
				params.bottomMargin = dimensionPixelSize;
				int padding = mContext.getResources().getDimensionPixelSize(R.dimen.edit_horizontal_padding);
				tv.setPadding(padding, padding, padding, padding);
				dlg.setContentView(tv, params);
                dlg.setRightButtonListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The trimmed text is stored as is, so an empty field saves an empty
                        // address to both the preference and PortalDeal.
                        String ipAddress = tv.getText().toString().trim();
                        OptPreferences.getInstance().setString("ipAddress", ipAddress);
                        PortalDeal.setPortalAddr(ipAddress);
                        dlg.dismiss();
                    }
                });
                dlg.show();
				// Returning true consumes the long press, so the plain click that would exit the
				// app does not also fire.
				return true;
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_ok:
			dismiss();
			// Runs after dismiss() and terminates the process with status 0.
			System.exit(0);
			break;
		default:
			break;
		}
		
	}

}
