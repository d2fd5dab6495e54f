package com.briledex.dakewenxue.item;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.DBManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories: a row of the categories kept in table wenxuenav, the one named by the extra navId
 * selected (the first when there is none), and the works of the selected category below it.
 */
public class AllItemNav extends Allactivity {
	private final ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	private final String from[] = { "imageUrl", "title", "summary", "prices", "isvip", "oknums", "pid" };
	private ItemListImgAdapt adapter;
	private ListView am_lv_webshow;
	private TextView bt_loading_text;
	private LinearLayout lay;
	private List<Map<String, Object>> navs;
	private String navId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_navitem);
		userData();
		lay = (LinearLayout) findViewById(R.id.lay);
		bt_loading_text = (TextView) findViewById(R.id.bt_loading_text);
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		adapter = new ItemListImgAdapt(this, chatList, from, 2, isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView pid = (TextView) view.findViewById(R.id.pt_item_list_pid);
				Intent intent = new Intent(AllItemNav.this, Item.class);
				intent.putExtra("pid", pid.getText().toString().trim());
				startActivity(intent);
				flyInto();
			}
		});

		goDBManager();
		navs = new DBManager(this).GradesNavList(0, "");
		String wanted = getIntent().getStringExtra("navId");
		for (int i = 0; i < navs.size(); i++) {
			final String id = String.valueOf(navs.get(i).get("id"));
			TextView tab = new TextView(this);
			tab.setPadding(24, 16, 24, 16);
			tab.setBackgroundResource(R.drawable.radiobtn_selector);
			tab.setText(String.valueOf(navs.get(i).get("title")));
			tab.setTag(id);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showNav(id);
				}
			});
			lay.addView(tab);
			if (id.equals(wanted) || (i == 0 && wanted == null)) {
				navId = id;
			}
		}
		if (navId.equals("") && !navs.isEmpty()) {
			navId = String.valueOf(navs.get(0).get("id"));
		}
		showNav(navId);
	}

	private void showNav(String id) {
		navId = id;
		for (int i = 0; i < lay.getChildCount(); i++) {
			View tab = lay.getChildAt(i);
			tab.setSelected(id.equals(tab.getTag()));
		}
		chatList.clear();
		adapter.notifyDataSetChanged();
		bt_loading_text.setVisibility(View.VISIBLE);
		bt_loading_text.setText("正在加载数据");
		if (isNetworkAvailable(this)) {
			netArticle(id);
		} else {
			makeTextNoNet();
		}
	}

	private void netArticle(final String id) {
		tokenBase();
		userIdBase();
		String url = webDomain + webPhp + "m=wenxue&c=navlist&navid=" + id + "&page=1&appversion=" + getAppInfo();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseUserid);
		builder.add("token", token);
		Call call = new OkHttpClient().newCall(new Request.Builder().url(url).post(builder.build()).build());
		call.enqueue(new com.squareup.okhttp.Callback() {
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					if (!jo1.getString("statuserror").equals("ok")) {
						showFailure();
						return;
					}
					JSONArray ja = jo1.getJSONObject("paramz").getJSONArray("feeds");
					final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject data = ja.getJSONObject(i).getJSONObject("data");
						String prices = data.getString("price").trim();
						String isvip = data.getString("isvip").trim();
						if (!prices.equals("0.00") && !isvip.equals("2")) {
							isvip = "1";
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("imageUrl", data.getString("logopic").trim());
						map.put("title", data.getString("subject").trim());
						map.put("summary", data.getString("pv").trim() + " 人次阅读");
						map.put("prices", prices);
						map.put("isvip", isvip);
						map.put("oknums", data.getString("pv").trim());
						map.put("pid", ja.getJSONObject(i).getString("pid").trim());
						rows.add(map);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (id.equals(navId)) {// 只显示当前选中的分类
								chatList.addAll(rows);
								bt_loading_text.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);
								bt_loading_text.setText("暂无文章");
								adapter.notifyDataSetChanged();
							}
						}
					});
				} catch (JSONException e) {
					showFailure();
				}
			}

			public void onFailure(Request request, IOException e) {
				showFailure();
			}
		});
	}

	private void showFailure() {
		runOnUiThread(new Runnable() {
			public void run() {
				bt_loading_text.setText("获取数据失败");
				makeTextinfo("获取数据失败");
			}
		});
	}
}
