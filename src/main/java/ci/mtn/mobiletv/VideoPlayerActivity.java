/*
 * Plays video full screen in landscape. It takes a first video from the intent data and an
 * optional playlist of URL strings. Playback runs in order: the intent URI first, then each
 * playlist entry after a completion, and the activity finishes once both are used up. The shared
 * preference flag video_player_active is true between onStart and onStop. A loading dialog stays
 * up until the first source is prepared.
 */
package ci.mtn.mobiletv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import ci.mtn.mobiletv.utils.AppUtils;
import ci.mtn.mobiletv.utils.ConfigApp;

import java.util.Iterator;

public class VideoPlayerActivity extends AppCompatActivity implements OnCompletionListener, OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "VideoPlayerActivity";
	private VideoView videoView = null;
	private Iterator<String> urlIterator = null;
	private Uri videoUri = null;
	private boolean videoReady = false;
	private boolean isLive = false;
	private boolean resumeAtSeek = false;
	private int seekPositionSeconds = 0;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This private preferences file holds the video_player_active flag written in onStart and
		// onStop.
		prefs = getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE);

		getSupportActionBar().hide();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.vv);
		// This dialog is dismissed in onPrepared.
		AppUtils.Companion.showProgressDialog(this, this.getString(R.string.loading));

		videoView = (VideoView) this.findViewById(R.id.vv);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(VideoPlayerActivity.this);

		this.isLive = this.getIntent().getBooleanExtra("isLive", false);

		videoUri = this.getIntent().getData();

		java.util.ArrayList<String> playlist = this.getIntent().getStringArrayListExtra(ConfigApp.INSTANCE.getVIDEO_PLAYLIST());
		if (playlist != null) {
			// The iterator is single-pass, so each playlist entry plays at most once as
			// playNextUrl consumes it.
			urlIterator = playlist.iterator();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("video_player_active", true);
		// commit writes the flag synchronously, before playback is started below.
		editor.commit();

		// If onStart runs again after a stop, videoUri is already null, so playVideo finishes the
		// activity.
		playVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("video_player_active", false);
		editor.commit();
	}

	/**
	 * Plays the pending intent URI once and clears it, so any later call finishes the activity.
	 * Example: with data A and playlist [B, C], onStart plays A, completions play B and then C,
	 * and the completion after C reaches this method with null and finishes.
	 */
	private void playVideo() {
		if (videoUri != null) {
			videoView.setVideoURI(videoUri);
			videoView.start();
			videoView.setVisibility(VideoView.VISIBLE);
			videoUri = null;
			// This flag lets onPrepared attach the media controls.
			videoReady = true;
		} else {
			finish();
		}
	}

	private void playNextUrl() {
		try {
			// The view is hidden while the source switches and shown again once a new URI is set.
			videoView.setVisibility(VideoView.GONE);

			if (urlIterator != null) {
				if (urlIterator.hasNext()) {
					String url = urlIterator.next();
					Uri uri = Uri.parse(url);

					videoView.setVideoURI(uri);
					videoView.setVisibility(VideoView.VISIBLE);
					videoView.start();
				} else {
					playVideo();
				}
			} else {
				playVideo();
			}

		} catch (Exception e) {
		}
	}

	private void showErrorAndFinish() {
		// videoUri is cleared as soon as playback starts, so any error after that shows the toast
		// and closes the player.
		if (videoUri == null) {
			Toast.makeText(this, R.string.smv_onerror_VideoPlayer, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		showErrorAndFinish();
		playNextUrl();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playNextUrl();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		if (videoReady) {
			try {

				MediaController controller = new MediaController(VideoPlayerActivity.this);
				videoView.setMediaController(controller);
				controller.setAnchorView(videoView);

				if (resumeAtSeek) {
					// The stored seconds are converted to milliseconds; for example, 90 seconds
					// becomes 90000.
					mediaPlayer.seekTo(seekPositionSeconds * 1000);
				}

				// The controls appear for 2000 ms and then hide until the user touches the video.
				controller.show(2000);

			} catch (Exception e) {

			}

		}

		// The loading dialog is dismissed on every prepare, even if controller setup failed above.
		AppUtils.Companion.dismissProgressDialog();
	}
}
