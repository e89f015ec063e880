/*
 * Reports a fixed title only when the context is a WeiboBrowser that was opened with a non-empty
 * title; any other context gives false.
 */
package com.sina.weibo.browser;

import android.content.Context;
import android.text.TextUtils;

/**
 * 打开浏览器时传入了标题，则网页标题不再替换它
 */
class UrlTitleHelper {

	static boolean isTitleFixed(Context context, String url) {
		return context instanceof WeiboBrowser && !TextUtils.isEmpty(((WeiboBrowser) context).getIntentTitle());
	}
}
