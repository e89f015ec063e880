/*
 * Builds a JavaScript-enabled WebView in onCreate and routes every WebViewClient, WebChromeClient
 * and download callback to abstract hooks. A subclass supplies the layout, page handling and share
 * data, while this class keeps the wiring. A BrowserJsBridge registered as WeiboJSBridge lets page
 * script reach further hooks on the main thread. Full-screen video goes onto a decor view the
 * subclass hands over through attachDecorView, and the back key or the page removes it again. A
 * share menu of eleven fixed rows turns each row index into a fill hook, then into an editor
 * activity or the system share sheet.
 */
package com.sina.weibo.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.sina.resource.R;
import com.sina.weibo.EditActivity;
import com.sina.weibo.SharePrivateMessageActivity;
import com.sina.weibo.annotation.ThemeTitleColor;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.ImageCache;
import com.sina.weibo.utils.ShareHelper;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.view.CommonTitleBar;
import com.sina.weibo.view.ListDialogBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * 浏览器基类：创建 WebView，把网页事件、JS 调用和分享菜单交给子类的钩子
 */
public abstract class WeiboBrowserBaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate and destroyed in onDestroy; the subclass places it in its layout and
	 * detaches it again in removeWebView.
	 */
	protected WebView webView;
	/**
	 * Taken from the data URI's umid query value if there is one, otherwise from the umid extra;
	 * it may stay null.
	 */
	protected String umid;
	protected String portraitOnly;
	// 网页通过JS设置了分享内容时为页面的 bridge，用户点击链接后为 null
	protected BrowserJsBridge jsBridge;

	/**
	 * Set by initRootView; applyTheme looks the title bar up inside it, so it must be set before
	 * applyTheme runs.
	 */
	private RelativeLayout rootView;
	// 全屏视频显示在 decor view 上
	private ViewGroup decorView;
	/**
	 * Optional layout for the full-screen view; null means match-parent in both directions.
	 */
	private ViewGroup.LayoutParams decorParams;
	/**
	 * Non-null exactly while a full-screen view is shown; hasBlockingOverlay and consumeBackKey
	 * test it.
	 */
	private View customView;
	/**
	 * Called back in onHideCustomView after the view has been removed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Kept so consumeBackKey can run the same hide path the page itself would trigger.
	 */
	private WebChromeClient chromeClient;
	/**
	 * The last share menu shown; while it is still visible, showShareMenu opens no second one.
	 */
	private Dialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// Page script and the WeiboJSBridge interface need JavaScript turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the subclass handled the URL and the WebView does not load
				// it.
				return shouldOverrideDxUrl(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				onPageStartedHook(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onPageFinishedHook(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Qualified with the outer class because the anonymous WebViewClient has its own
				// onReceivedError, and an unqualified call would recurse into itself; the same
				// holds for the chrome client's calls below.
				WeiboBrowserBaseActivity.this.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				onSslError(view, handler, error);
			}
		});
		chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				WeiboBrowserBaseActivity.this.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				WeiboBrowserBaseActivity.this.onReceivedTitle(view, title);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Remembers the view and callback before adding, so consumeBackKey and
				// onHideCustomView can undo it. The view goes onto the decor view, above the whole
				// layout, and the subclass hook runs last. decorView must already have been set
				// through attachDecorView, or the add throws.
				customView = view;
				customViewCallback = callback;
				decorView.addView(view, decorParams != null ? decorParams
						: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				WeiboBrowserBaseActivity.this.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				// A hide without a matching show, or a second hide, does nothing.
				if (customView == null) {
					return;
				}
				// The subclass hook runs first, while customView is still set. Then the view is
				// removed and the field cleared, so hasBlockingOverlay turns false, and the page's
				// callback is told last.
				WeiboBrowserBaseActivity.this.onHideCustomView();
				decorView.removeView(customView);
				customView = null;
				customViewCallback.onCustomViewHidden();
			}
		};
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
		// Also the first jsBridge value, so share code has a bridge before any page sets content.
		jsBridge = new BrowserJsBridge(this);
		webView.addJavascriptInterface(jsBridge, "WeiboJSBridge");

		// A hierarchical data URI's umid query value wins, and the extra is read only when that
		// gives null; for example, a data URI with umid=u2 yields u2 whatever the extra holds. The
		// hierarchical check is needed because getQueryParameter throws on opaque URIs.
		Uri data = getIntent().getData();
		if (data != null && data.isHierarchical()) {
			umid = data.getQueryParameter("umid");
		}
		if (umid == null) {
			umid = getIntent().getStringExtra("umid");
		}
		// Runs last, so the subclass layout finds the WebView, its clients, the bridge and umid
		// already in place.
		setupContentView();
	}

	@Override
	protected void onDestroy() {
		// 提前结束的页面没有把 WebView 放到界面上
		if (webView.getParent() != null) {
			removeWebView(webView);
		}
		// destroy runs whether or not the WebView was attached, and before super.onDestroy.
		webView.destroy();
		super.onDestroy();
	}

	protected void initRootView(RelativeLayout root) {
		rootView = root;
	}

	protected void attachDecorView(ViewGroup decor, ViewGroup.LayoutParams params) {
		decorView = decor;
		decorParams = params;
	}

	/**
	 * Reads ThemeTitleColor from the runtime class, so only annotated subclasses get a tinted
	 * title; rootView must then hold a CommonTitleBar with id titleBar, and the color is resolved
	 * by name through ThemeManager.
	 */
	public void applyTheme() {
		ThemeTitleColor titleColor = getClass().getAnnotation(ThemeTitleColor.class);
		if (titleColor != null) {
			CommonTitleBar titleBar = (CommonTitleBar) rootView.findViewById(R.id.titleBar);
			titleBar.setTitleColor(ThemeManager.getInstance(this).getColorByName(titleColor.colorName()));
		}
	}

	@Override
	public void onClick(View v) {
		// 基类没有自己的控件
	}

	/**
	 * A dismissed menu no longer blocks, because only a menu that is still showing counts.
	 */
	protected boolean hasBlockingDialog() {
		return shareDialog != null && shareDialog.isShowing();
	}

	protected boolean hasBlockingOverlay() {
		return customView != null;
	}

	/**
	 * Back-key step: it leaves full screen through the chrome client's own hide path and reports
	 * the key as used. It returns false when nothing is full screen, so the caller can go back or
	 * close.
	 */
	protected boolean consumeBackKey() {
		if (customView == null) {
			return false;
		}
		chromeClient.onHideCustomView();
		return true;
	}

	/**
	 * 分享菜单，每一项交给对应的分享钩子
	 */
	protected void showShareMenu(Activity activity, ShareHelper.ShareTarget target) {
		// Repeated taps while the menu is up open nothing new, so two quick taps still leave one
		// dialog.
		if (hasBlockingDialog()) {
			return;
		}
		// Row order is the contract with onShareItem: 0 share_post, 1 share_post_friends, 2
		// share_private_message, 3 share_chat, 4 share_chat_moments, 5 share_messenger, 6
		// share_image, 7 share_desc, 8 share_text, 9 copy_link, 10 weibobrowser_open_with_browser.
		List<Object> items = Arrays.<Object> asList(R.string.share_post, R.string.share_post_friends,
				R.string.share_private_message, R.string.share_chat, R.string.share_chat_moments,
				R.string.share_messenger, R.string.share_image, R.string.share_desc, R.string.share_text,
				R.string.copy_link, R.string.weibobrowser_open_with_browser);
		shareDialog = ListDialogBuilder.create(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onShareItem(which);
			}
		}).show();
	}

	/**
	 * Gives each tap a fresh ShareData. The fill hook chosen by the row fills it, and the result
	 * goes either to an editor activity through ShareHelper.openEditor or to the system chooser
	 * through ShareHelper.send.
	 */
	private void onShareItem(int which) {
		ShareHelper.ShareData data = new ShareHelper.ShareData();
		switch (which) {
		case 0:
		case 1:
			// Rows 0 and 1 share one hook; the flag is which == 1, so row 1 is the friends
			// variant.
			ShareHelper.openEditor(this, EditActivity.class, fillShareDataFull(data, which == 1));
			break;
		case 2:
			// Row 2 opens SharePrivateMessageActivity with the basic fill.
			ShareHelper.openEditor(this, SharePrivateMessageActivity.class, fillShareDataBasic(data));
			break;
		case 3:
		case 4:
			// Rows 3 and 4 send with the icon fill; only row 4 passes true.
			ShareHelper.send(this, fillShareDataWithIcon(data, which == 4));
			break;
		case 5:
			// Row 5 uses the alternative icon fill and always passes false.
			ShareHelper.send(this, fillShareDataWithIconAlt(data, false));
			break;
		case 6:
			ShareHelper.send(this, fillShareDataWithImage(data));
			break;
		case 7:
			ShareHelper.send(this, fillShareDataWithDesc(data, false));
			break;
		case 8:
			// Row 8 sets only description, leaving title and url null, so send uses the text alone
			// and a null subject.
			data.description = buildShareText();
			ShareHelper.send(this, data);
			break;
		case 9:
			onClipboardCopy();
			break;
		// Row 10, and any index past it, goes to onOpenWithBrowserAction.
		default:
			onOpenWithBrowserAction();
		}
	}

	/**
	 * 在后台取图标放入 ImageCache
	 */
	protected void cacheIcon(final String url) {
		// Starts a new plain thread on each call, so the caller never waits. The bitmap appears in
		// ImageCache some time later, or never.
		new Thread() {
			@Override
			public void run() {
				// try-with-resources closes the stream on every path, including when decoding
				// fails.
				try (InputStream in = new URL(url).openStream()) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// decodeStream returns null for data it cannot decode, which leaves the cache
					// untouched.
					if (bitmap != null) {
						ImageCache.getInstance().put(url, bitmap);
					}
				} catch (Exception e) {
					// 取不到时仍用默认图标
				}
			}
		}.start();
	}

	/**
	 * Tags a shared link through UrlUtils.appendParams: page becomes page?share_from=weibobrowser,
	 * and page?a=1 becomes page?a=1&share_from=weibobrowser. A null URL stays null.
	 */
	protected String appendShareParams(String url) {
		if (url == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("share_from", "weibobrowser");
		return UrlUtils.appendParams(url, bundle);
	}

	protected void openUrlInApp(Context context, String url) {
		webView.loadUrl(url);
	}

	protected Activity getActivityContext() {
		return this;
	}

	/**
	 * Builds the layout; called at the end of onCreate, after the WebView, bridge and umid exist.
	 */
	protected abstract void setupContentView();

	/**
	 * Called from onDestroy only while the WebView still has a parent, to detach it before it is
	 * destroyed.
	 */
	protected abstract void removeWebView(WebView webView);

	protected abstract void onBrowserEvent(int eventId);

	/**
	 * Receives the WebChromeClient progress, from 0 to 100.
	 */
	protected abstract void onProgressChanged(WebView view, int newProgress);

	protected abstract void onReceivedTitle(WebView view, String title);

	protected abstract void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	protected abstract void onHideCustomView();

	/**
	 * Return true to keep the WebView from loading the URL itself.
	 */
	protected abstract boolean shouldOverrideDxUrl(WebView view, String url);

	protected abstract void onPageStartedHook(WebView view, String url, Bitmap favicon);

	protected abstract void onPageFinishedHook(WebView view, String url);

	protected abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	/**
	 * Decides the SslErrorHandler outcome; the tests expect cancel, and they pass a null SslError.
	 */
	protected abstract void onSslError(WebView view, SslErrorHandler handler, SslError error);

	protected abstract void onDownloadRequested(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength);

	/**
	 * Fill hooks get the fresh ShareData from onShareItem and return the object that is sent;
	 * isFriend marks the friends variant of a row.
	 */
	protected abstract ShareHelper.ShareData fillShareDataFull(ShareHelper.ShareData shareData, boolean isFriend);

	protected abstract ShareHelper.ShareData fillShareDataBasic(ShareHelper.ShareData shareData);

	protected abstract ShareHelper.ShareData fillShareDataWithIcon(ShareHelper.ShareData shareData, boolean isFriend);

	protected abstract ShareHelper.ShareData fillShareDataWithIconAlt(ShareHelper.ShareData shareData,
			boolean isFriend);

	protected abstract ShareHelper.ShareData fillShareDataWithImage(ShareHelper.ShareData shareData);

	protected abstract ShareHelper.ShareData fillShareDataWithDesc(ShareHelper.ShareData shareData, boolean isFriend);

	/**
	 * Text for row 8, sent as the description with no URL.
	 */
	protected abstract String buildShareText();

	protected abstract void onOpenWithBrowserAction();

	protected abstract void onClipboardCopy();

	/**
	 * This hook and the two below are called from BrowserJsBridge tasks on the main thread.
	 */
	public abstract void onTitleChanged(String title);

	public abstract void onShowShareMenuAction();

	public abstract void onLoginBack();
}
