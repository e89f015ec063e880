/*
 * Carries share fields in a mutable ShareData and sends it one of two ways: its extras go straight
 * into an editor activity, or its text goes into a text/plain ACTION_SEND wrapped in a chooser.
 */
package com.sina.weibo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

public class ShareHelper {

	public enum ShareTarget {
		// 完整分享菜单
		DEFAULT
	}

	/**
	 * Filled by the browser's share hooks. openEditor reads only extras, and send reads title,
	 * url, description and bitmap.
	 */
	public static class ShareData {
		public String title;
		public String url;
		public String description;
		public String iconUrl;
		public Bundle extras;
		public Activity activityContext;
		public boolean isFriend;
		public Bitmap bitmap;
		public int iconResId;
	}

	/**
	 * 打开编辑框发布或发私信
	 */
	public static void openEditor(Context context, Class<?> editor, ShareData data) {
		context.startActivity(new Intent(context, editor).putExtras(data.extras));
	}

	/**
	 * 通过系统分享面板交给其他应用
	 */
	public static void send(Context context, ShareData data) {
		// Joins description, a space and url, giving for example "About page". An empty
		// description gives the url alone, and a null url gives the description alone.
		String text = TextUtils.isEmpty(data.description) ? data.url
				: data.url == null ? data.description : data.description + " " + data.url;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, data.title).putExtra(Intent.EXTRA_TEXT, text);
		if (data.bitmap != null) {
			intent.putExtra("bitmap", data.bitmap);
		}
		// The share title also becomes the chooser's title.
		context.startActivity(Intent.createChooser(intent, data.title));
	}
}
