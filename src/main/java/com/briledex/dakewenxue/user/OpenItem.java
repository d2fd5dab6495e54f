/*
 * Publishing screen whose mode comes from the pid extra. With no pid it posts a new work and shows
 * the category and serial-state spinners; with a pid it posts a chapter of that work and hides
 * them. gofabu checks the fields, derives isvip and price from the radio group, and sends
 * everything with postStatus. It finishes only on ok and shows a separate toast for answer 6.
 */
package com.briledex.dakewenxue.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.DBManager;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * Publishing for authors: without the extra pid a new work (title, text, category, read mode and
 * price, serial state), with it a new chapter of that work.
 */
public class OpenItem extends Allactivity {
	private EditText oi_ed_title, oi_ed_txt_max, oi_ed_price;
	private RadioGroup radioGroup;
	private Spinner oi_Spinner_nav, oi_Spinner_isend;
	private String[] navIds;
	private String pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_itemadd);
		userData();
		pid = getIntent().getStringExtra("pid");
		((TextView) findViewById(R.id.tl_tv_title)).setText(pid == null ? "发布作品" : "发布章节");
		oi_ed_title = (EditText) findViewById(R.id.oi_ed_title);
		oi_ed_txt_max = (EditText) findViewById(R.id.oi_ed_txt_max);
		oi_ed_price = (EditText) findViewById(R.id.oi_ed_price);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		oi_Spinner_nav = (Spinner) findViewById(R.id.oi_Spinner_nav);
		oi_Spinner_isend = (Spinner) findViewById(R.id.oi_Spinner_isend);
		// navIds and the spinner titles come from two separate DBManager lists. Spinner position i
		// maps to navIds[i], so both lists must keep the same order and length.
		navIds = new DBManager(this).GradesNavListId(0, "").split(",");
		oi_Spinner_nav.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new DBManager(this).GradesNavListTitle(0, "").split(",")));
		oi_Spinner_isend.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "连载中", "已完结" }));
		// A chapter takes its work's category and serial state.
		findViewById(R.id.oi_ll_nav).setVisibility(pid == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.oi_ll_isend).setVisibility(pid == null ? View.VISIBLE : View.GONE);
	}

	public void gofabu(View view) {
		String title = oi_ed_title.getText().toString().trim();
		String txt = oi_ed_txt_max.getText().toString().trim();
		if (title.equals("") || txt.equals("")) {
			makeTextinfo("请输入标题和内容");
			return;
		}
		int checked = radioGroup.getCheckedRadioButtonId();
		// radio_vip gives 1, radio_cash gives 2, and any other choice or none gives 0.
		String isvip = checked == R.id.radio_vip ? "1" : checked == R.id.radio_cash ? "2" : "0";
		String price = oi_ed_price.getText().toString().trim();
		// Only mode 2 keeps the typed price; the other modes send 0.00. In mode 2 a blank price, 0
		// or 0.00 stops here, while 0.5 goes through.
		if (!isvip.equals("2")) {
			price = "0.00";
		} else if (price.equals("") || Double.parseDouble(price) <= 0) {
			makeTextinfo("请输入价格");
			return;
		}
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// A new work sends an empty pid. A chapter still sends navid and isend, taken from the
		// current positions of the hidden spinners.
		builder.add("pid", pid == null ? "" : pid);
		builder.add("title", title);
		builder.add("txt", txt);
		builder.add("isvip", isvip);
		builder.add("price", price);
		builder.add("navid", navIds[oi_Spinner_nav.getSelectedItemPosition()]);
		// isend is the spinner position: 0 for the first entry, 1 for the second.
		builder.add("isend", String.valueOf(oi_Spinner_isend.getSelectedItemPosition()));
		postStatus("m=wenxue&c=itemadd", builder, new StatusBack() {
			public void onStatus(String status) {
				if (status.equals("ok")) {
					makeTextinfo("发布成功");
					finish();
				} else if (status.equals("6")) {
					makeTextinfo("只有作者才能发布作品");
				} else {
					makeTextinfo("发布失败");
				}
			}
		});
	}
}
