/*
 * Process-wide map from URL to bitmap whose entries stay until the process ends. ConcurrentHashMap
 * lets the background icon fetch write while the main thread reads.
 */
package com.sina.weibo.utils;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的图片缓存
 */
public class ImageCache {

	private static final ImageCache INSTANCE = new ImageCache();
	private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	public static ImageCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return bitmaps.get(url);
	}

	/**
	 * ConcurrentHashMap rejects a null url or bitmap with NullPointerException.
	 */
	public void put(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}
}
