/*
 * Builds the player screen in code: a full-screen VideoView inside a FrameLayout, whose touch
 * listener turns each touch-down into a tap at a fraction of the width. A tutorial overlay sits on
 * top until its completion is stored in preferences. The trick comes from the intent; its cache
 * file is played directly if present, otherwise fetched on a worker thread and played on the UI
 * thread. Playback starts only when no tutorial is shown, and completing the tutorial removes it
 * and starts the video.
 */
package dv.rollerschool.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import dv.rollerschool.R;
import dv.rollerschool.model.Trick;
import dv.rollerschool.view.video.VideoTutorial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a trick's video from its cache file, downloading the file first when it is missing. Taps
 * on the left third rewind 5 s, on the centre pause and resume, on the right forward 5 s.
 */
public class VideoActivity extends Activity implements VideoTutorial.VideoTutorialDelegate {
    private static final String kTutorialCompletedKey = "video_tutorial_completed";
    private static final int kSeekStepMs = 5000;

    private FrameLayout mRootView;
    private VideoView mVideoView;
    /**
     * Non-null only while the tutorial overlay is in the layout; play checks it to decide whether
     * to start.
     */
    private VideoTutorial mTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Trick trick = TricksActivity.trickFrom(getIntent());

        mRootView = new FrameLayout(this);
        mVideoView = new VideoView(this);
        mRootView.addView(mVideoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRootView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Example: on a 1080 px wide view, a touch at x = 270 gives 0.25, which rewinds.
                onTap(event.getX() / view.getWidth());
            }
            // Returning true consumes the touch-down, so the later events of the gesture keep
            // arriving; since only ACTION_DOWN acts, one tap triggers one action.
            return true;
        });
        setContentView(mRootView);

        if (!preferences().getBoolean(kTutorialCompletedKey, false)) {
            mTutorial = new VideoTutorial(this);
            mTutorial.delegate = this;
            mRootView.addView(mTutorial, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        File videoFile = trick.cachedVideoFile(this);
        if (videoFile.exists()) {
            play(videoFile);
        } else {
            download(trick.videoURL(), videoFile);
        }
    }

    private SharedPreferences preferences() {
        // A private preferences file named after this class, where the tutorial flag is kept.
        return getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
    }

    /**
     * Downloads on a background thread into a temporary file, so that only a whole video counts as
     * cached.
     */
    private void download(String url, File videoFile) {
        new Thread(() -> {
            // The temporary file sits next to the final one, so the rename stays within one
            // folder.
            File partFile = new File(videoFile.getPath() + ".part");
            try {
                videoFile.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 takes the failure path before anything is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // Both streams close when the copy ends or throws, before the rename is tried.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                    in.transferTo(out);
                }
                if (!partFile.renameTo(videoFile)) {
                    throw new IOException("Can't save " + videoFile);
                }
                runOnUiThread(() -> play(videoFile));
            } catch (IOException e) {
                // Removes a half-written file; the cache file itself was never written, so the
                // next open downloads again.
                partFile.delete();
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.general_error, Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        }).start();
    }

    private void play(File videoFile) {
        // VideoView must be touched on the UI thread, which is why the download path reaches here
        // through runOnUiThread.
        mVideoView.setVideoPath(videoFile.getPath());
        // While the tutorial is shown, playback waits for it to complete.
        if (mTutorial == null) {
            mVideoView.start();
        }
    }

    private void onTap(float position) {
        if (position < 1 / 3f) {
            // Clamped at 0: at 3 s in, a rewind goes to 0 rather than to −2 s.
            mVideoView.seekTo(Math.max(0, mVideoView.getCurrentPosition() - kSeekStepMs));
        } else if (position < 2 / 3f) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        } else {
            mVideoView.seekTo(mVideoView.getCurrentPosition() + kSeekStepMs);
        }
    }

    @Override
    public void videoTutorialCompleted(VideoTutorial videoTutorial) {
        // Stored before anything else, so later opens of this screen skip the tutorial.
        preferences().edit().putBoolean(kTutorialCompletedKey, true).apply();
        mRootView.removeView(videoTutorial);
        mTutorial = null;
        // Posted, so that the completing tap, which falls through to the video, can't pause it.
        mRootView.post(() -> mVideoView.start());
    }
}
