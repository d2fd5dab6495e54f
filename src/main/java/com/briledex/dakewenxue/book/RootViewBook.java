/*
 * Shows a text book full-screen, with RootBookPage drawing pages onto two screen-sized bitmaps
 * that PageWidget animates as a page turn. On a touch down, the current page goes into curBitmap,
 * the book moves one page in the drag direction, and the new page goes into nextBitmap. The new
 * page number is then saved for the book id. Volume keys turn pages without animation. At a book
 * edge, if a neighbouring chapter id was passed, the screen broadcasts a request and closes. With
 * auto-play on, each key-driven turn sends the page text for speech, and the playback callback
 * turns the next page.
 */
package com.briledex.dakewenxue.book;

import android.net.Uri;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.BroadInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RootViewBook extends Allactivity {
	private PageWidget pageWidget;
	private Bitmap curBitmap, nextBitmap;
	private Canvas curCanvas, nextCanvas;
	private RootBookPage bookpage;
	BookPageMusic musicplayer;
	// 接收参数配置
	String titles = "", txtfilepath = "", pagereadnum = "0", proid = "",
			nextid = "", preid = "";
	/**
	 * Set only when a non-empty neighbour chapter id arrives; this enables chapter hand-off at the
	 * book's edges.
	 */
	Boolean isNext = false, isPre = false;
	/**
	 * Read from the isautoitem setting; when false, reaching an edge only shows a notice.
	 */
	Boolean isAutoItem = true;
	/**
	 * Indexed by bgcolor - 1, so the clamped range 1..6 maps onto these six images.
	 */
	int[] bgimgs = { R.drawable.book_bg_a, R.drawable.ic_b_read_w,
			R.drawable.ic_b_read_nv, R.drawable.ic_b_read_huyan,
			R.drawable.ic_b_read_black, R.drawable.ic_b_read_zi };
	int bgcolor = 0;
	boolean isAutoPagePlay = false, isAutoSex = false;
	String bdyy = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 设置滑动 run跳转
		SharedPreferences isPageReadpref = getSharedPreferences(
				"itemreadsetting", 0);
		isAutoItem = isPageReadpref.getBoolean("isautoitem", true);
		bgcolor = isPageReadpref.getInt("ReadBgColorNum", 0);
		try {
			nextid = getIntent().getStringExtra("nextid");
			preid = getIntent().getStringExtra("preid");
			titles = getIntent().getStringExtra("titles");
			txtfilepath = getIntent().getStringExtra("txtfilepath");
			pagereadnum = getIntent().getStringExtra("pagereadnum");
			proid = getIntent().getStringExtra("pid");
		} catch (Exception e) {

		}
		// Stored values outside 1..6, including the default 0, become 1, which selects bgimgs[0].
		if (bgcolor > 6 || bgcolor < 1) {
			bgcolor = 1;
		}
		if (pagereadnum == null || pagereadnum.equals("")) {
			pagereadnum = "0";
		}
		// One is subtracted from the passed count, so the "0" sent by the file browser becomes -1.
		int pagereadnums = Integer.parseInt(pagereadnum) - 1;// 上次阅读到的页面数量
		if (titles == null || titles.equals("")) {
			titles = " ";
		}
		if (nextid != null && !nextid.equals("")) {
			isNext = true;
		}
		if (preid != null && !preid.equals("")) {
			isPre = true;
		}
		// Without a file path the activity finishes before any bitmap or widget is created.
		if (txtfilepath == null || txtfilepath.equals("")) {
			makeTextinfo("无效小说，请重新选择");
			finish();
		} else {
			// 下面是语音播放
			SharedPreferences msetpicspold = getSharedPreferences(
					"itemreadsetting", 0);
			isAutoPagePlay = msetpicspold.getBoolean("isautopageplay", false);
			isAutoSex = msetpicspold.getBoolean("isautosex", false);
			// 上面是语音播放
			// 获取屏幕宽高
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels;
			int h = dm.heightPixels;
			// Both bitmaps match the screen in pixels; curBitmap holds the page being left and
			// nextBitmap the page turned to.
			curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			curCanvas = new Canvas(curBitmap);
			nextCanvas = new Canvas(nextBitmap);
			// Text size grows by 5 per saved step from a base of 30, so step 2 gives 40.
			int txtsize = getSharedPreferences("itemTxtSize", 0).getInt("sp", 0) * 5 + 30;
			bookpage = new RootBookPage(w, h, txtsize, bgcolor, titles, txtfilepath, pagereadnums, Long.parseLong(proid));
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decoding at half size saves memory; resizePic then stretches the image to the
				// full screen.
				options.inSampleSize = 2;
				Bitmap bitmapa = BitmapFactory.decodeResource(getResources(),
						bgimgs[bgcolor - 1], options);
				bitmapa = RootViewBook.resizePic(bitmapa, w, h);
				bookpage.setBgBitmap(bitmapa);
				bookpage.draw(curCanvas);
			} catch (Exception e) {

			}
			pageWidget = new PageWidget(this, w, h);
			setContentView(pageWidget);
			// Both sides show the first page until a touch prepares the next one.
			pageWidget.setBitmaps(curBitmap, curBitmap);
			pageWidget.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					boolean ret = false;
					if (v == pageWidget) {
						// Pages are prepared only on the down event, so the move and up events of
						// the same gesture animate the bitmaps chosen here.
						if (e.getAction() == MotionEvent.ACTION_DOWN) {
							pageWidget.abortAnimation();
							pageWidget.calcCornerXY(e.getX(), e.getY());

							bookpage.draw(curCanvas);
							// At a book edge, returning false before the widget sees the event
							// drops the gesture, so no turn animation starts.
							if (pageWidget.DragToRight()) {
								if (!bookpage.prePage()) {
									if (isPre && isAutoItem) {
										makeTextinfo("正在加载上一章节");
										gopros(1);
									} else {
										makeTextinfo("已是第一页");
									}
									return ret;
								}
								bookpage.draw(nextCanvas);
								gosetdbpage(bookpage.getpagenum());
							} else {
								if (!bookpage.nextPage()) {
									if (isNext && isAutoItem) {
										makeTextinfo("正在加载下一章节");
										gopros(0);
									} else {
										makeTextinfo("已是最后一页");
									}
									return ret;
								}
								bookpage.draw(nextCanvas);
								gosetdbpage(bookpage.getpagenum());
							}
							pageWidget.setBitmaps(curBitmap, nextBitmap);
						}
						ret = pageWidget.doTouchEvent(e);
					}
					return ret;
				}
			});
		}
	}

	public void goPrePage() {
		if (bookpage.prePage()) {
			bookpage.draw(nextCanvas);
			// Key turns skip the animation by giving the widget the same new page on both sides.
			pageWidget.setBitmaps(nextBitmap, nextBitmap);// 翻到的新页交给翻页控件显示
			gosetdbpage(bookpage.getpagenum());
			goplaymusic();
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
			pageWidget.setBitmaps(nextBitmap, nextBitmap);// 翻到的新页交给翻页控件显示
			gosetdbpage(bookpage.getpagenum());
			goplaymusic();
		} else {
			if (isNext && isAutoItem) {
				makeTextinfo("正在加载下一章节");
				gopros(0);
			} else {
				makeTextinfo("已是最后一页");
			}
		}
	}

	public void gosetdbpage(int pagenum) {
		// Saves the page as lastpage on the record keyed by proid, on every page change.
		BookDBManager dao = new BookDBManager(this);
		dao.updateData("bookwenxueproduct", "lastpage", pagenum
				+ "", proid + "");
	}

	public void gopros(int nextpre) {
		if (nextpre == 0) {
			// The key tells the broadcast's receiver which direction was requested; the activity
			// then closes.
			BroadInterface.setKey("itemgonext");
		} else {
			BroadInterface.setKey("itemgopre");
		}
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		sendBroadcast(intent);
		finish();
		flyInto();
	}

	/**
	 * Resize the bitmap
	 * 
	 * @param bitmap
	 * @param screenWidth
	 * @param screenHight
	 * @return Bitmap
	 */
	public static Bitmap resizePic(Bitmap bitmap, int screenWidth,
			int screenHight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// Width and height scale independently, so the aspect ratio is not kept. A 540x960 image
		// on a 1080x1920 screen scales by 2 on both axes.
		float scaleWidht = ((float) screenWidth / w);
		float scaleHeight = ((float) screenHight / h);
		matrix.postScale(scaleWidht, scaleHeight);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;// 设置缩放比例
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		// The ARGB_4444 copy halves memory per pixel. The source is recycled only when it is a
		// separate object, since createBitmap may return it unchanged.
		bmp = bmp.copy(Bitmap.Config.ARGB_4444, false);
		// 释放内存
		if (bitmap != null && !bitmap.equals(bmp) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return bmp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the key, so the volume stays unchanged while turning pages.
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量增加键
			goPrePage();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量减小键
			goNextPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 语音播放
	public void goplaymusic() {
		if (isAutoPagePlay) {
			userData();
			// Expiry is compared as numbers: the stored yyyy-MM-dd value loses its dashes and must
			// not be below today's yyyyMMdd value.
			if (vipEndTime != null && !vipEndTime.equals("")
					&& !vipEndTime.equals("0")) {
				String t1 = new SimpleDateFormat("yyyyMMdd").format(Calendar
						.getInstance().getTime());
				if (Long.parseLong(vipEndTime.replaceAll("-", "")) < Long
						.parseLong(t1)) {
					makeTextinfo("会员已到期");
				} else {
					// Any earlier playback is stopped before the new page's text is spoken.
					stopmusic();

					String pagetxt = stripallHtml(bookpage.pagetxt());
					musicplayer = new BookPageMusic(this, pagetxt);
					tokenBase();
					userIdBase();
					String sexId = "";
					if (isAutoSex) {
						sexId = "1";
					}
					// The request carries the stripped page text, URL-encoded. The sex id is "1"
					// when the isautosex setting is on, otherwise empty.
					bdyy = webDomain + webPhp + "m=wenxue&c=bdmusic&sexid="
							+ sexId + "&token=" + token + "&userid="
							+ baseUserid + "&txts=" + Uri.encode(pagetxt);
					// Runs off the UI thread; playStarok registers the callback before starting
					// playback on a further thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							playStarok();
						}
					}).start();
				}

			} else {
				makeTextinfo("开通会员才能体验语音功能哟");
			}
		}
	}

	// 语音播放
	public void playStarok() {
		getMusicPlayBack();
		if (bdyy != null && !bdyy.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					musicplayer.playUrl(bdyy);// 开始播放.
				}
			}).start();
		}
	}

	// 语音监听滑动逻辑
	private int mpNUM = 0;

	public void getMusicPlayBack() {
		if (musicplayer != null) {
			musicplayer.setMusicPlayBack(new BookPageMusic.MusicPlayBack() {
				@Override
				public int onSeclectItem() {
					// Reports the last value received from the player.
					return mpNUM;
				}

				@Override
				public void getMusicPlayBack(int nSectlect) {
					String callstr = String.valueOf(nSectlect);
					// Any value other than 0 turns to the next page, which restarts playback with
					// the new page text, so reading continues page by page.
					if (callstr == null || callstr.equals("0")) {

					} else {
						goNextPage();
					}
					mpNUM = nSectlect;
				}
			});
		}
	}

	// 滤掉<>标签
	public static String stripallHtml(String content) {
		// Newlines go first, then tags matched non-greedily, then &nbsp;, so "<p>a&nbsp;b</p>"
		// becomes "ab".
		content = content.replaceAll("\n", "");
		String regxpForTag = "\\<.*?>";
		String regxpForHtml = "&nbsp;";
		content = content.replaceAll(regxpForTag, "");
		content = content.replaceAll(regxpForHtml, "");
		return content;
	}

	public void stopmusic() {
		try {
			if (musicplayer != null) {
				// Clearing the field after stopping makes repeat calls do nothing, thanks to the
				// null check.
				musicplayer.stop();
				musicplayer = null;
			}
		} catch (Exception e) {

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
}
