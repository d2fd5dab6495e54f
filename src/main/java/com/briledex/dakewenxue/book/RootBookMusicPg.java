/*
 * Shows one page of a local text book on a read-aloud screen and plays that page as speech, one
 * page after another. onCreate reads the book path, neighbouring chapter ids and starting page
 * from the launching intent and the saved reading settings. It then builds a RootBookPage sized to
 * the display and draws the first page. Each page turn redraws through RootBookPage, stores the
 * page index through BookDBManager, and, when page playback is enabled and membership is current,
 * hands a speech request URL for the page text to a BookPageMusic player on a worker thread. The
 * player's callback turns to the next page, so playback runs on until the chapter ends, where a
 * broadcast asks for the neighbouring chapter and this screen closes.
 */
package com.briledex.dakewenxue.book;

import android.net.Uri;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DialogShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenVip;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RootBookMusicPg extends Allactivity {
	String titles = "", txtfilepath = "", pagereadnum = "0", proid = "", nextid = "", preid = "";
	private TextView rb_tv_title, rb_tv_pagenum, rb_tv_txt;
	private Bitmap curBitmap, nextBitmap;
	private Canvas curCanvas, nextCanvas; // 画布
	private RootBookPage bookpage; // 每一页的内容
	/**
	 * Set only when the matching chapter id extra is non-empty; together with isAutoItem they
	 * decide whether running off either end of the chapter jumps to another chapter.
	 */
	Boolean isNext = false, isPre = false;
	Boolean isAutoItem = true;
	int[] bgimgs = new int[] { R.drawable.book_bg_a, R.drawable.ic_b_read_w,
			R.drawable.ic_b_read_nv, R.drawable.ic_b_read_huyan,
			R.drawable.ic_b_read_black, R.drawable.ic_b_read_zi };
	/**
	 * Clamped to 1..6 in onCreate; RootBookPage switches to white text only for 5.
	 */
	int bgcolor = 0;
	boolean isAutoPagePlay = false, isAutoSex = false;
	/**
	 * Mirrors the play button: true while it shows the pause image.
	 */
	Boolean ismusicplay = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
             setTranslucentStatus(true);
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    tintManager.setStatusBarTintEnabled(true);
		    tintManager.setStatusBarTintResource(R.color.text_103262);//通知栏所需颜色
		}
		setContentView(R.layout.rootbookmusic);
		
		SharedPreferences isPageReadpref = getSharedPreferences("itemreadsetting",
				Activity.MODE_PRIVATE);
		isAutoItem = isPageReadpref.getBoolean("isautoitem", true);
		bgcolor = isPageReadpref.getInt("ReadBgColorNum", 0);
		// Any missing extra leaves its field null; the checks below replace null or empty values
		// with defaults.
		try {
			nextid = getIntent().getStringExtra("nextid");
			preid = getIntent().getStringExtra("preid");
			titles = getIntent().getStringExtra("titles");
			txtfilepath = getIntent().getStringExtra("txtfilepath");
			pagereadnum = getIntent().getStringExtra("pagereadnum");
			proid = getIntent().getStringExtra("pid");
		} catch (Exception e) {
		}
		// The stored default 0, like anything above 6, becomes 1.
		if (bgcolor > 6 || bgcolor < 1) {
			bgcolor = 1;
		}
		if (pagereadnum == null || pagereadnum.equals("")) {
			pagereadnum = "0";
		}
		// RootBookPage's first draw advances one page, so the stored index is reduced here to land
		// on it: pagereadnum "3" gives pageNum 2, the first draw moves to index 3, and the screen
		// shows page 4.
		int pagereadnums = Integer.parseInt(pagereadnum) - 1;
		if (titles == null || titles.equals("")) {
			titles = " ";
		}
		if (nextid != null && !nextid.equals("")) {
			isNext = true;
		}
		if (preid != null && !preid.equals("")) {
			isPre = true;
		}
		// Without a file there is nothing to page, so the screen closes before any view is bound.
		if (txtfilepath == null || txtfilepath.equals("")) {
			makeTextinfo("无效小说，请重新选择");
			this.finish();
		} else {
			rb_tv_title = (TextView) findViewById(R.id.rb_tv_title);
			rb_tv_pagenum = (TextView) findViewById(R.id.rb_tv_pagenum);
			rb_tv_txt = (TextView) findViewById(R.id.rb_tv_txt);
			rb_tv_title.setText(titles.replaceAll(".txt", ""));
			
			ImageView pt_imt_user_logo = (ImageView) findViewById(R.id.pt_imt_user_logo);
			rb_iv_play = (ImageView) findViewById(R.id.rb_iv_play);
			rb_iv_play_pre = (ImageView) findViewById(R.id.rb_iv_play_pre);
			rb_iv_play_next = (ImageView) findViewById(R.id.rb_iv_play_next);
			
			// The avatar comes from user.jpg on external storage, or from the bundled drawable
			// when that file cannot be decoded, rounded with radius 100; any failure leaves the
			// image view unchanged.
			try {
				File path = Environment.getExternalStorageDirectory();
				if (path.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(path
							+ "/dakewenxue/image/user.jpg", null);
					if (bmp != null) {
						pt_imt_user_logo.setImageBitmap(ToRundImg
								.toRoundCornerw(bmp, 100));
					} else {
						pt_imt_user_logo
								.setImageBitmap(ToRundImg.toRoundCornerw(
										((BitmapDrawable) this.getResources()
												.getDrawable(R.drawable.user_logo))
												.getBitmap(), 100));
					}
				}
			} catch (Exception e) {
			}
			SharedPreferences msetpicspold = getSharedPreferences("itemreadsetting",
					Activity.MODE_PRIVATE);
			isAutoPagePlay = msetpicspold.getBoolean("isautopageplay", false);
			isAutoSex = msetpicspold.getBoolean("isautosex", false);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			// Both canvases cover the full display; the first page is drawn on curCanvas and every
			// later page on nextCanvas, while the visible text goes through the TextViews in
			// setReadTxt.
			curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			curCanvas = new Canvas(curBitmap);
			nextCanvas = new Canvas(nextBitmap);
			// Saved size step times 5 plus 30, e.g. step 2 gives 40 px.
			int txtsize = getSharedPreferences("itemTxtSize",
					Activity.MODE_PRIVATE).getInt("sp", 0)*5+30;
			bookpage = new RootBookPage(w, h, txtsize,
					bgcolor, titles, txtfilepath, pagereadnums, Long.parseLong(proid));
			try {
				// draw must run before setReadTxt because it fills the page text and percentage
				// that setReadTxt reads.
				bookpage.draw(curCanvas);
				setReadTxt();
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			stopmusic();
		} catch (Exception e) {
		}
	}

	/**
	 * Not logged in opens Login, otherwise OpenVip; both paths close this screen.
	 */
	public void goOpenVip() {
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
			finish();
		} else {
			startActivity(new Intent(this, OpenVip.class));
			finish();
			flyInto();
		}
	}

	/**
	 * Reopens the book in RootViewBook with the page number this screen was started with and empty
	 * chapter ids.
	 */
	public void pageread() {
		Intent intent = new Intent();
		intent.putExtra("nextid", "");
		intent.putExtra("titles", titles);
		intent.putExtra("preid", "");
		intent.putExtra("pid", proid + "");
		intent.putExtra("pagereadnum", pagereadnum + "");
		intent.putExtra("txtfilepath", txtfilepath);
		intent.setClass(this, RootViewBook.class);
		startActivity(intent);
		finish();
		flyInto();
	}
	public void goPrePage() {
		
		// prePage returns false on the first page, and the screen then either requests the
		// previous chapter or only shows a notice.
		if (bookpage.prePage()) {
			bookpage.draw(nextCanvas);
			// The index is stored before playback so that reopening the book resumes on this page.
			gosetdbpage(bookpage.getpagenum());
			goplaymusic();
			ismusicplay = true;
			rb_iv_play.setImageDrawable((BitmapDrawable) this.getResources()
					.getDrawable(R.drawable.btn_pause));
		} else {
			if (isPre && isAutoItem) {
				makeTextinfo("正在加载上一章节");
				gopros(1);
			} else {
				makeTextinfo("已是第一页");
			}
		}

	}

	public void goNextPage() {
		if (bookpage.nextPage()) {
			bookpage.draw(nextCanvas);
			gosetdbpage(bookpage.getpagenum());
			goplaymusic();
			ismusicplay = true;
			rb_iv_play.setImageDrawable((BitmapDrawable) this.getResources()
					.getDrawable(R.drawable.btn_pause));
		} else {
			if (isNext && isAutoItem) {
				makeTextinfo("正在加载下一章节");
				gopros(0);
			} else {
				makeTextinfo("已是最后一页");
			}
		}
	}

	/**
	 * View overloads for layout click handlers.
	 */
	public void goPrePage(View v) {
		goPrePage();
	}

	public void goNextPage(View v) {
		goNextPage();
	}

	public void setReadTxt() {
		// Page index is zero-based, so index 0 shows as page 1.
		rb_tv_pagenum.setText("第" + (bookpage.getpagenum() + 1) + "页内容  "
				+ bookpage.getPercetStr());
		rb_tv_txt.setText(bookpage.pagetxt());
	}

	public void gosetdbpage(int pagenum) {
		// Writes the zero-based index into the lastpage column of the row matching proid.
		BookDBManager dao = new BookDBManager(this);
		dao.updateData("bookwenxueproduct", "lastpage",
				pagenum + "", proid + "");
	}

	public void gohelpmusic(View v) {
		DialogShow.Builder builder = new DialogShow.Builder(
				RootBookMusicPg.this);
		builder.setTitle("本地书籍语言服务");
		builder.setMessage("使用语音服务请在阅读中心开启“翻页语音服务”，可选择女生、男生声音。点击播放即可自动阅读当前书籍。翻页阅读模式请关闭“翻页语音服务”。");
		builder.setNegativeButton("朕知道了！",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 0 asks for the next chapter, any other value for the previous one; the key is set on
	 * BroadInterface before the broadcast, then this screen closes.
	 */
	public void gopros(int nextpre) {
		if (nextpre == 0) {
			BroadInterface.setKey("itemgonext");
		} else {
			BroadInterface.setKey("itemgopre");
		}
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		RootBookMusicPg.this.sendBroadcast(intent);
		this.finish();
		RootBookMusicPg.this.flyInto();
	}
	
	 /**
	  * Scales each axis separately to exactly the target size, so the aspect ratio can change:
	  * 540x960 into 1080x1920 scales by 2.0 on both axes. The result is copied to ARGB_4444 and
	  * the source is recycled whenever a different bitmap came back.
	  */
	 public static  Bitmap resizePic(Bitmap bitmap, int screenWidth,  
         int screenHight) {  
   int w = bitmap.getWidth();  
   int h = bitmap.getHeight();  
   Matrix matrix = new Matrix();  
   
   float scale = (float) screenWidth / w;  
   
   float scale2 = (float) screenHight / h;  
   
   matrix.postScale(scale, scale2);  
   
   BitmapFactory.Options options = new BitmapFactory.Options();  
   
   options.inSampleSize=1;
   
    Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
    bmp = bmp.copy(Bitmap.Config.ARGB_4444, false);  
    if (bitmap != null && !bitmap.equals(bmp) && !bitmap.isRecycled()) {  
     bitmap.recycle();  
    }  
    return bmp;
 }
	/**
	 * Last value reported by the player's callback, returned to the player through onSeclectItem.
	 */
	private int mpNUM = 0; 
	public void goMusicPlay(View v){
		if(isLoadMusic || musicplayer == null){// 语音被拒绝时还没有播放器，再点仍从头开始
			goplaymusic();
			ismusicplay = true;
			isLoadMusic = false;
			rb_iv_play.setImageDrawable((BitmapDrawable) this.getResources()
					.getDrawable(R.drawable.btn_pause));
		}else{
			// Rebinds the page-turn callback before pausing or resuming; pause and play run off
			// the main thread while the button image changes at once.
			getMusicPlayBack();
			if(ismusicplay){
				new Thread(new Runnable() {
					@Override
					public void run() {
						musicplayer.pause();
					}
				}).start();
				ismusicplay = false;
				rb_iv_play.setImageDrawable((BitmapDrawable) this.getResources()
						.getDrawable(R.drawable.btn_play));
			}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						musicplayer.play();
					}
				}).start();
				ismusicplay = true;
				rb_iv_play.setImageDrawable((BitmapDrawable) this.getResources()
						.getDrawable(R.drawable.btn_pause));
			}
		}
	}
	BookPageMusic musicplayer;
	/**
	 * Page text is refreshed first so the request below reads the current page; speech then needs
	 * a network, the page-play setting, and a membership end date.
	 */
	public void goplaymusic(){
		setReadTxt();
		if (!isNetworkAvailable(this)) {
			makeTextinfo("无可用网络无法使用语音服务");
		}else{
			if (isAutoPagePlay) {
				userData();
				if (vipEndTime == null || vipEndTime.equals("")|| vipEndTime.equals("0")) {
					makeTextinfo("开通会员才能体验语音功能哟");
					goOpenVip();
				} else {
					Calendar c = Calendar.getInstance();  
					String t1=new SimpleDateFormat("yyyyMMdd").format(c.getTime());
					// Dashes are removed from the end date and it is compared as an eight-digit
					// number with today's yyyyMMdd, so membership still counts on its last day.
					if(Long.parseLong(vipEndTime.replaceAll("-", "")) < Long.parseLong(t1)){
						makeTextinfo("会员已到期");
					}else{
						//开始播放
						stopmusic();
						String pagetxt = RootBookMusicPg.stripallHtml(bookpage.pagetxt());
						musicplayer = new BookPageMusic(RootBookMusicPg.this, pagetxt);
						// Called before token and baseUserid are read into the request URL.
						tokenBase();
						userIdBase();
						String sexId = "";
						// sexid is "1" when the alternate voice setting is on, otherwise empty.
						if(isAutoSex == true) {
							sexId = "1";
						}
						// Page text is URI-encoded because it goes into the query string.
						bdyy = webDomain+webPhp+"m=wenxue&c=bdmusic&sexid="+sexId+"&token="+token+"&userid="+baseUserid+"&txts="+Uri.encode(pagetxt);
						if(pagetxt != null && !pagetxt.equals("")){
							new Thread(new Runnable() {
								@Override
								public void run() {
									playStarok();
								}
							}).start();
						}
					}
				}
			}
		}
	}
	String bdyy = "";
	/**
	 * Binds the callback, then starts the URL on its own thread; an empty URL only shows a notice.
	 */
	public void playStarok() {
		getMusicPlayBack();
		if (bdyy == null || bdyy.equals("")) {
			makeTextinfo("无可播放内容");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					musicplayer.playUrl(bdyy);
				}
			}).start();
		}
	}
	public void getMusicPlayBack(){
		if(musicplayer !=null){
			musicplayer.setMusicPlayBack(new BookPageMusic.MusicPlayBack(){  
			    @Override  
			    public void getMusicPlayBack(int nSectlect) {  
			    	String callstr = nSectlect+"";
			    	if(callstr != null && !callstr.equals("0")){
			    		goNextPage();
			    	}
					mpNUM = nSectlect;
			    }

				@Override
				public int onSeclectItem() {
					return mpNUM;
				}  
			});
		}
	}
	/**
	 * Removes every line break so the page reads as one run of text; nothing else is stripped.
	 */
	public static String stripallHtml(String content) {
		String regextt1 = "(\r\n|\r|\n|\n\r)";
		content = content
				.replaceAll(regextt1, "");
		return content;
	}
	/**
	 * True until the first press of play, so that press always builds a new player.
	 */
	Boolean isLoadMusic = true;
	/**
	 * Nulling the player makes the next press of play start over from the current page instead of
	 * resuming.
	 */
	public void stopmusic(){
		try {
			if(musicplayer != null){
				musicplayer.stop();
				musicplayer = null;
			}
		} catch (Exception e) {
		}
	}
	ImageView rb_iv_play,rb_iv_play_next,rb_iv_play_pre;
}
