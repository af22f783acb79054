/*
 * Plays a splash video full-screen in sensor landscape, taking its URI from the "logoSplashUri"
 * intent extra. onCreate connects the VideoView to this activity's prepared and completion
 * callbacks and starts playback; a playback error just closes the activity. When the video
 * completes, the activity sends a local broadcast whose action is the videosplash_complete string,
 * then finishes with a fade. onPause and onResume share mediaPosition, so playback continues from
 * the point where it was paused.
 */
package com.pridaza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualedex.utils.R;

public class VideoViewActivity extends Activity implements OnPreparedListener, OnCompletionListener {
    /*
   * variable declaration
   */
    private VideoView videoView;
    private View mVideoMask;

    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume. The first
     * onResume after onCreate seeks to 0, the start of the video.
     */
    private int mediaPosition = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.video_view);

        // screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        String logoSplashUri = getIntent().getStringExtra("logoSplashUri");

        /**
         * initialise video view
         */
        videoView = findViewById(R.id.YoutubeVideoView);
        mVideoMask = findViewById(R.id.video_mask);
        videoView.setVideoURI(Uri.parse(logoSplashUri));
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        // Returning true marks the error as handled, so the VideoView's own error handling is
        // skipped. The activity then closes without sending the completion broadcast.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                VideoViewActivity.this.finish();
                return true;
            }
        });

        /*
         * set video view dimensions
         */
        Display display = getWindowManager().getDefaultDisplay();
        // The surface buffer is fixed to the full display size in pixels, for example 1920 x 1080.
        Point size = getDisplaySize(display);
        videoView.getHolder().setFixedSize(size.x, size.y);
        playVideo();

    }

    private void playVideo() {
        // onCreate already runs on the UI thread, so this runnable runs at once rather than being
        // queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoViewActivity.this.videoView.requestFocus();
                VideoViewActivity.this.videoView.start();
            }
        });
    }

    public void onCompletion(MediaPlayer mp) {
        Log.i("ON COMPLETION", "" + mp.getCurrentPosition());
        // The action string comes from resources, so receivers must register the same string with
        // LocalBroadcastManager to hear that the splash ended.
        Intent intent = new Intent(getString(R.string.videosplash_complete));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void onStopped(MediaPlayer mp) {
        Log.i("ON STOP", "" + mp.getCurrentPosition());
        VideoViewActivity.this.finish();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.i("ON PREPARED", "" + mp.getCurrentPosition());
        runOnUiThread(new Runnable() {
            public void run() {
                // keep the mask shown until playback has actually advanced, looking again every 50 ms
                if (videoView.getCurrentPosition() != 0) {
                    mVideoMask.setVisibility(View.GONE);
                } else if (!isDestroyed()) {
                    mVideoMask.setVisibility(View.VISIBLE);
                    mVideoMask.postDelayed(this, 50);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // Suppressing deprecation warning on Display.getWidth
// and Display.getHeight, only used if the later
// getSize(Point) method isn't available.
    @SuppressWarnings("deprecation")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();

        // Display.getSize(Point) is missing on very old API levels; the NoSuchMethodError fallback
        // reads the deprecated width and height instead.
        try {
            display.getSize(point);
        } catch (NoSuchMethodError error) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // The position is read after pausing, so it matches the frame left on screen.
            mediaPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(mediaPosition);
            videoView.start();
        }
    }

}
