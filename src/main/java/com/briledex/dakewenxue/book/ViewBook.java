/*
 * A full-screen page-flipping reader for one chapter whose text comes in through the launching
 * Intent. onCreate loads the reading preferences, paginates the text through BookPage and draws
 * pages into two screen-sized bitmaps, which PageWidget flips between. A touch-down decides the
 * direction, renders the target page into nextBitmap and hands both bitmaps to the widget. At
 * either end of the chapter it broadcasts a request for the neighbouring chapter and finishes.
 * When voice reading is on, each shown page is sent to a speech URL, and the player's callback
 * drives gonextpage.
 */
package com.briledex.dakewenxue.book;

import android.net.Uri;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.BroadInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewBook  extends Allactivity {
    private PageWidget pageWidget;
    private Bitmap curBitmap, nextBitmap;
    private Canvas curCanvas, nextCanvas;
	private BookPage bookpage;
	/**
	 * The ids only act as flags; which chapter loads is decided by the broadcast receiver.
	 */
	String titles="",txts="",nextid="",preid="";
	Boolean isNext=false,isPre=false,isAutoItem=true;
	int[] bgimgs=new int[]{R.drawable.book_bg_a,R.drawable.ic_b_read_w,R.drawable.ic_b_read_nv,R.drawable.ic_b_read_huyan,R.drawable.ic_b_read_black,R.drawable.ic_b_read_zi};
	int bgcolor = 0;	
	boolean isAutoPagePlay = false,isAutoSex=false;
	BookPageMusic musicplayer;
	String bdyy="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		final SharedPreferences isPageReadpref = getSharedPreferences("itemreadsetting", Activity.MODE_PRIVATE);    	
		isAutoItem=isPageReadpref.getBoolean("isautoitem", true);
		bgcolor = isPageReadpref.getInt("ReadBgColorNum", 0);
		try{
			nextid=getIntent().getStringExtra("nextid");
			preid=getIntent().getStringExtra("preid");
			titles=getIntent().getStringExtra("titles");
			// The trailing newline ends the last paragraph. If the extra is missing, stripHtml
			// throws and the empty catch leaves txts empty. The fields assigned before it keep
			// their values.
			txts=stripHtml(getIntent().getStringExtra("txt"))+"\n";
		}catch (Exception ex) {
		}     
		// bgcolor indexes bgimgs as bgcolor-1, so it must stay within 1..6. The stored default 0
		// becomes 1, which selects book_bg_a.
		if(bgcolor>6||bgcolor<1) {bgcolor =1;}   
		if(titles==null||titles.equals(""))                  {  titles=" ";    }
		if(nextid!=null&&!nextid.equals(""))                 {  isNext=true;   }
		if(preid!=null&&!preid.equals(""))                   {  isPre=true;    }   
		SharedPreferences msetpicspold = getSharedPreferences("itemreadsetting", Activity.MODE_PRIVATE);
		isAutoPagePlay =msetpicspold.getBoolean("isautopageplay", false);
		isAutoSex =msetpicspold.getBoolean("isautosex", false);
      
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		curBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        curCanvas = new Canvas(curBitmap);
        nextCanvas = new Canvas(nextBitmap);
        final SharedPreferences settings = getSharedPreferences("itemTxtSize", Activity.MODE_PRIVATE);
	    // Each size step adds 5 to a base of 30, so a stored step of 2 gives 40.
	    int txtsize = settings.getInt("sp", 0)*5 + 30;
        bookpage = new BookPage(w, h, txtsize,bgcolor,titles,txts);
        
	    try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at half resolution saves memory, because resizePic stretches the image to
			// the screen size anyway.
			options.inSampleSize =2 ;
			Bitmap bitmapa = BitmapFactory.decodeResource(getResources(), bgimgs[bgcolor-1],options);
			bitmapa=resizePic(bitmapa,w,h);
			bookpage.setBgBitmap(bitmapa);
			bookpage.draw(curCanvas);
			goplaymusic();
		} catch (Exception ex) {
		}
        pageWidget = new PageWidget(this, w, h);
        setContentView(pageWidget);
        // Until the first touch, both sides of the flip show the current page.
        pageWidget.setBitmaps(curBitmap, curBitmap);
        pageWidget.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {	
				boolean ret = false;
				if (v == pageWidget) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						pageWidget.abortAnimation();
						pageWidget.calcCornerXY(e.getX(), e.getY());	
						// The current page is redrawn before moving, so curBitmap holds the page
						// being turned away from.
						bookpage.draw(curCanvas);	 				    
						if (pageWidget.DragToRight()) {
						    if (bookpage.prePage()){
						    	bookpage.draw(nextCanvas);
						    	goplaymusic();
						    	}
						    else {
						    	// Both outcomes return false: the chapter request finishes the
						    	// activity, and the message case has no page to flip to.
						    	if(isPre&&isAutoItem){  makeTextinfo("正在加载上一章节");  gopros(1);  }
						    	else   makeTextinfo("已是第一页"); return ret;						    	
						   }
						}else {
						   if (bookpage.nextPage()){
						    bookpage.draw(nextCanvas);
						    goplaymusic();
						   }
						    else {						    	
						    	if(isNext&&isAutoItem) {   makeTextinfo("正在加载下一章节");  gopros(0); }
						    	else   makeTextinfo("已是最后一页"); return ret;
						    	}
						}
						// This pairing is set only after a successful move, so doTouchEvent
						// animates from the old page to the new one.
						pageWidget.setBitmaps(curBitmap, nextBitmap);
					}
					ret = pageWidget.doTouchEvent(e);
				}
				return ret;
			}
		});
    }
    
    /**
     * Used by the speech callback; it draws the next page and shows it in the widget.
     */
    public void  gonextpage() {
    	stopmusic();
    	if (bookpage.nextPage()  ){
		    bookpage.draw(nextCanvas);
		    // Both slots get the new page, so it appears without a flip animation, since this runs
		    // from the speech callback rather than a gesture.
		    pageWidget.setBitmaps(nextBitmap, nextBitmap);// 翻到的新页交给翻页控件显示
		    goplaymusic();
		   }
		    else {						    	
		    	if(isNext&&isAutoItem) {  makeTextinfo("正在加载下一章节");  gopros(0); }				    	
		    	else   makeTextinfo("已是最后一页"); 	
		    	}
    }
    public  void gopros(int nextpre) {		
		// The key tells the receiver of the broadcast which direction to load: 0 means next, any
		// other value means previous.
		if(nextpre==0)    BroadInterface.setKey("itemgonext");	
		else   BroadInterface.setKey("itemgopre");
		Intent intent = new Intent();
        intent.setAction("com.briledex.dakewenxue");
        sendBroadcast(intent);
        finish();
        flyInto();       		
     }

