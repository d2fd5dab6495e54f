package com.briledex.dakewenxue.flash;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/** The app's one Volley queue, and an image loader over it that caches in memory. */
public class RequestManager {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void init(Context context) {
		if (requestQueue == null) {
			// Built by hand: Volley.newRequestQueue refers to Apache's HttpClient, which the platform no longer has.
			File cacheDir = new File(context.getCacheDir(), "volley");
			requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			requestQueue.start();
			int cacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
			imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(cacheBytes));
		}
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
