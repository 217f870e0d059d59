/*
 * Offers an update in a dialog and, when accepted, downloads an APK from a URL in the background,
 * shows percent progress, then hands the file to the package installer and ends the process.
 * Declining starts the intent given by the caller, if any, and closes the dialog. The OK button
 * starts MyTask and swaps the tip and buttons for a progress area with its own cancel button. That
 * cancel button and the download loop share downloadFlag: clearing it stops the loop, deletes the
 * partial file and suppresses the error toast.
 */
package com.telritec.ott.pad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telritec.ott.common.ui.AvitDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemindDialog extends AvitDialog {
	private Context mContext;
	/**
	 * Volatile because the UI thread clears it while the background download loop reads it.
	 */
	private volatile boolean downloadFlag = true;
	private String url;
	private MyTask myTask;
	private Button btn_cancel;
	private Button btn_ok;
	private Button cancel;
	private TextView progDesc;
	private ProgressBar progressBar;
	private String tips;
	private TextView tv_tips;
	private Intent intent;
	/**
	 * str is the tip text, path the download URL and it the intent launched when the user
	 * declines; time and param are not stored.
	 */
	public RemindDialog(Context ctx, String str, int time, int param, String path, Intent it) {
		super(ctx);
		mContext = ctx;
		tips = str;
		url = path;
		intent = it;
		View bkView = this.getLayoutInflater().inflate(R.layout.tips, null);
		initWidget(bkView);
		this.setContentView(bkView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT));
		
		this.setTitle(R.string.update_tips);
	}
	
	private void initWidget(View bkView) {
		btn_cancel = (Button) bkView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (intent != null) {
					mContext.startActivity(intent);
				}
				cancel();
			}
		});
		btn_ok = (Button) bkView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each press because an AsyncTask can run only once.
				myTask = new MyTask();
				myTask.execute(url);
				btn_cancel.setVisibility(View.INVISIBLE);
				btn_ok.setVisibility(View.INVISIBLE);
				tv_tips.setVisibility(View.INVISIBLE);
				findViewById(R.id.ll_prog).setVisibility(View.VISIBLE);
				cancel.setVisibility(View.VISIBLE);
			}
		});
		tv_tips = (TextView) bkView.findViewById(R.id.tv_tips);
		tv_tips.setText(tips);
		progressBar = (ProgressBar) bkView.findViewById(R.id.progress_bar);
		progDesc = (TextView) bkView.findViewById(R.id.text_view);
		cancel=(Button) bkView
		        .findViewById(R.id.btn_prog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before cancel(true) so the read loop stops at its next check even if the
				// interrupt does not end a blocking read.
				downloadFlag = false;
				if (myTask != null) {
					if (!myTask.isCancelled()) {
						myTask.cancel(true);
					}
				}
				cancel();
			}
		});
		
	}
	
	/**
	 * Takes the URL and returns the downloaded file, or null on an invalid URL, a non-200
	 * response, too little space, a user stop or any exception.
	 */
	class MyTask extends AsyncTask<String, Integer, File> {
		String TAG = "avit";
		
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}
		
		@SuppressWarnings("resource")
		@Override
		protected File doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			File resultFile = null;
			InputStream input = null;
			FileOutputStream output = null;
			Utils.disableConnectionReuseIfNecessary();
			File destDir=Utils.getExternalFilesDir(mContext);
			try {
				if(!URLUtil.isValidUrl(url)) {
					Log.e(LOG_TAG, "ERR : url = <"+url+"> is invalid!!!");
					return resultFile;
				}
	            HttpURLConnection conn = (HttpURLConnection) new URL(url)
	                    .openConnection();
	            conn.setRequestMethod("GET");
	            
	            int httpcode = conn.getResponseCode();
	            if (httpcode != HttpURLConnection.HTTP_OK) { // 1xx 消息 2xx成功 3xx重定向 4xx请求错误 5xx服务器错误
	            	Log.e(LOG_TAG, "ERR : http respond code == "+conn.getResponseCode());
	                return resultFile;
	            }
            input = conn.getInputStream();
            if (null == input) {
            	Log.e(LOG_TAG, "ERR : InputStream is null!!!");
				return resultFile;
			}
		    destDir.mkdirs();                   
			// The file gets a unique name with an .apk suffix in the app's external files folder.
			resultFile =File.createTempFile("com.telritec.ott.pad",".apk",destDir);
			
			Log.d(LOG_TAG, "file path = "+resultFile.getAbsolutePath());
			// getContentLength returns -1 when the server sends no length, so the space check then
			// passes and no progress is published.
			final int totalByte = conn.getContentLength();
			final long availableSpace = Utils.getUsableSpace(resultFile);
			if (availableSpace < totalByte) {
				Log.e(LOG_TAG, "ERR : sd Card space = <"+availableSpace+"> is not "
						+ " enough!!!");
				resultFile.delete();
				return null;
			}
			output = new FileOutputStream(resultFile);
			byte[] buffer = new byte[2048];
			int len = 0,lenTotal=0;
			while(true){
				len = input.read(buffer, 0, buffer.length);
				// The flag is checked after each read, so a stop lets at most one more 2048-byte
				// chunk be read.
				if (len == -1||(!downloadFlag)) {
					break;
				}
				output.write(buffer, 0, len);
				lenTotal+=len;
				if (totalByte > 0) {
					// Percent of bytes received; e.g. 5120 of 10240 bytes gives 50.
					publishProgress((int) (((lenTotal / (1.0 * totalByte) * 100))));
				}
			}
			// A stopped download deletes the partial file so no incomplete APK is left behind.
			if(!downloadFlag){
				if (resultFile.exists()) {
					resultFile.delete();
				}
				return null;
			}else{//download complete!!!
				output.flush();
				return resultFile;
			}
			
			} catch (Exception e) {
				// Exceptions also delete the partial file and end in a null result.
				e.printStackTrace();
				if (resultFile != null) {
					resultFile.delete();
				}
				resultFile = null;
			}finally {
				if(input!=null){
					try {
						input.close();
						input=null;
					} catch (IOException e) {
					}
				}
				if(output!=null){
					try {
						output.close();
						output=null;
					} catch (IOException e) {
					}
				}
			}
			return resultFile;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			progressBar.setProgress(progresses[0]);
			progDesc.setText(progresses[0] + "%");
		}
		
		@Override
		protected void onPostExecute(File result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			RemindDialog.this.cancel();
			if (result != null) {
				openFile(result);
			}
			else {
				// The error shows only when the user did not stop the download, since a user stop
				// also yields null.
				if (downloadFlag) {
					LargeToast.makeText(mContext, R.string.download_err,
					        Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			Log.i(TAG, "onCancelled() called");
			progDesc.setText("cancelled");
			progressBar.setProgress(0);
			RemindDialog.this.cancel();
		}
		
	}

	/* 通过安装文件的file */
	private void openFile(File file) {
		// Opens the installer with the APK's file URI; FLAG_ACTIVITY_NEW_TASK lets a non-activity
		// context start it.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		mContext.startActivity(intent);
		// Ends this process right after the installer is launched.
		System.exit(0);
	}
}
