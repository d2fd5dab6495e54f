/*
 * Lets the user browse external storage from its root and open a chosen .txt file in a reader
 * screen. The shared list feeds RootBookAdapter. getAllFiles refills that list from currDir, sorts
 * it and notifies the adapter. Tapping a folder or pressing back changes currDir and calls
 * getAllFiles again. readtxt finds or adds a book record keyed by file name, then passes the
 * record id and the file path to the reader that a saved setting picks.
 */
package com.briledex.dakewenxue.book;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.DialogShow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RootBookSDK extends Allactivity {
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	List<File> list = new ArrayList<File>();
	public static final String SDCard = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Static, so the last browsed folder survives when this screen is opened again in the same
	 * process; back navigation stops at SDCard, keeping it under the storage root.
	 */
	public static String currDir = SDCard;
	RootBookAdapter adapter;
	TextView um_et_filepath;
	ListView am_lv_webshow;
	/**
	 * Name of the last tapped file; readtxt uses it as the book title and as the database lookup
	 * key.
	 */
	String txtname = "";
	public String redtxt = "";
	BookDBManager dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mylist);
		TextView titleshow = (TextView) findViewById(R.id.tl_tv_title);
		titleshow.setText("SD卡文件管理");
		ImageView tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_help_w);
		tl_iv_add.setImageDrawable(bmpDraw);
		tl_iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sdkhelp();
			}
		});
		TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setVisibility(View.GONE);
		TextView bt_loading_maxtext = (TextView) findViewById(R.id.bt_loading_maxtext);
		bt_loading_maxtext.setVisibility(View.GONE);

		LinearLayout um_ll_edit = (LinearLayout) findViewById(R.id.um_ll_edit);
		um_ll_edit.setVisibility(View.VISIBLE);
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		um_et_filepath = (TextView) findViewById(R.id.um_et_filepath);
		adapter = new RootBookAdapter(this, list);
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setSelected(true);
		am_lv_webshow.setSelection(0);
		am_lv_webshow.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Folders are entered by making them current and relisting. Files open only when
				// the name ends in lowercase .txt, so A.TXT gets the unsupported-format notice.
				File file = list.get(position);
				if (file.isDirectory()) {
					currDir = file.getAbsolutePath();
					getAllFiles();
				} else {
					txtname = file.getName();
					if (txtname.endsWith(".txt")) {
						makeTextinfo("正在打开小说请稍候");
						readtxt(currDir + "/" + txtname);
					}else {
						makeTextinfo("感谢您的厚爱，本软件目前只支持txt小说");
					}
				}
			}
		});
		getAllFiles();

	}
	public void sdkhelp() {
		DialogShow.Builder builder = new DialogShow.Builder(this);
		builder.setTitle("本地书籍阅读帮助");
		builder.setMessage("这里展示你的手机SD卡中所有文件，选择相应的txt文件阅读。\n" +
				"本软件文件目录：dakewenxue\n" +
				"电脑传QQ接收的文件路径：tencent》QQfile_recv");
		builder.setNegativeButton("朕知道了！", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	public void readtxt(String txtfilepath){
		// An empty name falls back to a fixed title, so the lookup below always has a key.
		if (txtname == null || txtname.equals("")) {
			txtname = "手机小说";
		}
		if (txtfilepath == null || txtfilepath .equals("")) {
			makeTextinfo("无效小说，请重新选择");
		}else {
			SharedPreferences msetpicspold = getSharedPreferences("itemreadsetting", 0);
			Boolean nPageReadmodel = msetpicspold.getBoolean("isautopageplay", false);
			Long pid = Long.valueOf(0);
			dao = new BookDBManager(this);
			// Lookup is by title only. A title with no record gets a new one that stores the file
			// path, and its returned id is used. A second file with the same name takes the
			// existing id instead of a new one.
			if (dao.DataNumAll("bookwenxueproduct", "title", txtname) < 1) {
				pid = dao.addFootPro(0, 0, "", txtname, 1, 0, txtfilepath, "", 0);
			}else {
				pid = dao.getPid("bookwenxueproduct", "title", txtname);
			}
			Intent intent = new Intent();
			// All extras are strings. RootViewBook subtracts one from pagereadnum, so "0" becomes
			// -1 there. Empty nextid and preid leave chapter switching off.
			intent.putExtra("nextid", "");
			intent.putExtra("titles", txtname);
			intent.putExtra("preid", "");
			intent.putExtra("pid", pid + "");
			intent.putExtra("pagereadnum", "0");
			intent.putExtra("txtfilepath", txtfilepath);
			// The saved isautopageplay flag picks the page-playback reader over the plain page
			// reader.
			if (nPageReadmodel) {
				intent.setClass(this, RootBookMusicPg.class);
			}else {
				intent.setClass(this, RootViewBook.class);
			}
			startActivity(intent);
			flyInto();
		}
	}
	public void getAllFiles() {
		list.clear();
		File file = new File(currDir);
		// listFiles can return null for an unreadable folder; that case leaves the list empty
		// instead of throwing.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					list.add(f);
				}
			}
		}
		sort();
		// Shows the path relative to the storage root. With currDir equal to SDCard plus /Books
		// the label reads /Books/, and at the root it reads just /.
		um_et_filepath.setText(currDir.substring(SDCard.length(),
				currDir.length()) + "/");
		adapter.notifyDataSetChanged();
	}

	private void sort() {
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File object1, File object2) {
				// Directories first, then files, each group in path order
				if ((object1.isDirectory() && object2.isDirectory())
						|| (object1.isFile() && object2.isFile()))
					return object1.compareTo(object2);
				else
					return (object1.isDirectory()) ? -1 : 1;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// At the storage root, back leaves the screen; deeper, it moves currDir to the parent and
		// relists.
		if (currDir.equals(SDCard))
			super.onBackPressed();
		else {
			File file = new File(currDir);
			currDir = file.getParent();
			getAllFiles();
		}
	}
}
