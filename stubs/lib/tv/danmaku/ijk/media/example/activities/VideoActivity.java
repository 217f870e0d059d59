/*
 * Stands in for the video activity of an outside player's example app, which can't be had here.
 * Written from its caller alone (epg WebViewFragment's JavaScript bridge): plays a path in Android's
 * VideoView (activity_player) and shows its title over the video.
 */
package tv.danmaku.ijk.media.example.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.telritec.ott.pad.R;

public class VideoActivity extends Activity {

    private VideoView mVideoView;

    public static void intentTo(Context context, String videoPath, String videoTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.toast_text_view)).setText(getIntent().getStringExtra("videoTitle"));
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
