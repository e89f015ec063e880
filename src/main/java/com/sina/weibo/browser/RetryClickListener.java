/*
 * Retry button on the load-error page: it clears loadError before refreshing, so the next finished
 * load can hide the error view.
 */
package com.sina.weibo.browser;

import android.view.View;

/**
 * 加载失败页的重试按钮
 */
class RetryClickListener implements View.OnClickListener {

	private final WeiboBrowser browser;

	RetryClickListener(WeiboBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.loadError = false;
		browser.onRefreshClick();
	}
}
