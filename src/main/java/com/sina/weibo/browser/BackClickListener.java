/*
 * Title-bar back button handler that forwards every click to the browser's goBackOrFinish and
 * keeps no state of its own.
 */
package com.sina.weibo.browser;

import android.view.View;

/**
 * 标题栏返回按钮
 */
class BackClickListener implements View.OnClickListener {

	private final WeiboBrowser browser;

	BackClickListener(WeiboBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.goBackOrFinish();
	}
}
