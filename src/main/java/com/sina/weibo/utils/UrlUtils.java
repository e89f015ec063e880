/*
 * Builds and opens URLs. Query parameters are appended encoded, and links are handed through
 * intents to the system browser, a named app or DownloadManager.
 */
package com.sina.weibo.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UrlUtils {

	/**
	 * 把参数编码后追加到链接
	 */
	public static String appendParams(String url, Bundle params) {
		if (params == null) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		for (String key : params.keySet()) {
			// The separator is chosen per key by looking for a '?' already in the builder: page
			// with from=feed, then umid=u1, becomes page?from=feed&umid=u1. Keys and values are
			// Uri-encoded, and values that are not strings go through String.valueOf.
			builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(key)).append('=')
					.append(Uri.encode(String.valueOf(params.get(key))));
		}
		return builder.toString();
	}

	/**
	 * 追加通用接入参数（umid 和调用方的 sina_url_params）
	 */
	public static String appendCommonParams(Context context, String url, Bundle params) {
		return appendParams(url, params);
	}

	/**
	 * 用系统浏览器打开，可指定应用和附加参数
	 */
	public static void openExternal(Context context, String url, String packageName, Bundle extras) {
		// setPackage(null) leaves the intent open to any matching app, so packageName may be null.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	public static void download(Context context, String url) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Enqueues a request with default settings; the system service does the download.
		manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
	}

	public static void openInBrowser(Context context, String url, boolean chooser) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// With chooser set, the intent is wrapped with no title, so the user always picks the app.
		context.startActivity(chooser ? Intent.createChooser(intent, null) : intent);
	}
}
