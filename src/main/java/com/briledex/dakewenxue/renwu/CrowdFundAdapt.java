/*
 * Binds rows of string maps to the list_product_zong layout, reading nine values by position from
 * the from key array. These are title, image URL, description, the lpl_tv_bfb text, a percentage
 * that sizes the lp_iv_on bar, pid, a maximum bar width, price and total. Each row starts with a
 * default picture. A cached BitmapDrawable is shown directly; otherwise an ImageTask downloads the
 * image off the main thread, stores it in an LruCache capped at an eighth of the heap limit, and
 * sets it on whichever ImageView in the list still has that URL as its tag.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CrowdFundAdapt extends BaseAdapter {
	Context context = null;
	ListView listview;
	int listViewTemplet = 1;
	ArrayList<HashMap<String, Object>> chatList = null;
	String[] from;
	// 图片缓存
	private LruCache<String, BitmapDrawable> mImageCache;

	/**
	 * When true, every row keeps the default picture and no download starts.
	 */
	boolean isnoimg = false;

	public CrowdFundAdapt(Context context,
			ArrayList<HashMap<String, Object>> chatList, String[] from,
			int listViewTemplet, boolean isnoimg) {
		this.context = context;
		this.chatList = chatList;
		this.from = from;
		this.listViewTemplet = listViewTemplet;
		this.isnoimg = isnoimg;
		// 计算可用的内存
		int maxCache = (int) Runtime.getRuntime().maxMemory();
		// 取八分之一的可用内存作为缓存
		int cacheSize = maxCache / 8;
		mImageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
			// Row bytes times height is the bitmap's pixel size in bytes. If reading it throws,
			// the entry counts as 0 bytes.
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// API12以前的方法，之后要用value.getByteCount()
				int s1 = 0;
				try {
					s1 = value.getBitmap().getRowBytes()
							* value.getBitmap().getHeight();
				} catch (Exception e) {
				}

				return s1;
			}
		};
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first parent seen is kept. ImageTask later uses it for resources and to find rows by
		// tag, and tasks are created only after it is set.
		if (listview == null) {
			this.listview = (ListView) parent;
		}
		// A new row view and holder are made on every call; convertView is not reused and the
		// holder is not stored on the view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_product_zong, null);
		ViewHolder holder = new ViewHolder();

		// 关联布局资源
		holder.iv = (ImageView) view.findViewById(R.id.lp_iv_img);
		holder.lp_iv_on = (ImageView) view.findViewById(R.id.lp_iv_on);
		holder.title = (TextView) view.findViewById(R.id.lpl_tv_title);
		holder.pt_item_list_pid = (TextView) view
				.findViewById(R.id.pt_item_list_pid);
		holder.lpl_tv_des = (TextView) view.findViewById(R.id.lpl_tv_des);
		holder.lpl_tv_bfb = (TextView) view.findViewById(R.id.lpl_tv_bfb);
		holder.lp_rl_on = (RelativeLayout) view.findViewById(R.id.lp_rl_on);
		holder.lpl_tv_price = (TextView) view.findViewById(R.id.lpl_tv_price);
		holder.lpl_tv_totals = (TextView) view.findViewById(R.id.lpl_tv_totals);
		holder.title.setText(chatList.get(position).get(from[0]).toString()
				.trim());

		// 要显示的文字
		holder.lpl_tv_des.setText(chatList.get(position).get(from[2])
				.toString().trim());
		holder.lpl_tv_bfb.setText(chatList.get(position).get(from[3]).toString()
				.trim());
		holder.pt_item_list_pid.setText(chatList.get(position).get(from[5])
				.toString().trim());
		holder.lpl_tv_price.setText(chatList.get(position).get(from[7])
				.toString().trim());
		holder.lpl_tv_totals.setText(chatList.get(position).get(from[8])
				.toString().trim());

		// A non-empty from[4] value shows the bar. Both it and from[6] must be decimal integers,
		// or parseLong throws.
		String rateseeks = chatList.get(position).get(from[4]).toString()
				.trim();
		if (rateseeks != null && !rateseeks.equals("")) {
			holder.lp_rl_on.setVisibility(View.VISIBLE);
			String maxrate = chatList.get(position).get(from[6]).toString()
					.trim();
			if (maxrate == null || maxrate.equals("")) {
				maxrate = "480";
			}
			// Width is percent times maxrate over 100, capped at maxrate. For example, 25 with 480
			// gives 120, and 150 with 480 gives 720, which is cut to 480.
			Long onseekr = Long.parseLong(rateseeks) * Long.parseLong(maxrate)
					/ 100;
			if (onseekr > Long.parseLong(maxrate)) {
				onseekr = Long.parseLong(maxrate);
			}
			ViewGroup.LayoutParams para;
			para = holder.lp_iv_on.getLayoutParams();

			para.width = Integer.parseInt(String.valueOf(onseekr));
			holder.lp_iv_on.setLayoutParams(para);

		} else {
			holder.lp_rl_on.setVisibility(View.GONE);
		}
		// 在开始解析之前设置一张图片，防止开始解析之前，部分图片为空白图片
		String imgurl = chatList.get(position).get(from[1]).toString().trim();
		if (!isnoimg) {
			// 关联网址,设置tag
			try {
				// Only a non-empty URL becomes the tag, so a row without one can never be found by
				// onPostExecute.
				if (imgurl != null && !imgurl.equals("")) {
					holder.iv.setTag(imgurl);
				}

			} catch (Exception e) {
			}
			//默认图片
			holder.iv.setImageBitmap(((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.icon_b_sd_pic))
					.getBitmap());
		} else {
			holder.iv.setImageBitmap(((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.icon_b_sd_pic))
					.getBitmap());
		}
		if (!isnoimg) {
			if (imgurl != null) {
				try {
					if (!imgurl.equals("")) {
						// 有缓存则直接显示，否则异步下载
						if (mImageCache.get(imgurl)!=null) {
							holder.iv.setImageDrawable(mImageCache.get(imgurl));
						} else {
							ImageTask it = new ImageTask(false);
							it.execute(imgurl);
						}
					}
				} catch (Exception e) {
				}

			}
		}
		return view;
	}

	// 异步下载图片
	class ImageTask extends AsyncTask<String, Void, BitmapDrawable> {
		private String imageUrl;
		/**
		 * netimghttp starts true and is cleared only when okhttpStatus gets a non-success status.
		 * onFailure leaves it set.
		 */
		private boolean netimghttp = true;
		private boolean ToRundimg = false;

		public ImageTask(boolean ToRundimg) {
			this.ToRundimg = ToRundimg;
		}

		@Override
		protected BitmapDrawable doInBackground(String... params) {
			imageUrl = params[0];
			// okhttpStatus only enqueues its request and returns at once. downloadImage then
			// fetches the image itself with HttpURLConnection.
			okhttpStatus(imageUrl);
			BitmapDrawable db = null;
			if (netimghttp) {
				Bitmap bitmap = downloadImage();
				try {
					if (bitmap == null) {
						return null; // 下载失败不进缓存，下次显示时再下载
					}
					db = new BitmapDrawable(
							CrowdFundAdapt.this.listview.getResources(), bitmap);
					// 存入LruCache中
					if (mImageCache.get(imageUrl) == null) {
						mImageCache.put(imageUrl, db);
					}
				} catch (Exception e) {
				}
			}

			return db;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			if (netimghttp) {
				// 根据Tag找到相应的ImageView控件
				try {
					// The tag lookup finds a row still showing this URL. If that row was scrolled
					// away or retagged, iv is null and nothing is set. With duplicate URLs, only
					// the first tagged view found gets the image.
					ImageView iv = (ImageView) CrowdFundAdapt.this.listview
							.findViewWithTag(imageUrl);
					if (iv != null && result != null) {
						if (ToRundimg) {
							iv.setImageBitmap(ToRundImg.toRoundCornerw(
									result.getBitmap(), 100));
						} else {
							iv.setImageDrawable(result);
						}
					}
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Receives 0 and 404 from okhttpStatus; neither case changes any state.
		 */
		public Handler mImageDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 404:
					break;
				case 0:
					break;
				}
			}
		};

		public void okhttpStatus(String httpurl) {
			OkHttpClient client = new OkHttpClient();
			final com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
					.url(httpurl).build();
			Call call = client.newCall(request);
			call.enqueue(new com.squareup.okhttp.Callback() {
				@Override
				public void onResponse(com.squareup.okhttp.Response response)
						throws IOException {
					// The body is closed without being read, because only the status code is used.
					response.body().close();
					if (response.isSuccessful()) {

						mImageDownHandler.obtainMessage(0)
								.sendToTarget();
					} else {
						netimghttp = false;
						mImageDownHandler.obtainMessage(404)
								.sendToTarget();
					}
				}

				@Override
				public void onFailure(com.squareup.okhttp.Request request,
						IOException e) {
					mImageDownHandler.obtainMessage(404).sendToTarget();
				}
			});

		}

		/**
		 * Gives null on a bad URL, an I/O error or a stream BitmapFactory cannot decode. The
		 * connection is disconnected in every case.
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

	class ViewHolder {
		// 图片区域
		ImageView iv;
		// 标题区域
		TextView title;
		TextView pt_item_list_pid;
		TextView lpl_tv_des;
		TextView lpl_tv_bfb;
		TextView lpl_tv_price;
		TextView lpl_tv_totals;
		ImageView lp_iv_on;
		RelativeLayout lp_rl_on;
	}

}
