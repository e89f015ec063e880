/*
 * A URL counts as a map link only when it parses as hierarchical and has non-empty longitude and
 * latitude values. The hierarchical check comes first because getQueryParameter throws on opaque
 * URIs.
 */
package com.sina.weibo.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlChecker {

	/**
	 * 带经纬度的地图链接
	 */
	public static boolean isMapUrl(String url) {
		Uri uri = Uri.parse(url);
		return uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("longitude"))
				&& !TextUtils.isEmpty(uri.getQueryParameter("latitude"));
	}
}
