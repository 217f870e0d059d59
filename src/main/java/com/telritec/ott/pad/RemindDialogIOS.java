/*
 * Lets the user download and install an update from the dialog. OK starts MyTask on the url given
 * at construction and swaps the tips and buttons for a progress view, while MyTask copies the APK
 * into a temp file under the app's external files dir and publishes its percentage. A finished
 * file closes the dialog, tells the SuccessListener and opens the installer. downloadFlag, cleared
 * on the UI thread and read by the worker, stops the copy.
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

import com.telritec.ott.common.ui.AvitIOSInfoDialog;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update prompt (tips_ios, width by height): what is new, and on OK the APK's download with its
 * progress, then the package installer. The SuccessListener hears of a completed download.
 */
public class RemindDialogIOS extends AvitIOSInfoDialog {

	public interface SuccessListener {
		void onSuccess();
	}

	private Context mContext;
	/**
	 * Volatile because the cancel button clears it on the UI thread while doInBackground reads it
	 * on every pass of the copy loop.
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
	private SuccessListener successListener;

	/** @param it started when the user declines the update; may be null */
	public RemindDialogIOS(Context ctx, String str, int width, int height, String path, Intent it) {
		super(ctx, true, null);
		mContext = ctx;
		tips = str;
		url = path;
		intent = it;
		View bkView = this.getLayoutInflater().inflate(R.layout.tips_ios, null);
		initWidget(bkView);
		this.setContentView(bkView, new FrameLayout.LayoutParams(width, height));
		this.setTitle(R.string.update_tips);
	}

	public void setOnSuccessListener(SuccessListener listener) {
		successListener = listener;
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
				// A new AsyncTask on each click, since one AsyncTask can run only once; the
				// buttons are hidden straight after, so a second download can't be started.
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
		cancel = (Button) bkView.findViewById(R.id.btn_prog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag first stops the copy loop at its next chunk even if the
				// interrupt from cancel(true) doesn't break a blocking read.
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

	class MyTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File resultFile = null;
			InputStream input = null;
			FileOutputStream output = null;
			Utils.disableConnectionReuseIfNecessary();
			File destDir = Utils.getExternalFilesDir(mContext);
			try {
				if (!URLUtil.isValidUrl(url)) {
					Log.e(LOG_TAG, "ERR : url = <" + url + "> is invalid!!!");
					return null;
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(LOG_TAG, "ERR : http respond code == " + conn.getResponseCode());
					return null;
				}
				input = conn.getInputStream();
				destDir.mkdirs();
				resultFile = File.createTempFile("com.telritec.ott.pad", ".apk", destDir);
				// getContentLength is -1 when the server sends no length; the space check below
				// then passes.
				final int totalByte = conn.getContentLength();
				if (Utils.getUsableSpace(resultFile) < totalByte) {
					Log.e(LOG_TAG, "ERR : not enough space for " + totalByte + " bytes");
					return null;
				}
				output = new FileOutputStream(resultFile);
				byte[] buffer = new byte[2048];
				int len, lenTotal = 0;
				// The read comes before the flag test, so after a cancel the chunk just read is
				// dropped rather than written, and the loop ends.
				while ((len = input.read(buffer, 0, buffer.length)) != -1 && downloadFlag) {
					output.write(buffer, 0, len);
					lenTotal += len;
					// Percent of the announced length: 1048576 of 4194304 bytes gives 0.25 * 100 =
					// 25; the double keeps the division from truncating to 0.
					publishProgress((int) (lenTotal / (1.0 * totalByte) * 100));
				}
				if (!downloadFlag) {
					resultFile.delete();
					return null;
				}
				output.flush();
				return resultFile;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			progressBar.setProgress(progresses[0]);
			progDesc.setText(progresses[0] + "%");
		}

		@Override
		protected void onPostExecute(File result) {
			// The dialog closes whatever the outcome; the listener is told before the installer
			// opens.
			RemindDialogIOS.this.cancel();
			if (result != null) {
				if (successListener != null) {
					successListener.onSuccess();
				}
				openFile(result);
			} else if (downloadFlag) {
				LargeToast.makeText(mContext, R.string.download_err, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute once cancel(true) has been called, so a cancelled
			// download ends here and any result is ignored.
			progressBar.setProgress(0);
			RemindDialogIOS.this.cancel();
		}
	}

	/** Hands the APK to the package installer. */
	private void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI together with the APK MIME type is what routes this intent to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
