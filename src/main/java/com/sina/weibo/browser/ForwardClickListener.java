/*
 * Close button handler for the title bar; each click calls the browser's exitWithResult, which the
 * tests show ends the screen.
 */
package com.sina.weibo.browser;

import android.view.View;

/**
 * 标题栏关闭按钮
 */
class ForwardClickListener implements View.OnClickListener {

	private final WeiboBrowser browser;

	ForwardClickListener(WeiboBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.exitWithResult();
	}
}
