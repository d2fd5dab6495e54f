/*
 * Splits one chapter's text into screen pages and draws the current page on a Canvas, with a
 * footer showing the clock, the title and the progress. The constructor measures the layout, and
 * slicePage breaks each newline-separated paragraph into lines with Paint.breakText, grouping them
 * into pagesVe. pageNum starts at -1 with an empty linesVe, so the first draw call advances to
 * page 0. nextPage and prePage then move through pagesVe, and pagetxt returns the text of the page
 * last drawn.
 */
package com.briledex.dakewenxue.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;

import java.text.DecimalFormat;
import java.util.Vector;

public class BookPage {
	int pageNum;
	private int chapterLen;
	private int charBegin;
	private int charEnd;

	private int marginWidth = 15;
	private int marginHeight = 15;

	private int visibleWidth;
	private int visibleHeight;

	private int lineHgight;
	private int lineCount;
	private String txts;
	private String title;
	private Vector<String> linesVe;
	private Vector<Vector<String>> pagesVe;
	private Paint paint;
	private Paint paintBottom;
	private int textColor = 0xff000000;
	private int bgColor;
	private Bitmap bgBitmap;
	private int fontSize; 
	private int screenWidth;
	private int screenHeight;
	
	private boolean isfirstPage;
	private boolean islastPage;
	
	String pagetxtstring ="";
	
	public BookPage(int screenWidth, int screenHeight, int fontSize,int bgcolor,String title,String txts) {
		super();
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.fontSize = fontSize;
		this.txts = txts;
		this.title = title;
		// bgcolor 5 switches the text to white; every other value keeps it black.
		if(bgcolor == 5){
			textColor = 0xffffffff;
		}else{
			textColor = 0xff000000;
		}
		init();
	}


	protected void init() {
		bgBitmap = null;
		bgColor = 0xffff9e85;
		chapterLen = txts.length(); // 本节章节长度
		charBegin = 0;
		charEnd = 0;
		lineHgight = fontSize + 8;
		linesVe = new Vector<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		
		paintBottom = new Paint (Paint.ANTI_ALIAS_FLAG);
		paintBottom.setTextAlign (Paint.Align.LEFT);
		paintBottom.setTextSize (fontSize / 2);
		paintBottom.setColor (textColor);
		
		visibleWidth = screenWidth - marginWidth * 2;
		visibleHeight = screenHeight - marginHeight * 2;

		// For screenHeight 800 and fontSize 30, visibleHeight is 770 and the line height 38;
		// 770/38 = 20, minus 2 leaves 18 lines.
		lineCount = visibleHeight / lineHgight - 2; // 可显示的行数

		isfirstPage = true;
		islastPage = false;

		pagesVe = new Vector<Vector<String>>();
		pageNum = -1;
		slicePage();

	}

	public Vector<String> getCurPage() {
		return linesVe;
	}
	
	protected void slicePage() {
		pagesVe.clear();
		int curPos = 0;
		// Each outer pass builds one page starting where the previous one stopped; empty text
		// (chapterLen 0) yields no pages at all.
		while (curPos < chapterLen) {
			Vector<String> lines = new Vector<String>();
			charBegin = curPos;
			while (lines.size() < lineCount && curPos < chapterLen) { 
				int i = txts.indexOf("\n", curPos);
				if (i < 0) { // 最后一段没有换行符时取到文末
					i = chapterLen;
				}
				String paragraphStr="";
				try {
					paragraphStr = txts.substring(curPos, i);
				} catch (Exception e) {}
				// Two newlines in a row produce an empty paragraph, which still takes one blank
				// line on the page.
				if (curPos == i) { // 空段落

					lines.add("");
				}
				while (paragraphStr.length() > 0) {
					int horSize = paint.breakText(paragraphStr, true,
							visibleWidth, null);

					lines.add(paragraphStr.substring(0, horSize));

					paragraphStr = paragraphStr.substring(horSize);
					curPos += horSize;
					// The check runs after a line is added, so a page can hold lineCount + 1 lines
					// before the rest of a long paragraph carries over.
					if (lines.size() > lineCount) // 超出可显示行数时停止，剩余部分放到下一页
						break;
				}
				// The newline is skipped only when the whole paragraph fit; otherwise curPos stays
				// mid-paragraph and the next page continues it.
				if (paragraphStr.length() == 0) {
					curPos += "\n".length(); 
				}
			}
			pagesVe.add(lines);
		}
	}