public static String stripHtml(String content) {
      // <br> 替换为换行
      content = content.replaceAll("<br\\s*/?>", "\n");
      // 去掉其它的<>之间的东西
      content = content.replaceAll("\\<.*?>", "");      
      content = content.replaceAll("&nbsp;", "");
      return content;
}

public void goplaymusic(){
	if(isAutoPagePlay){	//判断是否开启语音 功能	
		userData();
		// An empty or "0" end date counts as no membership.
		if(vipEndTime==null||vipEndTime.equals("")||vipEndTime.equals("0")){makeTextinfo("开通会员才能体验语音功能哟");}
		else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = Calendar.getInstance().getTime(); 
			String t1=formatter.format(curDate);
            // Removing dashes turns the end date into yyyyMMdd digits, which are compared
            // numerically with today's date in the same format. A later date always gives a larger
            // number.
            if(Long.parseLong(vipEndTime.replaceAll("-", ""))<Long.parseLong(t1)){ makeTextinfo("会员已到期"); }
            else{
            	stopmusic();
        		String pagetxt="";
        		// Only the first page gets the chapter title read aloud before its text.
        		if(bookpage.isFirstPage()){pagetxt=titles; }
        		pagetxt=pagetxt+stripallHtml(bookpage.pagetxt());
        		musicplayer = new BookPageMusic(this,pagetxt);      	
        		tokenBase();
        		userIdBase(); 
        		String sexId="";
        		if(isAutoSex) sexId="1";  //开启女声
        		// The page text is URL-encoded because it travels as a query parameter.
        		bdyy=webDomain + webPhp + "m=wenxue&c=bdmusic&sexid="+sexId+"&token="+token+"&userid="+baseUserid+"&txts="+Uri.encode(pagetxt);
        		new Thread(new Runnable() {	public void run() {	playStarok();}	 }).start();               
            }
		}
	}
}



public void playStarok() {
	
	// The callback must be attached before playback starts, so that the end of playback can turn
	// the page.
	getMusicPlayBack(); //监听播放回调
	if (!(bdyy == null) && !bdyy.equals("")){
		new Thread(new Runnable() {	public void run() {	musicplayer.playUrl(bdyy); }	 }).start();    			
	}
 

}
private int mpNUM = 0;
public void getMusicPlayBack() {
	if (musicplayer != null) {
		musicplayer.setMusicPlayBack(new BookPageMusic.MusicPlayBack() {
			
			public int onSeclectItem() {
				return mpNUM;
			}

			public void getMusicPlayBack(int nSectlect) {
				String callstr = String.valueOf(nSectlect);
				// Any nonzero report advances a page; stopmusic in gonextpage discards this player
				// before the next one starts.
				if(callstr != null && !callstr.equals("0")){
					gonextpage();
				} 		
				mpNUM = nSectlect;
			}
		});
	}
}

public static String stripallHtml(String content) {   
    // Unlike stripHtml, this drops newlines entirely, because the text is meant for speech rather
    // than layout.
    content = content.replaceAll("\n", "");
    // 去掉其它的<>之间的东西
    content = content.replaceAll("\\<.*?>", "");      
    content = content.replaceAll("&nbsp;", "");    
    return content;
}


public void stopmusic() {
	try {
		if (musicplayer != null) {
			musicplayer.stop();
			musicplayer = null;
		}
	} catch (Exception ex) {
	}
}



public static Bitmap resizePic(Bitmap bitmap, int screenWidth, int screenHight) {
	int w = bitmap.getWidth();
	int h = bitmap.getHeight();
	Matrix matrix = new Matrix();
	// The x and y factors are independent, so the image fills the screen exactly without keeping
	// its aspect ratio. A 540x960 decode on a 1080x1920 screen scales by 2 on both axes.
	float scale = (float) screenWidth / w;
	float scale2 = (float) screenHight / h;
	matrix.postScale(scale, scale2);
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inSampleSize = 1;
	Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	// The 4444 copy halves the per-pixel memory compared with 8888.
	bmp = bmp.copy(Bitmap.Config.ARGB_4444, false);
	if (bitmap != null && !bitmap.equals(bmp)) {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();// 记得释放资源，否则会内存溢出
		}
	}
	return bmp;
}


@Override
protected void onDestroy() {
	super.onDestroy();
	try {
		// Stopping here keeps audio from continuing after the reader closes.
		stopmusic();
	} catch (Exception ex) {
	}
}
}
