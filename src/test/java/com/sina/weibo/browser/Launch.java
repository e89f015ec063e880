/*
 * Runs the browser under Robolectric with the URL from the url system property, then prints the
 * loaded URL, the title-bar and toolbar state, whether the screen is finishing and the next
 * started activity. Links with an http, https or file scheme go into the URL extra; anything else
 * becomes the intent data, the same path a deep link takes.
 */
package com.sina.weibo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sina.weibo.view.CommonTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动入口：mvn -q test -Dtest=Launch -Durl='<link>'，像 Android 一样用 intent 打开浏览器并打印界面状态
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		// An absent property gives an empty string, which goes in as the data.
		String url = System.getProperty("url", "");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (url.matches("(?i)(https?|file):.*")) {
			intent.putExtra("com_sina_weibo_weibobrowser_url", url);
		} else {
			intent.setData(Uri.parse(url));
		}
		WeiboBrowser browser = Robolectric.buildActivity(WeiboBrowser.class, intent).setup().get();
		System.out.println("loaded url: " + shadowOf(browser.webView).getLastLoadedUrl());
		// Title and toolbar are printed only when a title bar exists.
		if (browser.getTitleBar() != null) {
			CommonTitleBar titleBar = browser.getTitleBar();
			System.out.println("title bar: " + (titleBar.isShown() ? "shown" : "hidden") + ", title: "
					+ ((TextView) titleBar.getChildAt(2)).getText());
			System.out.println("toolbar: " + (browser.getToolbar().isShown() ? "shown" : "hidden"));
		}
		System.out.println("finished: " + browser.isFinishing());
		// Shows hand-offs such as the external browser mode starting another app.
		Intent started = shadowOf(browser).getNextStartedActivity();
		System.out.println("started: " + (started == null ? "none" : started));
	}
}
