/*
 * Receives the upload-result broadcast and hands the intent to the browser that registered it,
 * passing that browser instead of the context the broadcast arrived with.
 */
package com.sina.weibo.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 上传封面结果广播，交给浏览器处理
 */
class UploadResultReceiver extends BroadcastReceiver {

	private final WeiboBrowser browser;

	UploadResultReceiver(WeiboBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 与 Android 一样，以注册广播的界面作为 context
		browser.onUploadResult(browser, intent);
	}
}
