/*
 * Plays one audio file from a path with MediaPlayer and reports events through a PlayListener,
 * whose onGpsStatusChanged receives PLAY_START, PLAY_END or PLAY_ERROR. start creates a new player
 * and prepares it asynchronously; playback begins in the prepared callback and the completion
 * callback reports the end. stop and release both free the player and clear the field, so start
 * must run before either. setPlayListener should be called before start, since every event goes to
 * that listener.
 */
package com.crm.custom.view;

import android.location.GpsStatus;
import android.media.MediaPlayer;

import java.io.IOException;

public class RecordPlayer {
	
	private MediaPlayer mediaPlayer;
	private String path;
	private PlayListener playListener;
	
	public static final int PLAY_ERROR = 0;
	public static final int PLAY_START = 1;
	public static final int PLAY_END = 2;
	
	public RecordPlayer(String path){
		this.path = path;
	}
	
	@SuppressWarnings("deprecation")
	public void start(){
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					// PLAY_START is sent only once playback has actually begun.
					if (mediaPlayer.isPlaying()) {
						playListener.onGpsStatusChanged(PLAY_START);
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					playListener.onGpsStatusChanged(PLAY_END);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			playListener.onGpsStatusChanged(PLAY_ERROR);
		} catch (SecurityException e) {
			e.printStackTrace();
			playListener.onGpsStatusChanged(PLAY_ERROR);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			playListener.onGpsStatusChanged(PLAY_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			playListener.onGpsStatusChanged(PLAY_ERROR);
		} catch (Exception e){
			e.printStackTrace();
			playListener.onGpsStatusChanged(PLAY_ERROR);
		}
	}
	
	public void stop(){
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		System.gc();
	}
	
	public void release(){
		mediaPlayer.release();
		mediaPlayer = null;
		System.gc();
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * False also when no player exists, e.g. before start or after stop.
	 */
	public boolean isPlaying(){
		if (mediaPlayer!= null && mediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Empty body; callers subclass it and override onGpsStatusChanged to receive the PLAY_ codes.
	 */
	public static class PlayListener implements GpsStatus.Listener{
		@Override
		public void onGpsStatusChanged(int event) {
			
		}
	}
	
	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}
	
}
