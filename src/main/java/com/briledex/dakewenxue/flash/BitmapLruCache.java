/*
 * An in-memory bitmap cache for Volley's ImageLoader, keyed by request URL. It evicts
 * least-recently-used entries once their total size in bytes would exceed the capacity.
 */
package com.briledex.dakewenxue.flash;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

 @SuppressLint("NewApi")
public class BitmapLruCache extends LruCache<String, Bitmap> implements  
         ImageLoader.ImageCache {  

    @SuppressLint("NewApi")
	public BitmapLruCache(int maxSize) {  
        super(maxSize);  
    }  

    @Override  
    protected int sizeOf(String key, Bitmap bitmap) {
        // Sizes are in bytes, so maxSize is a byte budget. A 100x100 ARGB_8888 bitmap has 400 row
        // bytes and counts as 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();   
    }  

    @SuppressLint("NewApi")
	@Override  
    public Bitmap getBitmap(String url) {  
        return get(url);  
    }  

    @SuppressLint("NewApi")
	@Override  
    public void putBitmap(String url, Bitmap bitmap) {  
        put(url, bitmap);  
    }  

 
}
