/*
 * Plays an audio URL and checks progress once a second, telling a MusicPlayBack listener when
 * playback passes a fraction that depends on the length of txts. A Timer thread runs MyTimerTask,
 * which posts to handler only while the player is playing. handler reads the position and
 * duration, calls getMusicPlayBack once and cancels its task. play, pause and stop each cancel or
 * replace that task, and stop also releases the player and cancels the Timer.
 */
package com.briledex.dakewenxue.book;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可以看作是音乐播放器的播放控制类
 */
public class BookPageMusic implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	public MediaPlayer mediaPlayer; // 媒体播放器
	
	private Timer mTimer = new Timer(); // 计时器
	
	MusicPlayBack mMusicPlayBack;
	
	
	Context mcontext = null;
	
	String txts = "";

	TimerTask timerTask = null;
	//文字数量对应的播放进度百分比阈值
	Float musiclong;
	
	public BookPageMusic(Context mcontext,String txts) {
		this.mcontext = mcontext;
		this.txts = txts;
		// 50 counted characters give 0.89058; null or empty txts gives 0, so the callback fires on
		// the first tick once the duration is known.
		musiclong = musiclonth();
		// 初始化mediaPlayer对象
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
		}

		timerTask = new MyTimerTask();
		mTimer.schedule(timerTask, 0, 1000);// 每隔一秒刷新一次进度
	}
	
	public float musiclonth(){
		float maxplaytime = 0.0f;
		if(txts != null && !txts.equals("")){
			Long txtnums = calculatePlaces(txts);
			if(txtnums < 30){
				maxplaytime = 0.75058f;
			}else if(txtnums >= 30 && txtnums < 80){
				maxplaytime = 0.89058f;
			}else if(txtnums >= 80 && txtnums < 200){
				maxplaytime = 0.97058f;
			}else{
				maxplaytime = 0.99500f;
			}
		}
		
		return maxplaytime;
	}
	
	/**
	 * 统计字数，中文等字符及ASCII字符各计一个
	 * @param str
	 * @return
	 */
	public static long calculatePlaces(String str){
		long m = 0;
		char [] arr = str.toCharArray();
        for(int i=0; i<arr.length; i++){
           char tmp = arr[i];
           // Characters from 0x0391 to 0xFFE5, or from 0x0000 to 0x00FF, count one each; anything
           // from 0x0100 to 0x0390 or above 0xFFE5 is not counted.
           if(tmp>=0x0391  && tmp<=0xFFE5){
        	   m += 1;
           }else if(tmp>=0x0000  && tmp<=0x00ff){
        	   m += 1;
           }
           
        } 
		return  m;
	}
	

	class MyTimerTask extends TimerTask { // 计时器任务

		@Override
		public void run() {
			try {
				if (mediaPlayer == null)
					return;
				if (mediaPlayer.isPlaying()) { // 如果播放器正在播放，则发送一个空的消息，主要是执行里面的代码
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {}
		}

	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so the constructor must
	 * run on a looper thread; ticks from the Timer thread are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int position = mediaPlayer.getCurrentPosition(); // 获得播放的位置
				int duration = mediaPlayer.getDuration(); // 获得歌曲的总长度
				if (duration > 0) {
					long pos = position * 100 / duration;// 计算播放的百分比
					// With a duration of 10000 ms and a position of 8906 ms, 0.8906 ≥ 0.89058, so
					// the listener gets pos 89 and the task stops. setMusicPlayBack must have been
					// called before this point.
					if(((float)position/(float)duration) >=  musiclong){
						mMusicPlayBack.getMusicPlayBack((int)pos);
						timerTask.cancel();
					}
				}
			} catch (Exception e) {
			}
		}

	};
	
	

	/**
	 * 开始播放。
	 */
	public void play() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		// A cancelled TimerTask cannot be scheduled again, so each play call needs a fresh task.
		timerTask = new MyTimerTask();
		mediaPlayer.start();
		mTimer.schedule(timerTask, 0, 1000);

	}

	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare blocks until the source is ready; any error is swallowed and leaves the
			// player unprepared.
			mediaPlayer.prepare();// 缓冲
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
		}
	}

	public void pause() {
		mediaPlayer.pause();
		timerTask.cancel();
	}

	public void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
		}
		timerTask.cancel();
		// After stop the player is null and the Timer is cancelled, so play and pause need a new
		// instance.
		mTimer.cancel();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// 装载完毕,开始播放流媒体
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// 状态改变方法 在此无用，保留
	}
	
	
	
	public interface MusicPlayBack{
		int onSeclectItem();
		void getMusicPlayBack(int per);
	}
	private int mnSeclectItem = 0;
	
	public void setMusicPlayBack(MusicPlayBack sd) {
		this.mMusicPlayBack = sd;
		if (mMusicPlayBack != null) {
			mnSeclectItem = mMusicPlayBack.onSeclectItem();
		}
	}
}
