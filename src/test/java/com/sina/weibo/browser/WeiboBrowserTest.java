/*
 * Robolectric tests drive WeiboBrowser through real intents and shadow objects. WebView clients
 * are taken from the shadow and called by hand to simulate page events, history is pushed
 * directly, and dialogs are clicked by row index. Each test opens a fresh activity through open(),
 * which keeps the ActivityController so the test can later run onDestroy. The signed-in user lives
 * in a static field, so it is cleared after every test. Broadcasts, toasts and started activities
 * are read back from the shadow application.
 */
package com.sina.weibo.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.resource.R;
import com.sina.weibo.EditActivity;
import com.sina.weibo.SharePrivateMessageActivity;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.models.Follow;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.PrivateGroupInfo;
import com.sina.weibo.models.UserInfo;
import com.sina.weibo.utils.Constants;
import com.sina.weibo.utils.ShareHelper;
import com.sina.weibo.view.TabView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboBrowserTest {

	/**
	 * Base page. History entries are made by appending /2 and /3, and expected query parameters
	 * begin with '?'.
	 */
	private static final String PAGE = "https://example.com/a";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each open(); tests that check teardown call destroy on it.
	 */
	private ActivityController<WeiboBrowser> controller;

	@After
	public void signOut() {
		// StaticInfo outlives a single test, so a signed-in user would leak into later tests.
		StaticInfo.setUser(null);
	}

	private WeiboBrowser open(Intent intent) {
		controller = Robolectric.buildActivity(WeiboBrowser.class, intent);
		// setup() runs create, start, resume and visible, so the layout and the first load are
		// done on return.
		return controller.setup().get();
	}

	private WeiboBrowser open(String url) {
		return open(page(url));
	}

	private static Intent page(String url) {
		// Puts the URL in the same extra that Launch uses for web links.
		return new Intent().putExtra("com_sina_weibo_weibobrowser_url", url);
	}

	private static Intent link(String query) {
		// Builds a deep link whose query values, such as url, title and umid, are the browser
		// options.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("sinaweibo://browser?" + query));
	}

	private static void idle() {
		// Runs posted main-thread work, which is needed after JS bridge calls and after
		// broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebViewClient client(WeiboBrowser b) {
		return shadowOf(b.webView).getWebViewClient();
	}

	private static WebChromeClient chrome(WeiboBrowser b) {
		return shadowOf(b.webView).getWebChromeClient();
	}

	/** 网页加载完成：开始、进度 100、结束 */
	private static void loadPage(WeiboBrowser b, String url) {
		client(b).onPageStarted(b.webView, url, null);
		chrome(b).onProgressChanged(b.webView, 100);
		client(b).onPageFinished(b.webView, url);
	}

	private static String title(WeiboBrowser b) {
		// Index 2 is CommonTitleBar's title TextView.
		return ((TextView) b.getTitleBar().getChildAt(2)).getText().toString();
	}

	private static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	private static int icon(WeiboBrowser b, int id) {
		// Index 1 is the top drawable, where TabView in mode 2 puts its icon; the shadow reports
		// which resource it was created from.
		return shadowOf(((TabView) view(b, id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private Intent nextStarted() {
		// Pops the oldest started activity not yet read, so each call consumes one.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		// A chooser intent carries the real one in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void clickItem(int index) {
		// Clicks a row of the latest alert dialog, then idles so the click's posted work is done.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private static void signIn() {
		UserInfo user = new UserInfo();
		// uid 42 is the value uploadSuccessOpensProfileAndCloses expects as the shared uid.
		user.uid = "42";
		StaticInfo.setUser(user);
	}

	// 打开网页

	@Test
	public void opensAppPageWithCommonParams() {
		Bundle params = new Bundle();
		params.putString("from", "feed");
		// sina_url_params and umid both become query values of the loaded URL when disable_sinaurl
		// is "0", and the toolbar shows in the default mode.
		WeiboBrowser b = open(page(PAGE)
				.putExtra("umid", "u1").putExtra("sina_url_params", params).putExtra("disable_sinaurl", "0"));
		Uri loaded = Uri.parse(shadowOf(b.webView).getLastLoadedUrl());
		assertEquals("feed", loaded.getQueryParameter("from"));
		assertEquals("u1", loaded.getQueryParameter("umid"));
		assertEquals(View.VISIBLE, b.getToolbar().getVisibility());
	}

	@Test
	public void topNavLoadsUrlAsGivenWithoutToolbar() {
		// topnav mode, picked by the sinainternalbrowser query value, loads the URL exactly as
		// given even with a umid extra, and hides the toolbar.
		String url = PAGE + "?sinainternalbrowser=topnav";
		WeiboBrowser b = open(page(url).putExtra("umid", "u1"));
		assertEquals(url, shadowOf(b.webView).getLastLoadedUrl());
		assertEquals(View.GONE, b.getToolbar().getVisibility());
	}

	@Test
	public void emptyUrlClosesScreen() {
		// With no URL the screen finishes during setup; destroy then checks that onDestroy copes
		// with a WebView that was never attached.
		WeiboBrowser b = open(new Intent());
		assertTrue(b.isFinishing());
		controller.destroy();
	}

	@Test
	public void opensLinkWithItsOptions() {
		// The url option is decoded and umid=u2 appended. Title News is shown, show_bar=0 hides
		// the title bar, showmenu=0 makes child 3, the right button, INVISIBLE, and
		// portrait_only=1 locks portrait.
		WeiboBrowser b = open(link("url=" + Uri.encode(PAGE) + "&title=News&show_bar=0&showmenu=0&portrait_only=1&umid=u2"));
		assertEquals(PAGE + "?umid=u2", shadowOf(b.webView).getLastLoadedUrl());
		assertEquals("News", title(b));
		assertEquals(View.GONE, b.getTitleBar().getVisibility());
		assertEquals(View.INVISIBLE, b.getTitleBar().getChildAt(3).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, b.getRequestedOrientation());
	}

	@Test
	public void opensMapLink() {
		// Longitude and latitude turn the link into a map URL: they are joined as xy=116.3,39.9,
		// and offset=5 is carried over.
		WeiboBrowser b = open(link("longitude=116.3&latitude=39.9&offset=5"));
		Uri loaded = Uri.parse(shadowOf(b.webView).getLastLoadedUrl());
		assertEquals("maps.example", loaded.getHost());
		assertEquals("116.3,39.9", loaded.getQueryParameter("xy"));
		assertEquals("5", loaded.getQueryParameter("offset"));
	}

	@Test
	public void externalModeStartsSystemBrowser() {
		// External mode hands the URL, still carrying its sinainternalbrowser value, to an
		// ACTION_VIEW intent instead of loading it.
		open(link("sinainternalbrowser=external&url=" + Uri.encode(PAGE)));
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(PAGE + "?sinainternalbrowser=external", started.getDataString());
	}

	// 加载反馈

	@Test
	public void loadingShowsProgressThenPageTitle() {
		WeiboBrowser b = open(PAGE);
		// At progress 40 the bar shows, the title reads the loadinfo string and the refresh button
		// shows the stop icon. After 100 and a received title, the bar hides and the refresh icon
		// returns.
		client(b).onPageStarted(b.webView, PAGE, null);
		chrome(b).onProgressChanged(b.webView, 40);
		assertEquals(View.VISIBLE, view(b, R.id.loading_bar).getVisibility());
		assertEquals(app.getString(R.string.loadinfo), title(b));
		assertEquals(R.drawable.weibobrowser_stop, icon(b, R.id.tv_refresh));
		chrome(b).onProgressChanged(b.webView, 100);
		chrome(b).onReceivedTitle(b.webView, "Page");
		assertEquals(View.GONE, view(b, R.id.loading_bar).getVisibility());
		// The expected title is read from the WebView itself, not from the callback's argument.
		assertEquals(b.webView.getTitle(), title(b));
		assertEquals(R.drawable.toolbar_refresh_icon, icon(b, R.id.tv_refresh));
		// A title set by page script replaces it once idle runs the posted main-thread task.
		b.jsBridge.setTitle("From page");
		idle();
		assertEquals("From page", title(b));
	}

	@Test
	public void givenTitleStaysOnLaterPages() {
		// A title passed in the intent survives a second page and that page's received title.
		WeiboBrowser b = open(page(PAGE).putExtra("title", "Mine"));
		shadowOf(b.webView).pushEntryToHistory(PAGE);
		shadowOf(b.webView).pushEntryToHistory(PAGE + "/2");
		loadPage(b, PAGE + "/2");
		chrome(b).onReceivedTitle(b.webView, "Page");
		assertEquals("Mine", title(b));
	}

	@Test
	public void loadErrorShowsErrorViewUntilRetrySucceeds() {
		WeiboBrowser b = open(PAGE);
		// A failure for a non-web URL leaves the error view hidden; a failure for the page itself
		// shows it and hides the WebView container.
		client(b).onReceivedError(b.webView, -2, "offline", "sinaweibo://x");
		loadPage(b, PAGE);
		assertEquals(View.GONE, view(b, R.id.ly_received_error).getVisibility());
		client(b).onReceivedError(b.webView, -2, "offline", PAGE);
		loadPage(b, PAGE);
		assertEquals(View.VISIBLE, view(b, R.id.ly_received_error).getVisibility());
		assertEquals(View.GONE, view(b, R.id.webview_container).getVisibility());
		// Retry clears loadError and reloads once, and the next successful load brings the WebView
		// back.
		view(b, R.id.btRetry).performClick();
		assertEquals(1, shadowOf(b.webView).getReloadInvocations());
		loadPage(b, PAGE);
		assertEquals(View.GONE, view(b, R.id.ly_received_error).getVisibility());
		assertEquals(View.VISIBLE, view(b, R.id.webview_container).getVisibility());
	}

	@Test
	public void downloadGoesToDownloadManagerAndSslErrorCancels() {
		WeiboBrowser b = open(PAGE);
		// A download goes to DownloadManager as request 0, with the download URL as its URI.
		shadowOf(b.webView).getDownloadListener().onDownloadStart(PAGE + ".zip", "ua", "", "application/zip", 1);
		ShadowDownloadManager manager = shadowOf((android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(PAGE + ".zip", shadowOf(manager.getRequest(0)).getUri().toString());
		boolean[] cancelled = new boolean[1];
		// The error argument is null, so the cancel decision must not read it.
		client(b).onReceivedSslError(b.webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void customViewShowsFullScreenUntilPageHidesIt() {
		WeiboBrowser b = open(PAGE);
		View video = new View(b);
		boolean[] hidden = new boolean[1];
		// Showing a video attaches it to the decor view, hides the title bar and browser layout,
		// and sets the window full screen. Hiding it reverses all of that and calls the page's
		// callback.
		chrome(b).onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(b.getWindow().getDecorView(), video.getParent());
		assertEquals(View.GONE, b.getTitleBar().getVisibility());
		assertEquals(View.GONE, view(b, R.id.ly_weibo_browser).getVisibility());
		assertTrue((b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		chrome(b).onHideCustomView();
		assertNull(video.getParent());
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, view(b, R.id.ly_weibo_browser).getVisibility());
		assertEquals(0, b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	// 工具条、标题栏和按键

	@Test
	public void toolbarBackAndForwardFollowHistory() {
		WeiboBrowser b = open(PAGE);
		loadPage(b, PAGE);
		// With a single entry, back is disabled and shows the disabled icon; after two entries are
		// pushed and loaded, it is enabled.
		assertFalse(view(b, R.id.tv_goback).isEnabled());
		assertEquals(R.drawable.weibobrowser_goback_disabled, icon(b, R.id.tv_goback));
		shadowOf(b.webView).pushEntryToHistory(PAGE);
		shadowOf(b.webView).pushEntryToHistory(PAGE + "/2");
		loadPage(b, PAGE + "/2");
		assertTrue(view(b, R.id.tv_goback).isEnabled());
		// Going back to the first entry disables back again and lights the forward icon.
		view(b, R.id.tv_goback).performClick();
		assertEquals(PAGE, b.webView.getUrl());
		assertFalse(view(b, R.id.tv_goback).isEnabled());
		assertEquals(R.drawable.weibobrowser_goforward, icon(b, R.id.tv_goforward));
		view(b, R.id.tv_goforward).performClick();
		assertEquals(PAGE + "/2", b.webView.getUrl());
	}

	@Test
	public void refreshReloadsAndStopsLoading() {
		WeiboBrowser b = open(page(PAGE).putExtra("umid", "u1"));
		// After about:blank, refresh loads the original URL with its umid instead of calling
		// reload.
		b.webView.loadUrl("about:blank");
		view(b, R.id.tv_refresh).performClick();
		assertEquals(PAGE + "?umid=u1", shadowOf(b.webView).getLastLoadedUrl());
		loadPage(b, PAGE);
		// Once a page has finished, refresh calls reload. While loading at progress 30, the same
		// button stops instead, so the reload count stays 1 and the refresh icon returns.
		view(b, R.id.tv_refresh).performClick();
		assertEquals(1, shadowOf(b.webView).getReloadInvocations());
		client(b).onPageStarted(b.webView, PAGE, null);
		chrome(b).onProgressChanged(b.webView, 30);
		view(b, R.id.tv_refresh).performClick();
		assertEquals(R.drawable.toolbar_refresh_icon, icon(b, R.id.tv_refresh));
		assertEquals(1, shadowOf(b.webView).getReloadInvocations());
		// With the page scrolled 100 pixels down, canPullDown must be false.
		b.webView.scrollTo(0, 100);
		assertFalse(b.canPullDown(null));
	}

	@Test
	public void toolbarForwardOpensEditor() {
		WeiboBrowser b = open(page(PAGE).putExtra("title", "T"));
		// The toolbar forward button opens EditActivity in SHARE mode with the title, the bare
		// page URL without share_from, and the from_page that IntentHelper adds.
		view(b, R.id.tv_forward).performClick();
		Intent edit = nextStarted();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(EditActivity.LaunchMode.SHARE, edit.getSerializableExtra("com.sina.weibo.intent.extra.LAUCH_MODE"));
		assertEquals("T", edit.getStringExtra("com.sina.weibo.intent.extra.URL_TITLE"));
		assertEquals(PAGE, edit.getStringExtra("com.sina.weibo.intent.extra.URL_TEXT"));
		assertEquals("WeiboBrowser", edit.getStringExtra("from_page"));
	}

	@Test
	public void topNavTitleBarBackShowsCloseWhichEndsScreen() {
		WeiboBrowser b = open(PAGE + "?sinainternalbrowser=topnav");
		shadowOf(b.webView).pushEntryToHistory(PAGE);
		shadowOf(b.webView).pushEntryToHistory(PAGE + "/2");
		// In topnav mode, back with history goes back one page, and the following load shows the
		// close button; close then finishes with result 0, RESULT_CANCELED.
		b.getTitleBar().getChildAt(0).performClick();
		assertEquals(PAGE, b.webView.getUrl());
		loadPage(b, PAGE);
		assertTrue(b.getTitleBar().isCloseButtonShown());
		b.getTitleBar().getChildAt(1).performClick();
		assertTrue(b.isFinishing());
		assertEquals(0, shadowOf(b).getResultCode());
		// In the default mode with no history, back finishes at once.
		b = open(PAGE);
		b.getTitleBar().getChildAt(0).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void topNavMenuKeyShowsOptions() {
		WeiboBrowser b = open(PAGE + "?sinainternalbrowser=topnav");
		loadPage(b, PAGE);
		// The menu key opens the four-row options dialog. Row 0 reloads, row 1 opens the page
		// through a browser chooser, row 3 leaves the screen open, and row 2 finishes it.
		press(b, KeyEvent.KEYCODE_MENU);
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		clickItem(0);
		assertEquals(1, shadowOf(b.webView).getReloadInvocations());
		press(b, KeyEvent.KEYCODE_MENU);
		clickItem(1);
		assertEquals(PAGE + "?sinainternalbrowser=topnav", chosen(nextStarted()).getDataString());
		press(b, KeyEvent.KEYCODE_MENU);
		clickItem(3);
		assertFalse(b.isFinishing());
		press(b, KeyEvent.KEYCODE_MENU);
		clickItem(2);
		assertTrue(b.isFinishing());
	}

	@Test
	public void backKeyLeavesFullScreenThenGoesBackThenCloses() {
		WeiboBrowser b = open(PAGE);
		shadowOf(b.webView).pushEntryToHistory(PAGE);
		shadowOf(b.webView).pushEntryToHistory(PAGE + "/2");
		View video = new View(b);
		chrome(b).onShowCustomView(video, () -> { });
		// First press leaves full screen without touching history, the second goes back a page,
		// and the third, with no history left, finishes.
		press(b, KeyEvent.KEYCODE_BACK);
		assertNull(video.getParent());
		assertEquals(PAGE + "/2", b.webView.getUrl());
		press(b, KeyEvent.KEYCODE_BACK);
		assertEquals(PAGE, b.webView.getUrl());
		press(b, KeyEvent.KEYCODE_BACK);
		assertTrue(b.isFinishing());
	}

	private static void press(Activity a, int key) {
		// Both down and up are sent, as a real key press would; handlers may act on either.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	// 分享

	@Test
	public void moreButtonShowsOneShareMenu() {
		WeiboBrowser b = open(PAGE);
		// Two taps leave one dialog, because showShareMenu skips while its menu is showing; the
		// menu has the eleven rows.
		view(b, R.id.tv_more).performClick();
		view(b, R.id.tv_more).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void shareMenuPostsAndSendsPrivateMessage() {
		WeiboBrowser b = open(page(PAGE).putExtra("title", "T"));
		String shared = PAGE + "?share_from=weibobrowser";
		// Rows 0 and 1 post through EditActivity and row 2 through SharePrivateMessageActivity,
		// all carrying the share_from link. Only row 1, the isFriend variant, expects VISIBLE_TYPE
		// 6; the others expect 0.
		int[] items = { 0, 1, 2 };
		for (int item : items) {
			view(b, R.id.tv_more).performClick();
			clickItem(item);
			Intent edit = nextStarted();
			assertEquals((item == 2 ? SharePrivateMessageActivity.class : EditActivity.class).getName(),
					edit.getComponent().getClassName());
			assertEquals("T", edit.getStringExtra("com.sina.weibo.intent.extra.URL_TITLE"));
			assertEquals(shared, edit.getStringExtra("com.sina.weibo.intent.extra.URL_TEXT"));
			assertEquals(item == 1 ? 6 : 0, edit.getIntExtra("com.sina.weibo.intent.extra.VISIBLE_TYPE", 0));
		}
	}

	@Test
	public void otherAppsGetTitleTextAndChatIcon() {
		WeiboBrowser b = open(page(PAGE).putExtra("title", "T"));
		// Rows 3 to 8 go through the chooser with the share_from link in the text. Row 8 alone has
		// no subject, and only rows 3 to 5 carry a bitmap.
		for (int item = 3; item <= 8; item++) {
			view(b, R.id.tv_more).performClick();
			clickItem(item);
			Intent send = chosen(nextStarted());
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE + "?share_from=weibobrowser"));
			assertEquals(item == 8 ? null : "T", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(item <= 5, send.hasExtra("bitmap"));
		}
		// The description fill keeps isFriend false when it is asked for false.
		assertFalse(b.fillShareDataWithDesc(new ShareHelper.ShareData(), false).isFriend);
	}

	@Test
	public void copyLinkAndOpenInBrowser() {
		WeiboBrowser b = open(PAGE);
		view(b, R.id.tv_more).performClick();
		// Row 9 copies the bare page URL and shows the copy toast; row 10 opens the same URL
		// through a chooser.
		clickItem(9);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
		view(b, R.id.tv_more).performClick();
		clickItem(10);
		assertEquals(PAGE, chosen(nextStarted()).getDataString());
	}

	@Test
	public void pageShareContentUsedUntilLinkFollowed() throws Exception {
		WeiboBrowser b = open(PAGE);
		// A local file URI lets cacheIcon's background fetch work without a network.
		String iconUrl = new java.io.File("src/main/res/drawable/weibobrowser_stop.png").toURI().toString();
		BrowserJsBridge bridge = (BrowserJsBridge) shadowOf(b.webView).getJavascriptInterface("WeiboJSBridge");
		// A link is followed first; the later setShareContent reattaches the bridge, so its
		// content is still used.
		client(b).shouldOverrideUrlLoading(b.webView, PAGE + "/2");
		bridge.setShareContent("Shared", "About", iconUrl);
		bridge.showShareMenu();
		idle();
		clickItem(3);
		Intent send = chosen(nextStarted());
		assertEquals("Shared", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("About "));
		// The bitmap sent right away, before the icon fetch has finished, is compared by one pixel
		// against a fixed value.
		assertEquals(0xFF1E6FD9, ((android.graphics.Bitmap) send.getParcelableExtra("bitmap")).getPixel(0, 0));
		// Polls up to 100 times at 20 ms, about two seconds in all, for cacheIcon's thread to
		// store the icon.
		for (int i = 0; i < 100 && com.sina.weibo.utils.ImageCache.getInstance().getBitmap(iconUrl) == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(0xFFD13434, b.getShareBitmap().getPixel(0, 0));
		// Following another link drops the page's content, so the subject falls back to the page
		// URL.
		client(b).shouldOverrideUrlLoading(b.webView, PAGE + "/3");
		view(b, R.id.tv_more).performClick();
		clickItem(3);
		assertEquals(PAGE, chosen(nextStarted()).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void chosenRecipientGetsPrivateMessage() {
		WeiboBrowser b = open(PAGE);
		Follow follow = new Follow();
		follow.uid = "7";
		// A result for request 1003 carrying a chosen follower opens a private message addressed
		// to uid 7 as a JsonUserInfo.
		b.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("KEY_SEARCH_FAN_RESULT", follow));
		Intent message = nextStarted();
		assertEquals(SharePrivateMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("7", ((JsonUserInfo) message.getSerializableExtra("com.sina.weibo.intent.extra.MESSAGE_USER_INFO")).uid);
		// A chosen group is passed on unchanged as the PrivateGroupInfo extra.
		PrivateGroupInfo group = new PrivateGroupInfo();
		group.id = "g";
		b.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("KEY_SEARCH_MESSAGE_GROUP_RESULT", group));
		assertEquals("g", ((PrivateGroupInfo) nextStarted().getSerializableExtra("com.sina.weibo.intent.extra.MESSAGE_GROUP_INFO")).id);
	}

	@Test
	public void editorShowsTitleAndLink() {
		// SharePrivateMessageActivity inherits EditActivity's layout: the title, a newline, then
		// the URL.
		EditActivity edit = Robolectric.buildActivity(SharePrivateMessageActivity.class, new Intent()
				.putExtra("com.sina.weibo.intent.extra.URL_TITLE", "T").putExtra("com.sina.weibo.intent.extra.URL_TEXT", PAGE))
				.setup().get();
		// setContentView makes the EditText the only child of android.R.id.content.
		EditText text = (EditText) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("T\n" + PAGE, text.getText().toString());
	}

	// 上传结果、广告消息和访客

	@Test
	public void uploadSuccessOpensProfileAndCloses() {
		// Signed in as uid 42 and opened from PayCommonForwardActivity, a successful upload
		// broadcast with a cover pid opens the profile screen with that uid and pid, dismisses the
		// uploading dialog and finishes.
		signIn();
		WeiboBrowser b = open(page(PAGE)
				.putExtra("from_page", "PayCommonForwardActivity"));
		b.showUploadingDialog();
		app.sendBroadcast(new Intent(Constants.ACTION_UPLOAD_RESULT).putExtra("upload_result", true)
				.putExtra("extra_cover_pid", "p1"));
		// idle delivers the broadcast to UploadResultReceiver.
		idle();
		Intent profile = nextStarted();
		assertEquals("com.sina.weibo.page.MyInfoActivity2", profile.getComponent().getClassName());
		assertEquals("42", profile.getStringExtra("extra_cover_shared_uid"));
		assertEquals("p1", profile.getStringExtra("extra_cover_pid"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(b.isFinishing());
	}

	@Test
	public void uploadFailureToastsAndReceiverGoesWithScreen() {
		WeiboBrowser b = open(PAGE);
		// A failed upload shows extra_message in a toast, starts nothing and finishes the screen.
		app.sendBroadcast(new Intent(Constants.ACTION_UPLOAD_RESULT).putExtra("extra_message", "Too big"));
		idle();
		assertEquals("Too big", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertTrue(b.isFinishing());
		controller.destroy();
		// After destroy no receiver is left for the upload action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Constants.ACTION_UPLOAD_RESULT)).isEmpty());
	}

	@Test
	public void adMessageBroadcastsCallbackAndDismiss() {
		// With type 1 and a dxmsg URL, opening sends a callback broadcast carrying the URL, and
		// destroy sends a dismiss broadcast.
		open(page("dxmsg://ad/1")
				.putExtra("com_sina_weibo_weibobrowser_type", 1));
		Intent callback = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.sina.weibo.dxad.action.CALL_BACK", callback.getAction());
		assertEquals("dxmsg://ad/1", callback.getStringExtra("url"));
		controller.destroy();
		assertEquals("com.sina.weibo.dxad.action.DISMISS", shadowOf(app).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void menuActionAsksVisitorToSignIn() {
		WeiboBrowser b = open(PAGE);
		// A visitor tapping the right title-bar button gets the sign-in prompt; once signed in,
		// the same tap gives the eleven-row share menu.
		b.getTitleBar().getChildAt(3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.visitor_dialog_commontitle), shadowOf(dialog).getTitle());
		dialog.dismiss();
		signIn();
		b.getTitleBar().getChildAt(3).performClick();
		assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// In topnav mode the same button gives the four-row options dialog instead.
		b = open(PAGE + "?sinainternalbrowser=topnav");
		b.getTitleBar().getChildAt(3).performClick();
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void pageLoginBackClosesScreen() {
		WeiboBrowser b = open(PAGE);
		// loginBack from page script finishes the screen once the posted task runs.
		b.jsBridge.loginBack();
		idle();
		assertTrue(b.isFinishing());
	}
}
