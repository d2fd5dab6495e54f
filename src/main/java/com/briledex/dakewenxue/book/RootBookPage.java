/*
 * Loads a whole local text file into memory, splits it into screen pages of wrapped lines, and
 * keeps a current page index that callers move one step at a time. The constructor reads the file,
 * choosing a charset from its leading bytes; init then sets up paints and sizes, and slicePage
 * fills pagesVe with every page. draw paints the current page onto a canvas, joins its lines into
 * the string returned by pagetxt, and writes a footer with the clock, the title and a progress
 * percentage.
 */
package com.briledex.dakewenxue.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Vector;

public class RootBookPage {
	private String title;
	private int marginWidth = 15; // 左右边距
	private int marginHeight = 15; // 上下边距
	private int lineCount; // 每页可以显示的最大行数
	private int fontSize; // 字体大小
	private int lineHgight; // 行高
	private int textColor = Color.BLACK; // 字体颜色
	private int bgColor; // 背景颜色
	/**
	 * Set only while slicing; after slicing charBegin holds the start of the last page.
	 */
	private int charBegin, charEnd; // 每页的第一个字符位置和最后一个字符位置
	private int chapterLen; // 章的字符个数
	private int visibleWidth, visibleHeight; // 绘制内容的宽和高
	private int screenHeight, screenWidth; // 屏幕的高和宽
	private boolean isfirstPage, islastPage; // 是否是第一页和最后一页
	private Bitmap bgBitmap; // 背景图片
	private Paint paint, paintBottom; // 画笔
	private String txts; // 本章节的文字
	private Vector<String> linesVe; // 这个Vector是每页的内容
	private Vector<Vector<String>> pagesVe; // 所有页的内容
	String redtxt = "", txtfilepath = "";
	Long dataproid = 0L;
	/**
	 * Starts at the caller's index; because linesVe is empty, the first draw calls nextPage and
	 * moves one page forward from here.
	 */
	int pageNum = -1;

	public RootBookPage(int surWidth, int surHeight, int fsize, int bgcolot,
			String title, String txt, int pagereadnums, Long dataproid) {
		screenHeight = surHeight; // 绘图区域高
		screenWidth = surWidth; // 绘图区域宽
		fontSize = fsize; // 字体大小
		txtfilepath = txt;
		this.title = title;
		pageNum = pagereadnums;
		this.dataproid = dataproid;
		// 字体颜色
		if (bgcolot == 5) {
			textColor = Color.WHITE;
		} else {
			textColor = Color.BLACK;
		}
		readtxtdata();
		init();
	}

