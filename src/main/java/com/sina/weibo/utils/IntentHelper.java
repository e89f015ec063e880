/*
 * Tags an intent with the sender's simple class name under from_page, for example WeiboBrowser.
 */
package com.sina.weibo.utils;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

	/**
	 * 记录打开页面的来源界面
	 */
	public static void attach(Context context, Intent intent) {
		intent.putExtra("from_page", context.getClass().getSimpleName());
	}
}
