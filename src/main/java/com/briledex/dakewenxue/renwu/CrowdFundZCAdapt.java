/*
 * Binds rows of string-valued maps to list items in one of two layouts and holds an image loader
 * backed by a memory cache. getView reads each field by its position in the from key array, so the
 * keys a row needs depend on the array the caller passes. ImageTask fetches a bitmap on a
 * background thread, stores it in mImageCache under its URL, and on the main thread puts it into
 * the list's ImageView whose tag equals that URL. ImageTask relies on listview, which getView sets
 * from its parent on the first call.
 */
package com.briledex.dakewenxue.renwu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CrowdFundZCAdapt extends BaseAdapter {
	Context context = null;
	ListView listview;
	/**
	 * 4 selects the list_title_simple layout; any other value selects list_article_menu.
	 */
	int listViewTemplet = 1;
	ArrayList<HashMap<String, Object>> chatList = null;
	String[] from = null;
	boolean isnoimg = false;
	private LruCache<String, BitmapDrawable> mImageCache;

	public CrowdFundZCAdapt(Context context,
			ArrayList<HashMap<String, Object>> chatList, String[] fromx,
			int isListViewTemplet, boolean isnoImg) {
		this.context = context;
		this.chatList = chatList;
		from = fromx;
		listViewTemplet = isListViewTemplet;
		isnoimg = isnoImg;
		// 获取内存上限
		int maxCache = (int) Runtime.getRuntime().maxMemory();

		// 以最大容量的1/8创建缓存
		int cacheSize = maxCache / 8;
		// Capacity is in bytes because sizeOf returns bytes. Example: a 256 MB heap limit gives a
		// 32 MB cache, and a 400x300 bitmap at 4 bytes per pixel takes 1600 x 300 = 480,000 of it.
		mImageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// A bitmap that can't be measured counts as 0 bytes and adds nothing to the cache
				// total.
				int size = 0;
				try {
					size = value.getBitmap().getRowBytes()
							* value.getBitmap().getHeight();
				} catch (Exception e) {
				}
				return size;
			}
		};
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads rows straight from chatList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so convertView is not reused and each row is
		// rebuilt from its map.
		View view = convertView;
		// The first parent seen is kept for ImageTask, which uses it for resources and to find
		// image views by tag.
		if (this.listview == null) {
			this.listview = (ListView) parent;
		}
		if (listViewTemplet == 4) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.list_title_simple, null);
			ViewHolder holder = new ViewHolder();
			holder.lts_iv_imga = (ImageView) view
					.findViewById(R.id.lts_iv_imga);
			holder.lts_iv_imgb = (ImageView) view
					.findViewById(R.id.lts_iv_imgb);
			holder.title = (TextView) view.findViewById(R.id.pt_item_list_textView1);
			holder.pt_item_list_pid = (TextView) view
					.findViewById(R.id.pt_item_list_pid);
			holder.summary = (TextView) view.findViewById(R.id.pt_item_list_textView2);
			holder.descriptions = (TextView) view
					.findViewById(R.id.pt_item_list_textView3);
			holder.lts_ll_img = (LinearLayout) view
					.findViewById(R.id.lts_ll_img);
			// This template reads from[0] as title, from[1] as orange description, from[2] as
			// summary, from[6] as id and from[3] as a flag; each key must exist in every row,
			// since toString on a missing value throws.
			holder.title.setText(chatList.get(position).get(from[0]).toString()
					.trim());
			holder.descriptions.setText(chatList.get(position).get(from[1])
					.toString().trim());
			holder.descriptions.setTextColor(this.context.getResources()
					.getColor(R.color.text_f69000));
			holder.summary.setText(chatList.get(position).get(from[2]).toString()
					.trim());
			holder.pt_item_list_pid.setText(chatList.get(position).get(from[6])
					.toString().trim());
			int[] lts_imgs = { R.drawable.ic_b_gonggao, R.drawable.ic_b_activity,
					R.drawable.ic_b_top, R.drawable.ic_b_zhaoji };
			String isTops = chatList.get(position).get(from[3]).toString()
					.trim();
			try {
				// Flag "1" shows the strip with the ic_zhichi_ok badge; any other value hides it,
				// and the first image is hidden in both cases.
				if ((isTops != null) && (isTops.equals("1"))) {
					holder.lts_ll_img.setVisibility(View.VISIBLE);
					holder.lts_iv_imgb.setVisibility(View.VISIBLE);
					holder.lts_iv_imgb.setImageBitmap(((BitmapDrawable) this.context
							.getResources().getDrawable(R.drawable.ic_zhichi_ok)).getBitmap());
				} else {
					holder.lts_ll_img.setVisibility(View.GONE);
					holder.lts_iv_imgb.setVisibility(View.GONE);
				}
				holder.lts_iv_imga.setVisibility(View.GONE);
			} catch (Exception e) {

			}
		} else {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.list_article_menu, null);
			ViewHolder holder = new ViewHolder();
			holder.aml_iv_vip = (ImageView) view.findViewById(R.id.aml_iv_vip);
			holder.aml_tv_price = (TextView) view.findViewById(R.id.aml_tv_price);
			holder.aml_tv_title = (TextView) view.findViewById(R.id.aml_tv_title);
			holder.pt_item_list_pid = (TextView) view
					.findViewById(R.id.pt_item_list_pid);
			// This template reads from[0] as title, from[3] as id, from[1] as a badge flag and
			// from[2] as price.
			holder.aml_tv_title.setText(chatList.get(position).get(from[0])
					.toString().trim());
			holder.pt_item_list_pid.setText(chatList.get(position).get(from[3])
					.toString().trim());
			String singleVip = chatList.get(position).get(from[1]).toString()
					.trim();
			// Flag "1" shows the vip icon with its padding removed, "2" the paid icon, and any
			// other value hides the icon.
			if (singleVip.equals("1")) {
				holder.aml_iv_vip.setPadding(0, 0, 0, 0);
				holder.aml_iv_vip.setImageBitmap(((BitmapDrawable) this.context
						.getResources().getDrawable(R.drawable.ic_vip))
						.getBitmap());
			} else if (singleVip.equals("2")) {
				holder.aml_iv_vip.setImageBitmap(((BitmapDrawable) this.context
						.getResources().getDrawable(R.drawable.ic_fufei))
						.getBitmap());
			} else {
				holder.aml_iv_vip.setVisibility(View.GONE);
			}
			String singlePrice = chatList.get(position).get(from[2]).toString()
					.trim();
			// A price shows only when it is non-empty, not "0.00" and the flag is "2"; otherwise
			// the text is cleared and the width set to 0. Example: flag "2" with "3.50" shows
			// 3.50, flag "1" with "3.50" shows nothing.
			if ((singlePrice.equals("")) || (singlePrice.equals("0.00"))) {
				singlePrice = "";
				holder.aml_tv_price.setWidth(0);
			} else {
				if (!singleVip.equals("2")) {
					singlePrice = "";
					holder.aml_tv_price.setWidth(0);
				}
			}
			holder.aml_tv_price.setText(singlePrice);
		}
		return view;
	}

	/**
	 * Each getView call fills only the fields its template uses, and the holder is not kept past
	 * that call.
	 */
	class ViewHolder {
		ImageView iv;
		ImageView pt_item_list_imgred;
		TextView title;
		TextView summary;
		TextView descriptions;
		TextView prices;
		TextView pt_item_list_pid;
		public ImageView aml_iv_vip = null;// vip
		public ImageView lts_iv_imga = null;// lts_iv_imga
		public ImageView lts_iv_imgb = null;// lts_iv_imgb
		public LinearLayout lts_ll_img;// list_title_simple 宽布局
		public TextView aml_tv_title = null;// 标题
		public TextView aml_tv_price = null;// 价格
	}

	/**
	 * Loads one image URL per run: doInBackground downloads and caches, onPostExecute places the
	 * result, and toRundImg asks for rounded corners.
	 */
	class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
		private String imageUrl;
		/**
		 * Cleared by okhttpStatus when its status request gets a non-2xx reply; while false,
		 * nothing is downloaded or shown.
		 */
		private boolean netimghttp = true;
		private boolean ToRundimg = false;

		public ImageTask(boolean toRundImg) {
			ToRundimg = toRundImg;
		}

		protected BitmapDrawable doInBackground(String... params) {
			imageUrl = params[0];
			// okhttpStatus only queues its request and returns, so the download below starts
			// without waiting for that reply.
			okhttpStatus(imageUrl);
			Bitmap bitmap = null;
			BitmapDrawable db = null;
			if (netimghttp) {
				bitmap = downloadImage();
				try {
					// bitmap is null when the download or decode fails; nothing is cached then, so
					// the next showing downloads again.
					if (bitmap == null) {
						return null;
					}
					db = new BitmapDrawable(listview.getResources(), bitmap);
					// An existing cache entry for the URL is kept; the newly decoded drawable is
					// still returned for display.
					if (mImageCache.get(imageUrl) == null) {
						mImageCache.put(imageUrl, db);
					}
				} catch (Exception e) {
				}
			}
			return db;
		}

		protected void onPostExecute(BitmapDrawable result) {
			if (netimghttp) {
				try {
					// The target is looked up by tag instead of being held by the task, so a view
					// whose tag has changed is left alone and a missing one is skipped.
					ImageView iv = (ImageView) listview
							.findViewWithTag(imageUrl);
					if (iv != null && result != null) {
						if (ToRundimg) {
							// The bitmap is passed to toRoundCornerw with the value 100; otherwise
							// the drawable is set as it is.
							iv.setImageBitmap(ToRundImg.toRoundCornerw(
									result.getBitmap(), 100));// 设置的角度
						} else {
							iv.setImageDrawable(result);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Created on the thread that builds the task; every message it gets, 0 or 404, ends
		 * without any action.
		 */
		public Handler mImageDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 404:
					break;
				}
			}
		};

		public void okhttpStatus(String httpurl) {
			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder().url(httpurl).build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					// Only the status code is used, so the body is closed before the check.
					response.body().close();
					if (!response.isSuccessful()) {
						netimghttp = false;
						mImageDownHandler.obtainMessage(404).sendToTarget();
						return;
					}
					mImageDownHandler.obtainMessage(0).sendToTarget();
				}

				@Override
				public void onFailure(Request request, IOException exception) {
					mImageDownHandler.obtainMessage(404).sendToTarget();
				}
			});
		}

		/**
		 * Returns null on a bad URL, an I/O error or a timeout (5 s to connect, 10 s to read), and
		 * also when the data can't be decoded as an image; the connection is disconnected either
		 * way.
		 */
		private Bitmap downloadImage() {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				bitmap = BitmapFactory.decodeStream(con.getInputStream());
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}
	}

}
