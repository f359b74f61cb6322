/*
 * Robolectric test that launches the app through its package launch Intent, with a video path as
 * the data, and checks that playback starts and exactly one playback-started local broadcast is
 * sent. The test fires the surface-created callbacks and a video-size change itself, then drains
 * the main looper so queued playback work and broadcasts run.
 */
package com.tordevio.lordshivasongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tordevio.lordshivasongs.player.MediaPlayerManager;
import com.tordevio.lordshivasongs.player.MediaPlayerManagerTest;
import com.tordevio.lordshivasongs.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PATH = "/sdcard/video.mp4";

	private int mStarted;

	@Test
	public void launcherPlaysTheGivenVideo() throws Exception {
		// Drops the static manager and broadcast-manager instances so state from an earlier test
		// cannot carry into this launch.
		MediaPlayerManagerTest.forgetInstances();
		Context context = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mStarted++;
			}
		}, new IntentFilter(Constants.BROADCAST_ACTION_PLAYBACK_STARTED));
		// The shadow player needs media info for this exact data source: a 5000 ms duration and a
		// 0 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new MediaInfo(5000, 0));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher entry resolves to MainActivity, so the test goes
		// through the real launch path.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch.setData(Uri.parse(PATH)))
				.setup().get();
		SurfaceView surfaceView = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// playVideo registered its callbacks on the fake holder; calling surfaceCreated on each
		// lets the manager attach the surface.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		MediaPlayerManager manager = (MediaPlayerManager) MediaPlayerManager.getInstance(activity);
		// Reports a 640 by 480 video size with a null player argument, and idle then runs the
		// queued main-thread work.
		manager.onVideoSizeChanged(null, 640, 480);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(manager.isPlaying());
		// Exactly one started broadcast; a second would mean playback was started twice.
		assertEquals(1, mStarted);
	}
}
