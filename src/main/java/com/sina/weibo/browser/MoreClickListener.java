/*
 * Right-hand title-bar button handler that passes each click to the browser's onMenuAction and
 * keeps no state.
 */
package com.sina.weibo.browser;

import android.view.View;

/**
 * 标题栏右侧菜单按钮
 */
class MoreClickListener implements View.OnClickListener {

	private final WeiboBrowser browser;

	MoreClickListener(WeiboBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.onMenuAction();
	}
}
