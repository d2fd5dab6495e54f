/*
 * Downloads one image on a background thread and reports the result on the UI thread. The URL
 * given to execute replaces the one given to the constructor. The decoded bitmap is wrapped as a
 * drawable, kept in a per-instance LRU cache keyed by URL, and passed to onDataSuccessfully. A
 * null download ends in onDataFailed instead. setInterface must be called before execute, because
 * onPostExecute calls the listener without a null check.
 */
package com.briledex.dakewenxue.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetImageDownBack extends AsyncTask<String, Void, BitmapDrawable> {
	private ImageView mimageView;
	
	private String imageUrl;
	

	public NetImageDownBack(String activeUrl) {
		imageUrl = activeUrl;	
		int maxCache = (int) Runtime.getRuntime().maxMemory();
		// Cache capacity is in kilobytes, so a 64 MB heap limit gives 65536.
		int cacheSize = Math.round(maxCache/1024);
		try {
			mImageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
				@Override
				protected int sizeOf(String key, BitmapDrawable drawable) {
					
					// getByteCount exists only from API 12, so older versions multiply row bytes
					// by height. Both branches return KB to match the capacity.
					if (Integer.parseInt(Build.VERSION.SDK) >= 12) {
						return Math.round(drawable.getBitmap().getByteCount() / 1024);
					} else {
						return Math.round((drawable.getBitmap().getRowBytes() * drawable
								.getBitmap().getHeight()) / 1024);
					}
				}
			};
		} catch (Exception e) {
		}
		
	}
	private NetImageDownInterface onDataFinishedListener;
	public void setInterface(NetImageDownInterface _jiekou){
		this.onDataFinishedListener = _jiekou;
	}

	private LruCache<String, BitmapDrawable> mImageCache;

	@Override
	protected BitmapDrawable doInBackground(String... params) {	
		imageUrl = params[0];		
		Bitmap bitmap = downloadImage();	
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable db = new BitmapDrawable(Resources.getSystem(), bitmap);	
		// Only the first drawable stored for a URL is kept.
		if (mImageCache.get(imageUrl) == null) {
			mImageCache.put(imageUrl, db);
		}
		
		return db;
	}

	@Override
	protected void onPostExecute(BitmapDrawable result) {

		if (result!=null) {
			onDataFinishedListener.onDataSuccessfully(result);
		}else{
			onDataFinishedListener.onDataFailed();
		}	
	}
	
	/**
	 * Uses a 5 s connect timeout and a 10 s read timeout. Returns null when the request throws or
	 * the stream does not decode.
	 */
	private Bitmap downloadImage() {
		HttpURLConnection con = null;
		Bitmap bitmap = null;
		try {

			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(10 * 1000);
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	
}
