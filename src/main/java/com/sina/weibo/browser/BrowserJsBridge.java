/*
 * Page script reaches the activity through these methods. JavascriptInterface calls arrive on a
 * WebView background thread, so each one is reposted with runOnUiThread. That way the activity
 * hooks and the shareContent field are only touched on the main thread, and each call takes effect
 * only after the main looper runs the posted task.
 */
package com.sina.weibo.browser;

import android.webkit.JavascriptInterface;

import com.sina.weibo.models.ShareContent;

/**
 * 网页通过 JS 调用浏览器的接口，每个调用在主线程执行
 */
public class BrowserJsBridge {

	private final WeiboBrowserBaseActivity browser;
	/**
	 * Null until a page calls setShareContent; it is written only inside a main-thread task.
	 */
	private ShareContent shareContent;

	public BrowserJsBridge(WeiboBrowserBaseActivity browser) {
		this.browser = browser;
	}

	public ShareContent getShareContent() {
		return shareContent;
	}

	@JavascriptInterface
	public void setTitle(final String title) {
		browser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				browser.onTitleChanged(title);
			}
		});
	}

	@JavascriptInterface
	public void setShareContent(final String title, final String description, final String icon) {
		browser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareContent = new ShareContent(title, description, icon);
				// Makes this bridge the activity's current one again, so share code reading
				// browser.jsBridge sees the new content even after a followed link had cleared it.
				browser.jsBridge = BrowserJsBridge.this;
			}
		});
	}

	@JavascriptInterface
	public void showShareMenu() {
		browser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				browser.onShowShareMenuAction();
			}
		});
	}

	@JavascriptInterface
	public void loginBack() {
		browser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				browser.onLoginBack();
			}
		});
	}

	@JavascriptInterface
	public void browserEvent(final int eventId) {
		browser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				browser.onBrowserEvent(eventId);
			}
		});
	}
}
