/*
 * Loads an image from a URL in the background and puts it into an ImageView, optionally with
 * rounded corners. doInBackground first enqueues an OkHttp request whose callback clears
 * netimghttp on an unsuccessful response. It then downloads and decodes the image itself over
 * HttpURLConnection. onPostExecute sets the view only while netimghttp is still true and a
 * drawable exists. Any exception in either phase leaves the view unchanged.
 */
package com.briledex.dakewenxue.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetImageShow extends AsyncTask<String, Void, BitmapDrawable> {
	private ImageView mimageView;
	
	private String imageUrl;
	/**
	 * When true, the bitmap is rounded with ToRundImg.toRoundCornerw at 100 before it is
	 * displayed.
	 */
	private boolean ToRundimg = false;
	/**
	 * Starts true. It is written from the OkHttp callback thread and read in both AsyncTask
	 * phases.
	 */
	private boolean netimghttp = true;

	public NetImageShow(ImageView mimageView,boolean ToRundimg) {

		this.mimageView = mimageView;
		this.ToRundimg = ToRundimg;
		int maxCache = (int) Runtime.getRuntime().maxMemory();
		// Capacity is in KB, so a 64 MB heap limit gives 65536; sizeOf measures each entry in the
		// same unit.
		int cacheSize = Math.round(maxCache/1024);
		try {
			mImageCache = new LruCache<String, BitmapDrawable>(cacheSize) {
				@Override
				protected int sizeOf(String key, BitmapDrawable drawable) {
					return Math.round((drawable.getBitmap().getRowBytes() * drawable
							.getBitmap().getHeight()) / 1024);
				}
			};
		} catch (Exception e) {
		}
		
	}

	private LruCache<String, BitmapDrawable> mImageCache;

	@Override
	protected BitmapDrawable doInBackground(String... params) {

			try {
				imageUrl = params[0];
		       okhttpStatus(imageUrl);
		       if(netimghttp==true){
				Bitmap bitmap = downloadImage();
				BitmapDrawable db = new BitmapDrawable(mimageView.getResources(), bitmap);
				
				if (mImageCache.get(imageUrl) == null) {
					mImageCache.put(imageUrl, db);
				}
				
				return db;	
		       }
			} catch (Exception e) {
			}		
		return null;
	}

	@Override
	protected void onPostExecute(BitmapDrawable result) {
		try {
				
			    if(netimghttp==true && mimageView != null && result != null){
     		     if(this.ToRundimg){
					mimageView.setImageBitmap(ToRundImg.toRoundCornerw(result.getBitmap(), 100));
				}else{
					mimageView.setImageDrawable(result);
				}
			     }
	
			} catch (Exception e) {
			}
	}
	/**
	 * The call is enqueued and returns immediately. Its outcome arrives later on OkHttp's thread
	 * and is relayed as message 0 or 404.
	 */
	public  void okhttpStatus(String httpurl){
		OkHttpClient client = new OkHttpClient();		
		Request request = new Request.Builder().url(httpurl).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				mImageDownHandler.obtainMessage(404).sendToTarget(); 
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					if (!response.isSuccessful()) {						
						netimghttp = false;		
						mImageDownHandler.obtainMessage(404).sendToTarget();
					}else{
						mImageDownHandler.obtainMessage(0).sendToTarget(); 
					}
					
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * handleMessage only defers to Handler, so this class does not act on the 0 and 404 messages.
	 */
	public Handler mImageDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Fetches the same way as NetImageDownBack, but failures are silent. Returns null on an error
	 * or on data that does not decode.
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
			
		} catch (IOException e) {
			
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	
}
