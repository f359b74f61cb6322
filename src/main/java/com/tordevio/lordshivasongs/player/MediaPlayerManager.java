package com.tordevio.lordshivasongs.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordevio.lordshivasongs.util.Constants;
import com.tordevio.lordshivasongs.util.MediaPlayerException;
import com.tordevio.lordshivasongs.util.error.ErrorCode;

import java.io.IOException;

/**
 * Singleton wrapper around one MediaPlayer. It receives its own player and surface callbacks and
 * mirrors the player's state in mState, so each player call is made only from the states its
 * method checks.
 */
public class MediaPlayerManager extends BaseMediaPlayer
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{

	private static final String TAG = MediaPlayerManager.class.getSimpleName();
	private static BaseMediaPlayer mSHDMediaPlayer;
	private SurfaceHolder mHolder;
	private MediaPlayer mMediaPlayer;

	private int mVideoWidth;
	private int mVideoHeight;

	private boolean mIsVideoSizeKnown = false;
	

	private MediaPlayerManager(Context context){
		mContext = context;
		mPlayType = PlayType.None;
	}

	/**
	 * Return singleton instance of the MediaPlayerManager
	 * @param context the Android context 
	 * @return the MediaPlayerManager instance
	 */
	public synchronized static BaseMediaPlayer getInstance(Context context){
		// Only the first caller's context is stored; later contexts are ignored until the player is
		// released, when the next caller gets a new instance with its own context.
		if(mSHDMediaPlayer == null || mSHDMediaPlayer.mState.equals(State.End)){
			mSHDMediaPlayer = new MediaPlayerManager(context);
		}
		return mSHDMediaPlayer;
	}

	private void initMediaPlayerForVideo(){
		//check for mMediaPlayer is null
		if(mMediaPlayer != null){
			//Set MediaPlayerSource 
			try {
				// When both sources are set, the descriptor wins over the path.
				if(isAssetMediaSource()){
					mMediaPlayer.setDataSource(mMediaFd.getFileDescriptor(),
							mMediaFd.getStartOffset(),
							mMediaFd.getLength());
				}
				else{
					mMediaPlayer.setDataSource(mMediaPath);
				}
				// If setDataSource throws, the exception is only printed and mState keeps its
				// previous value.
				mState = State.Initialized;
				//associate mMediaPlayer with SurfaceHolder
				mMediaPlayer.setDisplay(mHolder);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				Log.d(TAG, " preparing " + mMediaPath);
				// Asynchronous. onPrepared later sets Prepared and starts playback.
				mMediaPlayer.prepareAsync();
				mState = State.Preparing; 
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initMediaPlayerForAudio(){
		if(mMediaPlayer != null){
			try {
				if(isAssetMediaSource()){
					Log.d(TAG,"----- Preparing MediaFd -----");

					mMediaPlayer.setDataSource(mMediaFd.getFileDescriptor(),
							mMediaFd.getStartOffset(),
							mMediaFd.getLength());
				}
				else{
					mMediaPlayer.setDataSource(mMediaPath);
					Log.d(TAG,"----- preparing -----"+ mMediaPath);
				}
				
				mState = State.Initialized;
				mMediaPlayer.prepareAsync();
				mState = State.Preparing; 
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startAudioPlayback(){
		Log.d(TAG,"startAudioPlayback called");

		mMediaPlayer.start();
		mState = State.Started;

		broadcastPlaybackStarted();
	}

	private void startVideoPlayback(){
		Log.d(TAG,"startVideoPlayback called");

		// Uses the size recorded by onVideoSizeChanged. onPrepared calls this only once that size
		// is known.
		mHolder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		mState = State.Started;
		broadcastPlaybackStarted();
	}
	
	private void broadcastPlaybackStarted(){
		Log.d(TAG, "broadcastPlaybackStarted: " + Constants.BROADCAST_ACTION_PLAYBACK_STARTED);
		// Receivers must register for exactly this action string.
		Intent broadCastIntent = new Intent(Constants.BROADCAST_ACTION_PLAYBACK_STARTED);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadCastIntent);
	}
	
	private void broadcastPlaybackCompleted(){
		Log.d(TAG, "broadcastPlaybackCompleted: " + Constants.BROADCAST_ACTION_PLAYBACK_COMPLETED);
		Intent broadCastIntent = new Intent(Constants.BROADCAST_ACTION_PLAYBACK_COMPLETED);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadCastIntent);
	}

	//Close the packaged file's descriptor being replaced, unless it is played again
	private void closeAssetMediaFd(AssetFileDescriptor next){
		if(isAssetMediaSource() && mMediaFd != next){
			try {
				mMediaFd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mMediaFd = null;
	}
	
	/**
	 *	Start playing the video on a surface.
	 *	Note: Playback starts asynchronously once the surface has been created.
	 *	@param	surfaceView the surface to display the video on.
	 *	@param	mediaURL path of the media to play.
	 *	@throws	MediaPlayerException if surfaceView is null.
	 */
	@Override
	public synchronized void playVideo(SurfaceView surfaceView, String mediaURL) throws MediaPlayerException{
		//Check for surfaceView
		if(surfaceView==null){
			throw new MediaPlayerException(ErrorCode.INVALID_ARGUMENTS, "playVideo: Invalid arguments");
		}
		// Outside Idle the call is ignored, including the new URL. Playback does not begin here;
		// it begins after surfaceCreated runs.
		if(mState.equals(State.Idle)){
			setMediaPathSource(mediaURL);
			mHolder = surfaceView.getHolder();
			mHolder.addCallback(this);
			mHolder.setKeepScreenOn(true);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mPlayType = PlayType.VideoPlay;
		}
	}

	/**
	 * Start playing the audio from a media path. 
	 * Note: Start is asynchronous, playback begins once the player is prepared.
	 * @param mediaPath path of the audio to play
	 * @throws MediaPlayerException 
	 */
	@Override
	public synchronized void playAudio(String mediaPath) throws MediaPlayerException{
		// The player and its listeners are created once and reused, so later calls only change the
		// source. No video-size listener is set for audio.
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		// A player that holds a source must return to Idle before it takes a new one.
		mMediaPlayer.reset();
		mState = State.Idle;
		closeAssetMediaFd(null);
		setMediaPathSource(mediaPath);
		mPlayType = PlayType.AudioPlay;
		initMediaPlayerForAudio();
	}

	/**
	 * Start playing the audio file available in the package, looping it.
	 * Note: Start is asynchronous, playback begins once the player is prepared.
	 * @param mediaFd descriptor of the packaged audio file
	 * @throws MediaPlayerException 
	 */
	@Override
	public synchronized void playAudio(AssetFileDescriptor mediaFd) throws MediaPlayerException{
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);		
		}
		mMediaPlayer.reset();
		mState = State.Idle;
		//loop audio
		mMediaPlayer.setLooping(true);
		//set media file descriptor
		Log.d(TAG,"----- Setting mediaFd -----");
		closeAssetMediaFd(mediaFd);
		setAssetMediaFd(mediaFd);
		mPlayType = PlayType.AudioPlay;
		initMediaPlayerForAudio();
	}

	/**
	 *	Pause the playback.
	 *	@throws	MediaPlayerException
	 */
	@Override
	public synchronized void pause() throws MediaPlayerException{
		
		// Valid states are Started/playing		
		if(mState.equals(State.Started)){
			mMediaPlayer.pause();
			mState = State.Paused;
			Log.d(TAG,"pause: MediaPlayer paused");
		}
	}

	/**
	 *	Start or resume the playback.
	 *	@throws	MediaPlayerException
	 */
	@Override
	public synchronized void start() throws MediaPlayerException{
		//Cases: paused, Playbackcompleted, stopped, prepared 
		if(mState.equals(State.Stopped)){
			// A stopped player must be prepared again; onPrepared then starts it and broadcasts.
			mMediaPlayer.prepareAsync();
			mState = State.Preparing;
		}
		else if(mState.equals(State.Paused)
				|| mState.equals(State.Prepared)
				|| mState.equals(State.PlaybackCompleted)){
			mMediaPlayer.start();

			//if pause state, no need to start notification
			if(!mState.equals(State.Paused)){
				broadcastPlaybackStarted();
			}
			mState = State.Started;
			Log.d(TAG,"start: MediaPlayer started");

		}
	}

	/**
	 *	Stop the playback.
	 *	@throws	MediaPlayerException
	 */
	@Override
	public synchronized  void stop() throws MediaPlayerException{
		// Valid states are {Paused, Started, PlaybackCompleted, Stopped,  Prepared}
		if(mState.equals(State.Paused)
				|| mState.equals(State.Started)
				|| mState.equals(State.PlaybackCompleted)
				|| mState.equals(State.Stopped)
				|| mState.equals(State.Prepared)){
			// In any other state the call is ignored without an exception.
			mMediaPlayer.stop();
			mState = State.Stopped;
			Log.d(TAG,"stop: MediaPlayer stopped");
		}			
	}

	/**
	 * @throws MediaPlayerException 
	 */
	//Note: MediaPlayer doesn't support the restart() feature.
	//Reset the MediaPlayer and initialise it again for the current play type.
	@Override
	public synchronized void restart() throws MediaPlayerException{
		// reset returns the player to idle so a data source can be set again. Video reuses the
		// stored holder. Any play type other than VideoPlay, None included, takes the audio path.
		mMediaPlayer.reset();
		if(mPlayType.equals(PlayType.VideoPlay)){
			initMediaPlayerForVideo();
		}
		else{
			initMediaPlayerForAudio();
		}
	}
	
	/**
	 * @throws MediaPlayerException 
	 */
	@Override
	public synchronized void seekTo(int msec) throws MediaPlayerException{
		// Valid/Eligible states are {Started, Paused, Prepared}		
		if(mState.equals(State.Started)
				|| mState.equals(State.Paused)
				|| mState.equals(State.Prepared)){
			Log.d(TAG,"seekTo: seeking " + msec + "(milli second) from start");
			mMediaPlayer.seekTo(msec);
		}
	}

	/**
	 * @return the current position time of playing media (milli sec)
	 * @throws MediaPlayerException 
	 */
	@Override
	public int getCurrentPosition() throws MediaPlayerException{
		// Position is unavailable in Idle, Preparing, End and Error states
		int currPosition = 0;
		// In the excluded states this returns 0 without calling the player; for example, 0 while
		// Preparing.
		if(!mState.equals(State.Idle)
				&& !mState.equals(State.Preparing)
				&& !mState.equals(State.End)
				&& !mState.equals(State.Error))
		{
			Log.d(TAG,"getCurrentPosition: Returning current position");
			currPosition = mMediaPlayer.getCurrentPosition();
		}

		return currPosition;
	}
	
	/**
	 * @return the current duration of playing media (milli sec)
	 * @throws MediaPlayerException 
	 */
	@Override
	public int getDuration() throws MediaPlayerException{
		//Same as getCurrentPosition 
		int duration = 0;
		if(!mState.equals(State.Idle)
				&& !mState.equals(State.Preparing)
				&& !mState.equals(State.End)
				&& !mState.equals(State.Error))
		{
			Log.d(TAG,"getDuration: Returning duration");
			duration = mMediaPlayer.getDuration();
		}
		return duration;		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG,"surfaceChanged called");
		
		Log.d(TAG,"surfaceChanged: format = " + format + " width = " + width + " height = " + height);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG,"surfaceCreated called");
		
		if(mMediaPlayer == null){
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		
		//associate SurfaceHolder with holder passed
		mHolder = holder;
		
		initMediaPlayerForVideo();

	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG,"surfaceDestroyed called");
	}

	//Record the video dimensions once they are known
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG,"onVideoSizeChanged called");
		// A zero dimension leaves the earlier size and flag unchanged.
		if(width!=0 && height!=0){
			mIsVideoSizeKnown =  true;
			mVideoWidth = width;
			mVideoHeight = height;
		}
		else{
			Log.e(TAG,"invalid video width("+ width +","+mp.getVideoWidth()
					+")"+" or height("+height+","+mp.getVideoHeight()+")");
		}
	}
	
	@Override
	 public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		//Called when the media file is ready for playback.
		Log.d(TAG,"onPrepared called");
		mState = State.Prepared;
		
		// A video whose size is not yet known is started through startAudioPlayback, so no fixed
		// holder size is set.
		if(mIsVideoSizeKnown && mPlayType.equals(PlayType.VideoPlay)){
			startVideoPlayback();
		}
		else{
			startAudioPlayback();
		}
		
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks info events as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {	
		Log.d(TAG,"onError called: what = " + what + ":extra = "+ extra);
		// Returning false makes MediaPlayer call onCompletion next, which keeps the Error state.
		mState = State.Error;
		
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG,"onCompletion called");
	
		if(!mState.equals(State.Error)){
			mState = State.PlaybackCompleted;
		}
		
		broadcastPlaybackCompleted();
	}

	@Override
	public synchronized void releaseMediaPlayer(){
		if (mMediaPlayer != null){
	    	mMediaPlayer.release();
	    	mMediaPlayer = null;
		}
		//Handle resources if present
		if(mPlayType.equals(PlayType.VideoPlay)){
			mVideoWidth = 0;
			mVideoHeight = 0;
			mIsVideoSizeKnown = false;
		}
		
	    mHolder = null;
	    
	    mContext = null;
		
	    //Release mediafd
		if(isAssetMediaSource()){
			try {
				mMediaFd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				mMediaFd=null;
			}
		}
		else{
			mMediaPath = null;
		}
		// In End, getCurrentPosition and getDuration return 0.
		mState = State.End;
	}

	@Override
	public boolean isPlaying(){
		// Based on mState, not on the player's own isPlaying.
		return mState.equals(State.Started);
	}
	@Override
	public boolean isPaused(){
		return mState.equals(State.Paused);
	}
}