	public void readtxtdata() {
		try {
			File urlFile = new File(txtfilepath);
			FileInputStream fis = new FileInputStream(urlFile);
			BufferedInputStream in = new BufferedInputStream(fis);
			// The mark lets reset rewind after the three-byte peek, so the reader below still sees
			// those bytes.
			in.mark(4);
			byte[] first3bytes = new byte[3];
			in.read(first3bytes);// 找到文档的前三个字节并自动判断文档类型。
			in.reset();
			BufferedReader reader;
			// EF BB BF selects UTF-8, FF FE "unicode", FE FF UTF-16BE, FF FF UTF-16LE, and any
			// other start GBK.
			if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
					&& first3bytes[2] == (byte) 0xBF) {// utf-8

				reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

			} else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFE) {

				reader = new BufferedReader(
						new InputStreamReader(in, "unicode"));
			} else if (first3bytes[0] == (byte) 0xFE
					&& first3bytes[1] == (byte) 0xFF) {

				reader = new BufferedReader(new InputStreamReader(in,
						"utf-16be"));
			} else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFF) {

				reader = new BufferedReader(new InputStreamReader(in,
						"utf-16le"));
			} else {

				reader = new BufferedReader(new InputStreamReader(in, "GBK"));
			}
			StringBuffer sb = new StringBuffer("");
			String mimeTypeLine = null;
			// readLine drops the file's own line endings, so each line is re-ended with \n; the
			// extra \n below makes the text end in an empty line, e.g. "ab\ncd" becomes
			// "ab\ncd\n\n".
			while ((mimeTypeLine = reader.readLine()) != null) {
				sb.append(mimeTypeLine);
				sb.append("\n"); // 添加换行符
			}
			reader.close();
			
			txts=sb.toString()+"\n";
			
		} catch (Exception e) {
			txts = "\n"; // 文件读不到时显示一页空白
		}
	}

	protected void init() { // 初始化参数
		bgBitmap = null; // 背景图片
		// Fixed here whatever value the constructor received; only the text colour follows that
		// value.
		bgColor = 0xffff9e85; // 背景颜色
		chapterLen = txts.length(); // 每一章的字符个数
		charBegin = 0; // 开始时的位置
		charEnd = 0; // 结束时的位置
		lineHgight = fontSize + 8; // 行高
		linesVe = new Vector<String>(); // 每页的文字
		paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿
		paint.setTextAlign(Paint.Align.LEFT); // 设置左对齐
		paint.setTextSize(fontSize); // 设置字体大小
		paint.setColor(textColor); // 设置字体颜色
		paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿
		paintBottom.setTextAlign(Paint.Align.LEFT); // 设置左对齐
		paintBottom.setTextSize(fontSize / 2);
		paintBottom.setColor(textColor);
		// 这里是绘制的内容的宽和高
		visibleWidth = screenWidth - marginWidth * 2;
		visibleHeight = screenHeight - marginHeight * 2;
		// Two lines are held back from the fit: height 1920 with font 40 gives line height 48,
		// visible height 1890, 1890 / 48 = 39, so 37 lines.
		lineCount = visibleHeight / lineHgight - 2; // 可显示的行数
		isfirstPage = true;
		islastPage = false;
		pagesVe = new Vector<Vector<String>>();
		slicePage();
	}

	public Vector<String> getCurPage() {
		return linesVe; // 获取一个页面的内容
	}

	protected void slicePage() { // 按页拆分文本，返回拆分结果
		pagesVe.clear();
		int curPos = 0; // 当前文本的位置
		// Each paragraph runs from curPos to the next \n, and an empty one adds an empty line.
		// breakText returns how many characters fit in visibleWidth, and curPos moves by exactly
		// that many, so the page text stays aligned with txts.
		while (curPos < chapterLen) {
			Vector<String> lines = new Vector<String>();// 这个Vector是每页的内容
			charBegin = curPos; // 每页的第一个字符点
			while (lines.size() < lineCount && curPos < chapterLen) {
				int i = txts.indexOf("\n", curPos);
				String paragraphStr = ""; // 每一段的文本内容
				try {
					paragraphStr = txts.substring(curPos, i); // 获取每一段的内容
				} catch (Exception e) {
				}
				if (curPos == i) { // 表示整个段落为空
					lines.add(""); // 空字符
				}
				while (paragraphStr.length() > 0) {

					int horSize = paint.breakText(paragraphStr, true,
							visibleWidth, null);

					lines.add(paragraphStr.substring(0, horSize));
					paragraphStr = paragraphStr.substring(horSize); // 删除段落中的内容
					//光标后移
					curPos += horSize;
					// The check runs after each added line, so a long paragraph can leave a page
					// one line over lineCount; curPos then stops inside the paragraph and its
					// remainder starts the next page.
					if (lines.size() > lineCount) {
						break; // 超过一页时 跳出循环
					}
				}
				if ((paragraphStr.length() == 0)) {
					curPos += "\n".length(); // 跳过段落末尾的换行符
				}
			}
			pagesVe.add(lines);
		}
	}

	public int getpagenum() {
		return pageNum;
	}

	/**
	 * At the last page the index stays put and false is returned; otherwise the index is advanced
	 * before the page is loaded.
	 */
	public boolean nextPage() {
		boolean isok = true;
		if (isLastPage()) { // 本章是否是最后一页
			isok = false;
		} else {
			try {
				linesVe = pagesVe.get(++pageNum);
			} catch (Exception e) {
			}

		}
		return isok;
	}

	public boolean prePage() {
		boolean isok = true;
		if (isFirstPage()) { // 本章是否是第一页
			isok = false;
		} else {
			try {
				linesVe = pagesVe.get(--pageNum);
			} catch (Exception e) {
			}

		}
		return isok;
	}

	public boolean isFirstPage() {
		// Also true for -1, the index before the first draw.
		return (pageNum <= 0);
	}

	public boolean isLastPage() {
		return (pageNum >= pagesVe.size() - 1);
	}

	String pagetxtstring = "";
	String percetStr = "";

	public String pagetxt() {
		return pagetxtstring;
	}

	/**
	 * An empty page list only happens before the first page is loaded, and nextPage fills it here.
	 */
	public void draw(Canvas c) { // c是画布
		if (linesVe.size() == 0) {
			nextPage();
		}
		pagetxtstring="";
		if (linesVe.size() > 0) {
			if (bgBitmap == null) {
				c.drawColor(bgColor);
			} else {
				c.drawBitmap(bgBitmap, 0, 0, null);
			}
			int y = marginHeight; // 画内容的初始行高
			for (String line : linesVe) {
				y += lineHgight;
				c.drawText(line, marginWidth, y, paint);
				pagetxtstring += line;
			}
		}
		// Percentage is of pages reached: index 4 of 10 pages gives 50.0%.
		Float percent = (float) ((pageNum + 1) * 1.0 / pagesVe.size());
		DecimalFormat df = new DecimalFormat("#0.0");
		percetStr = (df.format(percent * 100)) + "%";
		Time time = new Time();
		time.setToNow();
		String timeStr = time.hour + " : "+ time.minute;
		// Minutes below 10 get a leading zero, so 9 shows as "09".
		if(time.minute < 10){
			timeStr = time.hour + " : 0"+ time.minute;
		}
		// Room for the widest percentage string plus 2 px keeps it inside the right edge.
		int pSWidth = (int) paintBottom.measureText("99.9%") + 2;
		int titWidth = (int) paintBottom.measureText(title);
		c.drawText(timeStr, marginWidth / 2, screenHeight - 5, paintBottom);
		c.drawText(title, screenWidth / 2 - titWidth / 2, screenHeight - 5,
				paintBottom);
		c.drawText(percetStr, screenWidth - pSWidth, screenHeight - 5,
				paintBottom);
	}

	public String getPercetStr() {
		return percetStr;
	}

	public void setBgBitmap(Bitmap bMap) {
		// A bitmap already at screen size is used as is; any other is scaled to fit, and the
		// source is recycled when a scaled copy replaces it.
		try {
			if (bMap.getWidth() == screenWidth && bMap.getHeight() == screenHeight)
				bgBitmap = bMap;
			else
				bgBitmap = Bitmap.createScaledBitmap(bMap, screenWidth, screenHeight, true);
		} catch (Exception e) {
		}
		if (bMap != bgBitmap) {
			bMap.recycle();
		}
	}
}