	public boolean nextPage() {
		boolean bool = true;
		// At the last page it returns false without moving; an out-of-range index is caught and
		// linesVe keeps its old page.
		if (isLastPage()) {
			bool = false;
		}else {
			try {
				linesVe = pagesVe.get(++pageNum);
			} catch (Exception e) {
			}
		}
		return bool;
	}

	public boolean prePage() {
		boolean bool = true;
		if (isFirstPage()) {
			bool = false;
		}else {
			try {
				linesVe = pagesVe.get(--pageNum);
			} catch (Exception e) {
			}
		}
		return bool;
	}

	public boolean isFirstPage() {
		boolean bool = false; 
		if (pageNum <= 0) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}

	public boolean isLastPage() {
		boolean bool = false; 
		// With no pages, size() - 1 is -1 and pageNum -1 already counts as last, so draw paints
		// only the footer.
		if (pageNum >= pagesVe.size() - 1) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}
	
	
	public String pagetxt(){
		return pagetxtstring;
	}


	public void draw(Canvas c) {
		if (linesVe.size() == 0) {
			nextPage();
		}
		pagetxtstring = "";
		if (linesVe.size() > 0) {
			if (bgBitmap == null) {
				c.drawColor(bgColor);
			} else {
				c.drawBitmap(bgBitmap, 0, 0, null);
			}
			int y = marginHeight;
			for (String line : linesVe) {
				y += lineHgight;
				c.drawText(line, marginWidth, y, paint);
				pagetxtstring = pagetxtstring+line;
			}
		}
		
		// pageNum 4 with 10 pages gives 5/10, shown as 50.0%.
		float percent = (float) ((pageNum + 1) * 1.0 / pagesVe.size ());
		DecimalFormat df = new DecimalFormat ("#0.0");
		// 因为有可能出现0.0%的情况，所以指定位数
		String percetStr = df.format (percent * 100) + "%";
		Time time = new Time ();
		time.setToNow ();
		String timeStr;
		// Pads single-digit minutes, so 9:05 shows as "9 : 05" rather than "9 : 5".
		if (time.minute < 10)
			timeStr = time.hour + " : " + "0" + time.minute;
		else
			timeStr = time.hour + " : " + time.minute;
		// 得到百分比文字的宽度
		int pSWidth = (int) paintBottom.measureText ("99.9%") + 2;
		int titWidth = (int) paintBottom.measureText (title);
		c.drawText (timeStr, marginWidth / 2, screenHeight - 5, paintBottom);
		c.drawText (title, screenWidth / 2 - titWidth / 2, screenHeight - 5, paintBottom);
		c.drawText (percetStr, screenWidth - pSWidth, screenHeight - 5, paintBottom);
	}
	/**
	 * 设置背景图片
	 * @param bMap
	 */
	public void setBgBitmap(Bitmap bMap) {
		try {
			if (bMap.getWidth() == screenWidth && bMap.getHeight() == screenHeight)
				bgBitmap = bMap;
			else
				bgBitmap = Bitmap.createScaledBitmap(bMap, screenWidth, screenHeight, true);
		} catch (Exception e) {
		}
		// The caller's bitmap is recycled whenever it was not kept as is, either after scaling or
		// when scaling threw, so callers must not draw it afterwards.
		if (bMap != bgBitmap) {
			bMap.recycle(); // 回收图片所占的内存
		}
	}
}
