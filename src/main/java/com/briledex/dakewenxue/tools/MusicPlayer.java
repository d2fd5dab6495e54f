/*
 * Wraps one MediaPlayer for streaming audio and keeps a SeekBar in step with it. A java.util.Timer
 * fires every second on its own thread and, while the player is playing, posts to a Handler. The
 * Handler updates the bar on the thread that created this object. Near the end of the track it
 * reports the position to the MusicPlayBack listener and stops the ticks.
 */
package com.briledex.dakewenxue.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;


public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, 
MediaPlayer.OnPreparedListener { 
	
	MusicPlayBack mMusicPlayBack;
	 Context mcontext = null;
public MusicPlayer(Context context,SeekBar seekBar) { 
    super(); 
	this.seekBar = seekBar; 
	this.mcontext=context;
	try {
		 mediaPlayer = new MediaPlayer();
		 mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
		 mediaPlayer.setOnBufferingUpdateListener(this); 
	    mediaPlayer.setOnPreparedListener(this); 
	} catch (Exception e) {
	}
	timerTask = new MyTimerTask();
	mTimer.schedule(timerTask, 0, 1000);
	}

private Timer mTimer = new Timer();  
TimerTask timerTask;
/**
 * A TimerTask cannot be scheduled twice, so the old task is cancelled and a fresh one is scheduled
 * on every resume.
 */
public void play() { 
	if(timerTask!=null){
		timerTask.cancel();
	}
	timerTask = new MyTimerTask();
	mediaPlayer.start();
	mTimer.schedule(timerTask, 0, 1000);
} 
public void playTimerCancel() {
	timerTask.cancel();
}
/**
 * Prepares synchronously on the calling thread. Every listed failure is ignored, leaving the
 * player unprepared.
 */
public void playUrl(String url) { 
	
	try { 
		mediaPlayer.reset(); 
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepare();
		
	} catch (IllegalArgumentException e) { 
		
	} catch (SecurityException e) { 
		
	} catch (IllegalStateException e) { 
		
	} catch (IOException e) { 
		
	} 
	
} 


public void pause() { 
	mediaPlayer.pause(); 
	playTimerCancel();
} 

public void stop() {	
	try { 
		if(mediaPlayer!=null){
			 mediaPlayer.stop(); 
			 mediaPlayer.release();
			 mediaPlayer = null;
		}		
	} catch (Exception e) { 
	} 
	timerTask.cancel();
} 

public void onCompletion(MediaPlayer mp) { 
	
} 


/**
 * Starts playback as soon as the player reports that it is prepared.
 */
public void onPrepared(MediaPlayer mp) { 
	mp.start();
} 

/**
 * The buffered percentage is shown as the bar's secondary progress.
 */
public void onBufferingUpdate(MediaPlayer mp, int percent) { 
	seekBar.setSecondaryProgress(percent);
} 


Handler handler = new Handler(){
	public void handleMessage(Message msg) {
		try {
			int position = mediaPlayer.getCurrentPosition();  
			int duration = mediaPlayer.getDuration();  
			
			if (duration > 0) {  
				      
				// Scales the position to the bar's range: with max 100, position 30000 ms and
				// duration 120000 ms, the result is 25.
				long pos = seekBar.getMax() * position / duration;  
				      seekBar.setProgress((int) pos);   
				      
				      // Near the end of the track: report back and stop progress updates
				      if (((float)position / duration) >=0.995) {
				    	 
				    	  // With a 200000 ms duration, this fires from position 199000 ms onward.
				    	  mMusicPlayBack.getMusicPlayBack((int) pos);
				    	  
				    	  timerTask.cancel();
					}
			}
		} catch (Exception e) {
			
		}
		
	}
};

 public MediaPlayer mediaPlayer; 

 private SeekBar seekBar;
 
 class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			try {
				if(mediaPlayer!=null){
					
					if(mediaPlayer.isPlaying()){
						  
						handler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
			}
		}

	 }


		public void setMusicPlayBack(MusicPlayBack musicPlayBack) { 
			mMusicPlayBack = musicPlayBack;
			if(mMusicPlayBack!=null){
			mnSeclectItem = mMusicPlayBack.onSeclectItem();			
			}
		} 
		private int mnSeclectItem = 0;
		public interface MusicPlayBack{			
			void getMusicPlayBack ( int progress);
			int onSeclectItem ();
		}

		
		
	
		
		
}
