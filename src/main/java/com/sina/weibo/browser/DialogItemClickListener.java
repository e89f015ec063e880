/*
 * Maps a tapped row of the options dialog back to the string resource id at that position and runs
 * the matching browser action; a row with any other id does nothing.
 */
package com.sina.weibo.browser;

import android.content.DialogInterface;

import com.sina.resource.R;

import java.util.List;

/**
 * 顶部导航模式的选项对话框
 */
class DialogItemClickListener implements DialogInterface.OnClickListener {

	private final WeiboBrowser browser;
	private final List<Object> items;

	DialogItemClickListener(WeiboBrowser browser, List<Object> items) {
		this.browser = browser;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Object item = items.get(which);
		// The list holds boxed Integer ids, so equals against an int resource autoboxes it and
		// compares values, not identity.
		if (item.equals(R.string.main_reload)) {
			browser.onRefreshClick();
		} else if (item.equals(R.string.weibobrowser_open_with_browser)) {
			browser.onOpenWithBrowserAction();
		} else if (item.equals(R.string.back)) {
			browser.goBackOrFinish();
		}
	}
}
