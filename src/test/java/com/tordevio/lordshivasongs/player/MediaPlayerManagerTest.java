/*
 * Drives the MediaPlayerManager singleton through its BaseMediaPlayer interface against
 * Robolectric's shadow MediaPlayer, checking state, position, duration and the playback-started
 * and playback-completed local broadcasts. setUp clears the singletons, registers a receiver that
 * records both broadcast actions, captures each created player with its shadow, and registers two
 * 5000 ms media paths. Playback only starts once the main looper is idled, so tests call idle
 * between a play request and their checks.
 */
package com.tordevio.lordshivasongs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;

import com.tordevio.lordshivasongs.util.Constants;
import com.tordevio.lordshivasongs.util.MediaPlayerException;
import com.tordevio.lordshivasongs.util.error.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

	private static final String PATH = "/sdcard/song.mp3";
	private static final String OTHER_PATH = "/sdcard/other.mp3";
	private static final int DURATION = 5000;

	/**
	 * Filled in arrival order when the main looper delivers the local broadcasts, which is why
	 * counts are read after idle.
	 */
	private final List<Intent> mReceived = new ArrayList<>();
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mReceived.add(intent);
		}
	};
	private MediaPlayer mMediaPlayer;
	private ShadowMediaPlayer mShadowPlayer;
	private BaseMediaPlayer mPlayer;

	@Before
	public void setUp() throws Exception {
		forgetInstances();
		Context context = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_PLAYBACK_STARTED);
		filter.addAction(Constants.BROADCAST_ACTION_PLAYBACK_COMPLETED);
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
		// Each player the shadow creates overwrites these fields, so after a track change they
		// refer to the most recently created one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			mMediaPlayer = player;
			mShadowPlayer = shadow;
			// ASSERT makes the shadow fail on any call the real MediaPlayer would reject in its
			// current state, so a manager call in the wrong state breaks the test.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new MediaInfo(DURATION, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OTHER_PATH), new MediaInfo(DURATION, 0));
		mPlayer = MediaPlayerManager.getInstance(context);
	}

	/** Both singletons outlive a test in Robolectric's sandbox; each test starts from new ones. */
	public static void forgetInstances() throws Exception {
		// The private static fields are cleared by reflection; if mSHDMediaPlayer or the support
		// library's mInstance were renamed, this would throw NoSuchFieldException.
		Field player = MediaPlayerManager.class.getDeclaredField("mSHDMediaPlayer");
		player.setAccessible(true);
		player.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts only PLAYBACK_STARTED intents; mReceived's size minus this count gives the completed
	 * broadcasts.
	 */
	private int started() {
		int count = 0;
		for (Intent intent : mReceived) {
			if (intent.getAction().equals(Constants.BROADCAST_ACTION_PLAYBACK_STARTED)) {
				count++;
			}
		}
		return count;
	}

	private void playPath() throws MediaPlayerException {
		mPlayer.playAudio(PATH);
		idle();
	}

	@Test
	public void playAudioFromPathPlaysAndBroadcastsOnce() throws Exception {
		mPlayer.playAudio(PATH);
		// Preparation is asynchronous in the shadow, so nothing plays until the looper runs.
		assertFalse(mPlayer.isPlaying());
		idle();
		assertTrue(mPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, mShadowPlayer.getState());
		assertEquals(1, started());
	}

	private static AssetFileDescriptor packagedFile() throws Exception {
		// The 64 written bytes only give the descriptor a real file; the shadow takes its media
		// info from the registration below, keyed by descriptor, offset 0 and length 64.
		File file = File.createTempFile("song", ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		AssetFileDescriptor fd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), 0, 64),
				new MediaInfo(DURATION, 0));
		return fd;
	}

	@Test
	public void playPackagedAudioLoopsAndReleaseClosesIt() throws Exception {
		AssetFileDescriptor fd = packagedFile();
		mPlayer.playAudio(fd);
		idle();
		assertTrue(mPlayer.isPlaying());
		// Audio given as a descriptor is expected to loop.
		assertTrue(mMediaPlayer.isLooping());
		assertEquals(DURATION, mPlayer.getDuration());

		mPlayer.releaseMediaPlayer();
		assertFalse(mPlayer.isPlaying());
		assertEquals(0, mPlayer.getCurrentPosition());
		assertEquals(0, mPlayer.getDuration());
		assertEquals(ShadowMediaPlayer.State.END, mShadowPlayer.getState());
		// valid() is false only once the descriptor is closed, so releasing the player also closes
		// the AssetFileDescriptor passed to playAudio.
		assertFalse(fd.getFileDescriptor().valid());
	}

	@Test
	public void pauseAndResumeWithoutSecondBroadcast() throws Exception {
		playPath();
		mPlayer.pause();
		assertTrue(mPlayer.isPaused());
		assertEquals(ShadowMediaPlayer.State.PAUSED, mShadowPlayer.getState());
		mPlayer.start();
		idle();
		assertTrue(mPlayer.isPlaying());
		// Resuming from pause sends no new started broadcast; the count stays at the 1 from
		// playPath.
		assertEquals(1, started());
	}

	@Test
	public void stopOrCompletionThenStartPlaysAgainAndBroadcasts() throws Exception {
		playPath();
		mPlayer.stop();
		assertFalse(mPlayer.isPlaying());
		// Start after stop must prepare again, which is why idle is needed and a second started
		// broadcast follows.
		mPlayer.start();
		idle();
		assertTrue(mPlayer.isPlaying());
		assertEquals(2, started());

		// Advancing 5000 ms plays the path track to its end; the one non-started intent in
		// mReceived is the completion broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertFalse(mPlayer.isPlaying());
		assertEquals(1, mReceived.size() - started());
		// Start after completion plays again and counts as the third start.
		mPlayer.start();
		idle();
		assertTrue(mPlayer.isPlaying());
		assertEquals(3, started());
	}

	@Test
	public void aNewTrackReplacesTheOneBefore() throws Exception {
		playPath();
		// A descriptor and then a path replace the current track in turn; the last checks read the
		// most recently captured shadow, which must hold OTHER_PATH and be started.
		mPlayer.playAudio(packagedFile());
		idle();
		assertTrue(mMediaPlayer.isLooping());
		mPlayer.playAudio(OTHER_PATH);
		idle();
		assertEquals(DataSource.toDataSource(OTHER_PATH), mShadowPlayer.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, mShadowPlayer.getState());
	}

	@Test
	public void startAfterAnErrorIsIgnored() throws Exception {
		playPath();
		// Simulates a playback error; start afterwards must do nothing, because a MediaPlayer in
		// its error state rejects start.
		mShadowPlayer.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		mPlayer.start();
		assertFalse(mPlayer.isPlaying());
	}

	@Test
	public void afterReleaseTheManagerTakesAVideoAgain() throws Exception {
		playPath();
		mPlayer.releaseMediaPlayer();
		Context context = RuntimeEnvironment.getApplication();
		SurfaceView surfaceView = new SurfaceView(context);
		// After release, getInstance must give a manager that accepts playVideo and registers
		// exactly one holder callback.
		MediaPlayerManager.getInstance(context).playVideo(surfaceView, PATH);
		assertEquals(1, shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().size());
	}

	@Test
	public void restartPlaysFromTheBeginning() throws Exception {
		playPath();
		mPlayer.seekTo(3000);
		idle();
		// restart rewinds at once, so the position reads 0 before idling; it then prepares and
		// starts again, which gives a second started broadcast.
		mPlayer.restart();
		assertEquals(0, mPlayer.getCurrentPosition());
		idle();
		assertTrue(mPlayer.isPlaying());
		assertEquals(0, mPlayer.getCurrentPosition());
		assertEquals(2, started());
	}

	@Test
	public void seekMovesPositionAndDurationIsKnownOncePrepared() throws Exception {
		// Duration reads 0 before any track and while one is still preparing, then the registered
		// 5000 once it is prepared.
		assertEquals(0, mPlayer.getDuration());
		mPlayer.playAudio(PATH);
		assertEquals(0, mPlayer.getDuration());
		assertEquals(0, mPlayer.getCurrentPosition());
		idle();
		assertEquals(DURATION, mPlayer.getDuration());
		// A seek to 1500 of 5000 ms completes on the looper, after which the position reads 1500.
		mPlayer.seekTo(1500);
		idle();
		assertEquals(1500, mPlayer.getCurrentPosition());
	}

	@Test
	public void callsOutsideTheirStatesAreIgnored() throws Exception {
		// Before any track, none of these calls may throw or start playback.
		mPlayer.pause();
		mPlayer.stop();
		mPlayer.seekTo(1000);
		mPlayer.start();
		assertFalse(mPlayer.isPlaying());
		assertFalse(mPlayer.isPaused());
		playPath();
		// playVideo while audio is playing is expected to leave the current playback running.
		mPlayer.playVideo(new SurfaceView(RuntimeEnvironment.getApplication()), PATH);
		assertTrue(mPlayer.isPlaying());
	}

	@Test
	public void playVideoWithoutSurfaceIsInvalidArguments() {
		try {
			// playVideo must throw MediaPlayerException with INVALID_ARGUMENTS; fail() catches the
			// case where it returns normally.
			mPlayer.playVideo(null, PATH);
			fail();
		} catch (MediaPlayerException e) {
			assertEquals(ErrorCode.INVALID_ARGUMENTS, e.getErrorCode());
		}
	}
}
