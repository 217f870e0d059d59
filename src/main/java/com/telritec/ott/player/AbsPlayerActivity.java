package com.telritec.ott.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telritec.ott.common.base.BaseFragmentActivity;
import com.telritec.ott.common.ui.LargeToast;
import com.telritec.ott.common.utils.AbsLoadDataHelp;
import com.telritec.ott.common.utils.OptPreferences;
import com.telritec.ott.pad.R;

/**
 * What both players share: items played one at a time in a VideoView (the renderer is the host's),
 * with play/pause, a seek bar, previous/next, and the next item at the end when the setting
 * CHB_SETTING_AUTO_NEXT is on (else the player closes). The subclass finds each item's play URL
 * and where it resumes, and keeps where it was left.
 */
public abstract class AbsPlayerActivity extends BaseFragmentActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		SeekBar.OnSeekBarChangeListener {

	/** The item playing. */
	protected int index;
	/** Where the item loading resumes, in ms; set by {@link #loadItem(int)}. */
	protected int resumePoint;
	private boolean prepared;
	private VideoView mVideoView;
	private CompoundButton mBtnPlay;
	private SeekBar mSeekBar;
	private TextView mTextTime;
	private TextView mTextTotal;
	private final Handler handler = new Handler();
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			mSeekBar.setProgress(mVideoView.getCurrentPosition());
			mTextTime.setText(formatTime(mVideoView.getCurrentPosition()));
			handler.postDelayed(this, 1000);
		}
	};

	protected abstract int getCount();

	protected abstract String getTitle(int index);

	/** On a worker thread: the play URL of item {@code index}, null when there is none; sets resumePoint. */
	protected abstract String loadItem(int index);

	/** On a worker thread: keeps where item {@code index} was left, in ms. */
	protected abstract void savePosition(int index, int position);

	protected void onCreate(Bundle savedInstanceState, int layout, int startIndex) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		mVideoView = (VideoView) findViewById(R.id.avitVideoView);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mBtnPlay = (CompoundButton) findViewById(R.id.imageButtonPlay);
		mSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mTextTime = (TextView) findViewById(R.id.textViewTime);
		mTextTotal = (TextView) findViewById(R.id.TextViewTotalTime);
		for (int id : new int[] { R.id.imageButtonBack, R.id.imageButtonPrev, R.id.imageButtonPlay, R.id.imageButtonNext }) {
			findViewById(id).setOnClickListener(this);
		}
		index = startIndex;
		play();
	}

	private void play() {
		final int item = index;
		((TextView) findViewById(R.id.textViewTitle)).setText(getTitle(item));
		new AbsLoadDataHelp() {

			@Override
			public Object loadData() {
				return loadItem(item);
			}

			@Override
			public void loadDataCompleted(Object url) {
				if (isFinishing() || item != index) {
					return;
				}
				if (url == null) {
					LargeToast.makeText(AbsPlayerActivity.this, R.string.play_url_is_wrong, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mVideoView.setVideoURI(Uri.parse((String) url));
				}
			}
		}.start();
	}

	private void save(final int item, final int position) {
		new Thread() {
			@Override
			public void run() {
				savePosition(item, position);
			}
		}.start();
	}

	/** Keeps where the item playing was left, and stops following it. */
	private void leave(int position) {
		if (prepared) {
			prepared = false;
			handler.removeCallbacks(progress);
			save(index, position);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mVideoView.seekTo(resumePoint);
		mVideoView.start();
		mBtnPlay.setChecked(true);
		mSeekBar.setMax(mVideoView.getDuration());
		mTextTotal.setText(formatTime(mVideoView.getDuration()));
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// played to the end: the next play starts from the beginning
		leave(0);
		if (OptPreferences.getInstance().getBoolean("CHB_SETTING_AUTO_NEXT", true) && index < getCount() - 1) {
			index++;
			play();
		} else {
			finish();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LargeToast.makeText(this, R.string.video_player_err_hint, Toast.LENGTH_SHORT).show();
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonBack:
			finish();
			break;
		case R.id.imageButtonPlay:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
			mBtnPlay.setChecked(mVideoView.isPlaying());
			break;
		case R.id.imageButtonPrev:
		case R.id.imageButtonNext:
			int next = index + (v.getId() == R.id.imageButtonNext ? 1 : -1);
			if (next < 0 || next >= getCount()) {
				LargeToast.makeText(this, next < 0 ? R.string.first_index_already : R.string.last_index_already,
						Toast.LENGTH_SHORT).show();
			} else {
				leave(mVideoView.getCurrentPosition());
				index = next;
				play();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (prepared) {
			save(index, mVideoView.getCurrentPosition());
		}
		mVideoView.pause();
		mBtnPlay.setChecked(false);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(progress);
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			mTextTime.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progress);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVideoView.seekTo(seekBar.getProgress());
		if (prepared) {
			handler.post(progress);
		}
	}

	private static String formatTime(int ms) {
		int s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
