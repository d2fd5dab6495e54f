package com.briledex.dakewenxue.flash;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue, and an image loader over it that caches in memory. */
public class RequestManager {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
			int cacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
			imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheBytes));
		}
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
