package com.tordevio.lordshivasongs.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.SurfaceView;

import com.tordevio.lordshivasongs.util.MediaPlayerException;

/**
 * Base for the player. It holds one media source, either a packaged-asset descriptor or a path,
 * and a State value that subclasses keep in step with the player.
 */
public abstract class BaseMediaPlayer {

	//Various states of the MediaPlayer
	protected static enum State {
		Idle,
		Initialized,
		Started,
		Stopped,
		Preparing,
		Prepared,
		Paused,
		PlaybackCompleted,
		Error,
		End
	}

	protected static enum PlayType{
		None,
		VideoPlay,
		AudioPlay
	}

	//Interface methods provided to the Application using the MediaPlayer
	//To Start a video playback

	//Start playing the video on a surface.
	public abstract void playVideo(SurfaceView surfaceView, String mediaURL) throws MediaPlayerException;

	//To Start an audio playback
	
	//Play the audio from a media path.
	public abstract void playAudio(String mediaURL) throws MediaPlayerException; 

	//Play the audio file available in the package.
	public abstract void playAudio(AssetFileDescriptor assetFileDescriptor) throws MediaPlayerException;

	
	public abstract void start() throws MediaPlayerException;

	public abstract void pause() throws MediaPlayerException;

	public abstract void stop() throws MediaPlayerException;

	//Restart MediaPlayer from first. 
	public abstract void restart() throws MediaPlayerException;

	//MediaPlayer handles counting of ticks internally so to seek (milli second) from begining  
	public abstract void seekTo(int msec) throws MediaPlayerException;
	
	//Get MediaPlayer instance current position (in milli seconds). 
	public abstract int getCurrentPosition() throws MediaPlayerException;

	//Get MediaPlayer instance duration (in milli seconds). 
	public abstract int getDuration() throws MediaPlayerException;
	
	//Release all the resources being hold by MediaPlayer,
	public abstract void releaseMediaPlayer();
	
	//Check MediaPlayer instance state
	public abstract boolean isPlaying();
	public abstract boolean isPaused();
	
	public synchronized void setAssetMediaFd(AssetFileDescriptor fd){ 
		mMediaFd = fd;
	}
	public synchronized void setMediaPathSource(String mediaPath){
		mMediaPath = mediaPath;
	}
	/**
	 * True whenever a descriptor is set, even when a path is set too.
	 */
	public boolean isAssetMediaSource(){
		return mMediaFd != null;
	}
	public boolean isMediaPathSource(){
		return mMediaPath != null;
	}

	protected Context mContext;
	protected String mMediaPath;
	protected AssetFileDescriptor mMediaFd;
	/**
	 * Every instance starts in Idle. playVideo only acts while the state is still Idle.
	 */
	protected State mState = State.Idle;
	protected PlayType mPlayType;
	

	/**
	 * Neither source is set at first, so both source checks return false until a setter runs.
	 */
	protected BaseMediaPlayer() {
		mMediaPath =null;
		mMediaFd = null;
	}

}
