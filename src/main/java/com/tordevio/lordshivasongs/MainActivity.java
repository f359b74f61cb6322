/*
 * Fills the screen with a new SurfaceView and asks the shared MediaPlayerManager to play the
 * launching Intent's data string on it.
 */
package com.tordevio.lordshivasongs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.tordevio.lordshivasongs.player.MediaPlayerManager;
import com.tordevio.lordshivasongs.util.MediaPlayerException;

/**
 * Launcher: shows a SurfaceView and plays the media that the launching Intent carries as data.
 */
public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		try {
			MediaPlayerManager.getInstance(this).playVideo(surfaceView, getIntent().getDataString());
		} catch (MediaPlayerException e) {
			// A playback failure is only logged, so the activity stays open and shows the empty
			// surface.
			Log.e(TAG, "onCreate: " + e.getErrorMessage());
		}
	}
}
