/*
 * Hosts an in-app web page. It takes the target address and display options from the query
 * parameters of a hierarchical launch URI, or from intent extras, and then either opens the
 * address in an outside browser or loads it into the web view owned by the base activity. Hook
 * methods called by the base class update shared flags (loading, stopped, loadError, backPressed,
 * pageProgressDone), and those flags drive the title, the progress bar, the toolbar buttons and
 * the error layout. browserMode chooses the UI: 0 for default, 1 for "topnav", 2 for "external".
 * Share, forward, copy and open-in-browser actions first resolve the live page address and title,
 * preferring content from jsBridge, before passing them on.
 */
package com.sina.weibo.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.resource.R;
import com.sina.weibo.EditActivity;
import com.sina.weibo.SharePrivateMessageActivity;
import com.sina.weibo.StaticInfo;
import com.sina.weibo.annotation.ThemeTitleColor;
import com.sina.weibo.models.Follow;
import com.sina.weibo.models.JsonUserInfo;
import com.sina.weibo.models.PrivateGroupInfo;
import com.sina.weibo.models.ShareContent;
import com.sina.weibo.models.UserInfo;
import com.sina.weibo.theme.ThemeManager;
import com.sina.weibo.utils.AppUtils;
import com.sina.weibo.utils.Constants;
import com.sina.weibo.utils.ImageCache;
import com.sina.weibo.utils.IntentHelper;
import com.sina.weibo.utils.ShareHelper;
import com.sina.weibo.utils.ToastUtils;
import com.sina.weibo.utils.UrlChecker;
import com.sina.weibo.utils.UrlUtils;
import com.sina.weibo.view.CommonTitleBar;
import com.sina.weibo.view.ListDialogBuilder;
import com.sina.weibo.view.LoadingBar;
import com.sina.weibo.view.TabView;

import java.util.ArrayList;
import java.util.List;

@ThemeTitleColor(colorName = "lite_tabbar_selected_title_color")
public class WeiboBrowser extends WeiboBrowserBaseActivity {

	// 完整分享浏览器的分享类型
	private String shareMenuFlag = " ";
	// 完整分享浏览器的模式，
	protected byte browserMode = 0;
	// 为"0"时给链接追加通用参数
	private String disableSinaUrl = "0";
	// 显示/隐藏菜单键，默认显示
	private String showMenu = "1";
	// 是否拦截url
	private boolean blockUrl = true;
	// 1 为 dxmsg 广告消息类型
	private int browserType;
	// 当前页面地址
	String url;
	// 初始加载地址
	private String initialUrl;
	/**
	 * Extra parameters for UrlUtils.appendCommonParams. They come from the "sina_url_params"
	 * extra, and parseIntent adds a "umid" entry when common parameters will be appended.
	 */
	private Bundle urlParams;
	// 是否显示标题栏
	private String showBar;
	// 传入的标题
	private String intentTitle;
	// 当前的网页标题
	private String pageTitle;
	// 通过JS设置的当前网页标题
	private String jsTitle;
	// 是否有JS app 设置标题
	private boolean jsTitleSet;
	// 当前显示在标题栏上的标题
	private String displayTitle;
	/**
	 * Caller tag from the intent. Only the value "PayCommonForwardActivity" changes behavior: a
	 * successful upload then opens the profile page.
	 */
	private String fromPage;
	// 下载的文件
	private String downloadUrl;
	// 加载失败的网址
	private String failingUrl;
	// 底部栏阴影
	private TextView bottomShadow;

	/**
	 * True from the first progress event below 100 until progress reaches 100 or the user stops
	 * loading. It selects the stop or refresh icon and the loading bar.
	 */
	private boolean loading;
	// 正在下载
	private boolean downloading;
	// 停止加载
	private boolean stopped;
	/**
	 * Set by onLoadError and read on every page finish to choose the error layout. Only
	 * reloadOrRefresh clears it.
	 */
	boolean loadError;
	/**
	 * Set by goBackOrFinish and cleared by shouldOverrideDxUrl when a hit-test result exists. In
	 * mode 1 it makes the title bar show its close button.
	 */
	private boolean backPressed;
	/**
	 * Latch so that progress events arriving after 100 for the same page do not toggle loading
	 * again. onPageStarted resets it.
	 */
	private boolean pageProgressDone;
	// 刷新时是否重新加载初始地址
	private boolean reloadWithUrl = true;
	/**
	 * Registered only when the page loads inside the app, so onDestroy must check it for null
	 * before unregistering.
	 */
	private BroadcastReceiver uploadReceiver;
	private Dialog uploadDialog;

	// 主题
	private ThemeManager themeManager;
	private CommonTitleBar titleBar;
	// 浏览器外层布局
	private RelativeLayout browserLayout;
	private RelativeLayout webViewContainer;
	// 加载进度条
	private LoadingBar loadingBar;

	// 工具条
	private LinearLayout toolbar;
	// 工具条后退按钮
	private TabView goBackView;
	// 工具条前进按钮
	private TabView goForwardView;
	// 工具条刷新按钮
	private TabView refreshView;
	// 工具条转发按钮
	private TabView forwardView;
	// 工具条操作按钮
	private TabView moreView;

	// 页面加载错误时显示的布局
	private ViewGroup errorLayout;
	// 错误显示文本
	private TextView errorTextView;
	// 重试按钮
	private Button retryButton;

	/**
	 * 初始化入口
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViewsAndState reads themeManager and the base web view, so the views are bound only
		// on the non-empty-url path below.
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);

		// 解析跳转参数
		parseIntent();
		// Without an address there is nothing to show, so the activity closes before any view or
		// theme setup.
		if (TextUtils.isEmpty(url)) {
			finishActivity();
		} else {
			// initialUrl keeps the first address so reloadPage can return to it. url then follows
			// navigation.
			initialUrl = url;
			// 主题
			ThemeManager.initialize();
			// The theme manager must exist before bindViews, which reads colors and drawables from
			// it.
			themeManager = ThemeManager.getInstance(this);

			// 绑定UI控件
			initViewsAndState();

			// 处理跳转, 外链打开地址
			if (browserMode == 2) {
				// External mode tags the address with sinainternalbrowser=external and hands it to
				// UrlUtils.openExternal. Nothing is loaded in the web view and no upload receiver
				// is registered.
				Bundle bundle = new Bundle();
				bundle.putString("sinainternalbrowser", "external");
				String newUrl = UrlUtils.appendParams(initialUrl, bundle);
				UrlUtils.openExternal(this, newUrl, null, null);
			} else {
				// 配置参数打开
				loadUrlWithParams(initialUrl, urlParams);
				// The upload receiver exists only on this path, which is why onDestroy checks it
				// for null.
				registerUploadReceiver();
			}
		}
	}

	@Override
	protected void setupContentView() {
		setContentView(R.layout.weibobrowser);
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_weibobroswer_root);
		// Passes the layout root to the base class.
		initRootView(rlRoot);
	}

	// 浏览器上传结果
	private void registerUploadReceiver() {
		// Keeps the receiver in a field so onDestroy can unregister it.
		uploadReceiver = new UploadResultReceiver(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.ACTION_UPLOAD_RESULT);
		registerReceiver(uploadReceiver, myIntentFilter);
	}

	/**
	 * 上传封面结果处理，成功时可返回到个人信息页并弹出选择封面 dialog
	 * */
	protected void onUploadResult(Context context, Intent intent) {
		String action = intent.getAction();

		// Any other action is ignored and leaves the dialog and activity untouched.
		if (Constants.ACTION_UPLOAD_RESULT.equals(action)) {
			boolean result = intent.getBooleanExtra("upload_result", false);
			// On success, the profile page opens only for the PayCommonForwardActivity caller. On
			// failure, a toast appears only when the result carries a message.
			if (result) {
				String pid = intent.getStringExtra("extra_cover_pid");
				if ("PayCommonForwardActivity".equals(fromPage)) {
					openMyInfoWithCover(context, true, pid);
				}
			} else {
				String errorMsg = intent.getStringExtra("extra_message");
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.showToast(context, errorMsg, Toast.LENGTH_SHORT);
				}
			}

			// Whatever the outcome, the uploading dialog closes and the browser finishes.
			dismissUploadingDialog();
			finish();
		}
	}

	/**
	 * 显示个人信息页，该页面自动弹出选择封面dialog
	 * 
	 * @param context
	 * @param openShareDialog
	 *            是否弹出选择dialog
	 * */
	private void openMyInfoWithCover(Context context, boolean openShareDialog, String pid) {
		// The target activity is named by a string, so the class is resolved only at run time. The
		// current user's uid is always sent, and the pid only when present.
		Intent intentMyInfo = new Intent().setClassName(context, "com.sina.weibo.page.MyInfoActivity2");
		intentMyInfo.putExtra("show_share_dialog_onresume", openShareDialog);
		intentMyInfo.putExtra("extra_cover_shared_uid", StaticInfo.getUser().uid);
		if (!TextUtils.isEmpty(pid)) {
			intentMyInfo.putExtra("extra_cover_pid", pid);
		}
		context.startActivity(intentMyInfo);
	}

	public void showUploadingDialog() {
		// Not cancelable, so it stays on screen until dismissUploadingDialog runs.
		uploadDialog = AppUtils.createProgressDialog(R.string.portrait_uploading, this, 1);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
	}

	public void dismissUploadingDialog() {
		// Does nothing if the dialog was never created or has already been dismissed.
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

	/**
	 * 根据请求参数初始化页面内容
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			// A hierarchical data URI takes priority. Its address is either a built map address or
			// its "url" query parameter. Every other launch reads the extras instead.
			if (uri != null && uri.isHierarchical()) {
				// 是否为地图url
				if (UrlChecker.isMapUrl(uri.toString())) {
					// Map links are rebuilt into a map request address instead of being loaded as
					// given.
					url = buildMapUrl(uri);
				} else {
					// 从 url 参数取得目标地址
					String urlParam = uri.getQueryParameter("url");
					// The launching URI's extparam is carried over onto the target address when
					// the target has none of its own.
					url = appendExtParam(urlParam, uri);
				}

				// 解析页面跳转URL中的参数
				parseUriParams(uri);
			} else {
				// Extras path. A browserType of 1 marks the dxmsg flow, which loadUrlWithParams
				// and onDestroy treat specially.
				browserType = intent.getIntExtra("com_sina_weibo_weibobrowser_type", 0);
				url = intent.getStringExtra("com_sina_weibo_weibobrowser_url");
				fromPage = intent.getStringExtra("from_page");
				urlParams = intent.getBundleExtra("sina_url_params");
				// 解析跳转参数
				browserMode = intent.getByteExtra("sinainternalbrowser", (byte) 0);
				// 如果有显示名称设置标题显示名称
				intentTitle = intent.getStringExtra("title");
				// 读取菜单显示配置项，默认显示
				String showMenuParam = intent.getStringExtra("showmenu");
				// Empty extras keep the defaults: showMenu "1" and disableSinaUrl "0".
				if (!TextUtils.isEmpty(showMenuParam)) {
					showMenu = showMenuParam;
				}
				String sinaUrlFlag = intent.getStringExtra("disable_sinaurl");
				if (!TextUtils.isEmpty(sinaUrlFlag)) {
					disableSinaUrl = sinaUrlFlag;
				}
				// 是否拦截url参数
				blockUrl = intent.getBooleanExtra("block_url", true);
			}

			// The target address's own query parameters are parsed after the launch values, so
			// they override. For example, a launch with title=A and a url carrying title=B ends
			// with intentTitle B. show_bar is the exception: the first value seen is kept.
			if (url != null) {
				parseUriParams(Uri.parse(url));
			}

			// Topnav mode forces disableSinaUrl to "1" whatever was parsed, so common parameters
			// are never appended in mode 1.
			if (browserMode == 1) {
				disableSinaUrl = "1";
			}

			// umid from the base class is added only when common parameters will be appended, that
			// is, when disableSinaUrl is exactly "0".
			if (!TextUtils.isEmpty(umid) && !TextUtils.isEmpty(disableSinaUrl) && disableSinaUrl.equals("0")) {
				if (urlParams == null) {
					urlParams = new Bundle();
				}
				urlParams.putString("umid", umid);
			}
		}
	}

	private void parseUriParams(Uri uri) {
		// Every setting below changes only when its query parameter is present and non-empty. An
		// absent parameter leaves the current value alone.
		if (uri != null && uri.isHierarchical()) {
			// "topnav" gives mode 1 and "external" gives mode 2, case-insensitive. Any other
			// non-empty value resets the mode to 0.
			String internalBrowserType = uri.getQueryParameter("sinainternalbrowser");
			if (!TextUtils.isEmpty(internalBrowserType)) {
				if ("topnav".equalsIgnoreCase(internalBrowserType)) {
					browserMode = 1;
				} else if ("external".equalsIgnoreCase(internalBrowserType)) {
					browserMode = 2;
				} else {
					// 归一化为默认内部browser
					browserMode = 0;
				}
			}
			// 如果有显示名称设置标题显示名称
			String title = uri.getQueryParameter("title");
			if (!TextUtils.isEmpty(title)) {
				intentTitle = title;
			}

			// 读取菜单显示配置项，默认显示
			String showMenuParam = uri.getQueryParameter("showmenu");
			if (!TextUtils.isEmpty(showMenuParam)) {
				showMenu = showMenuParam;
			}
			String sinaUrlFlag = uri.getQueryParameter("disable_sinaurl");
			if (!TextUtils.isEmpty(sinaUrlFlag)) {
				disableSinaUrl = sinaUrlFlag;
			}

			// Kept only when no earlier parse has set it, so the launching URI's value wins over
			// the target address's value.
			if (showBar == null) {
				showBar = uri.getQueryParameter("show_bar");
			}

			String shareMenu = uri.getQueryParameter("share_menu");
			if (!TextUtils.isEmpty(shareMenu)) {
				shareMenuFlag = shareMenu;
			}

			String isPortrait = uri.getQueryParameter("portrait_only");
			if (!TextUtils.isEmpty(isPortrait)) {
				// Read in onResume to lock the screen to portrait.
				portraitOnly = isPortrait;
			}
		}
	}

	/**
	 * 根据生成Uri生成服务器URL
	 * 
	 * @param uri
	 * @return
	 */
	private String buildMapUrl(Uri uri) {
		// Builds the map request from the longitude, latitude, offset and extparam query values.
		String lon = uri.getQueryParameter("longitude");
		String lat = uri.getQueryParameter("latitude");
		String offset = uri.getQueryParameter("offset");
		String extParam = uri.getQueryParameter("extparam");
		// A missing offset, or the literal text "null", becomes "0". For example, offset=null
		// yields offset=0 in the built address.
		if (TextUtils.isEmpty(offset) || "null".equalsIgnoreCase(offset)) {
			offset = "0";
		}
		String mapUrl = String.format("http://maps.example/dpool/ttt/maps.php?xy=%s,%s&size=320x320&offset=%s",
				lon, lat, offset);
		// The sinainternalbrowser=general tag is parsed again by parseUriParams after parseIntent.
		// Because it is neither topnav nor external, it resets the mode to 0.
		return mapUrl + "&extparam=" + extParam + "&sinainternalbrowser=general";
	}

	private void initViewsAndState() {
		bindViews();
		// The title bar hides only for show_bar exactly "0". A missing value or any other value
		// keeps it visible.
		if ("0".equals(showBar)) {
			titleBar.setVisibility(View.GONE);
		}
		// Topnav mode has no bottom toolbar. Its actions go through showOptionsDialog instead.
		if (browserMode == 1) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}
		refreshToolbar();
	}

	private void bindViews() {
		titleBar = (CommonTitleBar) findViewById(R.id.titleBar);
		browserLayout = (RelativeLayout) findViewById(R.id.ly_weibo_browser);
		webViewContainer = (RelativeLayout) findViewById(R.id.webview_container);
		loadingBar = (LoadingBar) findViewById(R.id.loading_bar);

		toolbar = (LinearLayout) findViewById(R.id.ly_toolbar);
		goBackView = (TabView) findViewById(R.id.tv_goback);
		// All five toolbar buttons share the activity as their listener and are told apart by id
		// in onClick.
		goBackView.setOnClickListener(this);
		goForwardView = (TabView) findViewById(R.id.tv_goforward);
		goForwardView.setOnClickListener(this);
		refreshView = (TabView) findViewById(R.id.tv_refresh);
		refreshView.setOnClickListener(this);
		forwardView = (TabView) findViewById(R.id.tv_forward);
		forwardView.setOnClickListener(this);
		moreView = (TabView) findViewById(R.id.tv_more);
		moreView.setOnClickListener(this);

		errorLayout = (ViewGroup) findViewById(R.id.ly_received_error);
		errorTextView = (TextView) findViewById(R.id.tvContent);
		// The error view colors come from the theme, so they follow theme changes like the rest of
		// the screen.
		errorTextView.setTextColor(themeManager.getColor(R.color.empty_view_text_color));
		retryButton = (Button) findViewById(R.id.btRetry);
		retryButton.setBackgroundDrawable(themeManager.getDrawable(R.drawable.empty_guide_button_bg));
		retryButton.setTextColor(themeManager.getColor(R.color.main_button_text_color_for_light_color_button));

		bottomShadow = (TextView) findViewById(R.id.tv_bottom_bar_shadow);

		// The web view is added only after webViewContainer has been looked up.
		addWebViewToContainer();
		retryButton.setOnClickListener(new RetryClickListener(this));
		// applyTheme uses the toolbar and shadow fields, so it must run after they are bound.
		applyTheme();
	}

	private void addWebViewToContainer() {
		webViewContainer.addView(webView);
		// Gives the base class the window's decor view.
		this.attachDecorView((ViewGroup) getWindow().getDecorView(), null);
	}

	protected void refreshToolbar() {
		// Refreshing the toolbar only means refreshing the title bar. Back and forward state is
		// handled by updateNavButtons.
		updateTitleBar();
	}

	public void updateTitleBar() {
		updateTitle();
		// INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
		if (isMenuShown()) {
			titleBar.setRightButtonVisible(View.VISIBLE);
		} else {
			titleBar.setRightButtonVisible(View.INVISIBLE);
		}

		titleBar.setRightButtonDrawable(ThemeManager.getInstance(getApplicationContext()).getDrawable(R.drawable.title_more));
		// Fresh listener objects are attached on every call.
		titleBar.setButtonClickListener(new BackClickListener(this),
				new ForwardClickListener(this), new MoreClickListener(this));
	}

	final void goBackOrFinish() {
		// The flag is set before navigating so the next onPageStarted in mode 1 shows the close
		// button. With no history the activity simply finishes.
		backPressed = true;
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	private boolean isMenuShown() {
		return "1".equals(showMenu);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();

		toolbar.setBackgroundDrawable(themeManager.getDrawable(R.drawable.tabbar_background));
		// Every toolbar tab gets the same mode before its icon is set.
		goBackView.setMode(2);
		goBackView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goback));
		goForwardView.setMode(2);
		goForwardView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goforward));
		refreshView.setMode(2);
		refreshView.setButtonDrawable(themeManager.getDrawable(R.drawable.toolbar_refresh_icon));
		forwardView.setMode(2);
		forwardView.setButtonDrawable(themeManager.getDrawable(R.drawable.toolbar_forward_icon));
		moreView.setMode(2);
		moreView.setButtonDrawable(themeManager.getDrawable(R.drawable.toolbar_more_icon));

		Drawable bg = themeManager.getDrawable(R.drawable.titlebar_bg_nor);
		// Horizontal repeat is applied only when the theme supplies a bitmap drawable.
		if (bg instanceof BitmapDrawable) {
			((BitmapDrawable) bg).setTileModeX(Shader.TileMode.REPEAT);
		}
		bottomShadow.setBackgroundDrawable(themeManager.getDrawable(R.drawable.common_shadow_bottom));
		// The loading bar reapplies its own theme resources.
		loadingBar.updateTheme();
	}

	/**
	 * 刷新标题显示
	 */
	private void updateTitle() {
		// With no back history, this is the start page. The title comes from jsTitle, then the
		// intent title, then the page title. Sub pages use jsTitle only after onTitleChanged has
		// set jsTitleSet, then the page title, then the intent title.
		if (!webView.canGoBack()) { // start page
			// page resources
			if (!TextUtils.isEmpty(jsTitle)) {
				displayTitle = jsTitle;
			} else if (!TextUtils.isEmpty(intentTitle)) { // from intent
				displayTitle = intentTitle;
			} else if (!TextUtils.isEmpty(pageTitle)) { // from page title
				// On KitKat and later, pageTitle is replaced by the web view's live title before
				// use. The non-empty check runs on the old value.
				if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
					pageTitle = webView.getTitle();
				}
				displayTitle = pageTitle;
			}
		} else { // sub page
			if (!TextUtils.isEmpty(jsTitle) && jsTitleSet) {
				displayTitle = jsTitle;
			} else if (!TextUtils.isEmpty(pageTitle)) {
				if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
					pageTitle = webView.getTitle();
				}
				displayTitle = pageTitle;
			} else if (!TextUtils.isEmpty(intentTitle)) {
				displayTitle = intentTitle;
			}
		}

		// When no source is non-empty, displayTitle keeps its previous value and that value is
		// shown again.
		titleBar.setTitleText(displayTitle);
	}

	protected void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
		// A null failingUrl still counts as an error. Addresses starting with the checked scheme
		// prefix are ignored and never raise the error layout.
		if (failingUrl == null || !failingUrl.startsWith("sinaweibo")) {
			loadError = true;
			this.failingUrl = failingUrl;
		}
	}

	/**
	 * The error layout and the web view container are swapped so exactly one of them is visible.
	 */
	private void showErrorView() {
		errorLayout.setVisibility(View.VISIBLE);
		webViewContainer.setVisibility(View.GONE);
	}

	private void hideErrorView() {
		errorLayout.setVisibility(View.GONE);
		webViewContainer.setVisibility(View.VISIBLE);
	}

	protected boolean isDxMessageUrl(String url) {
		return browserType == 1 && url.startsWith("dxmsg://");
	}

	protected void onPageStarted(String url) {
		// url follows the page now loading, so share and copy actions use it.
		this.url = url;

		// While loading, the title shows the loading text unless UrlTitleHelper marks this
		// address's title as fixed.
		if (!UrlTitleHelper.isTitleFixed(this, url)) {
			pageTitle = getString(R.string.loadinfo);
		}

		// After a back navigation in topnav mode, a close button appears.
		if (backPressed && browserMode == 1) {
			titleBar.showCloseButton();
		}

		// Re-arms the progress latch for the new page.
		pageProgressDone = false;
	}

	protected void onPageFinishedUpdate() {
		// A finish that was neither stopped nor downloading sets reloadWithUrl to false. From then
		// on refresh reloads the current page instead of initialUrl.
		if (!stopped && !downloading) {
			reloadWithUrl = false;
		}
		// Back and forward buttons exist only in the toolbar shown in mode 0.
		if (browserMode == 0) {
			updateNavButtons();
		}
		if (!UrlTitleHelper.isTitleFixed(this, this.url)) {
			// 网页标题处理
			String newTitle = webView.getTitle();
			if (!TextUtils.isEmpty(newTitle)) {
				pageTitle = newTitle;
				updateTitle();
			}
		}
	}

	private void setFullscreen(boolean visible) {
		// visible true clears FLAG_FULLSCREEN and false sets it. The mask limits the change to
		// that flag, so setFullscreen(false) calls setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN).
		int flags = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void downloadFile(String fileUrl) {
		UrlUtils.download(this, fileUrl);
	}

	protected void updateLoadingState() {
		// Switches the title, the progress bar and, in mode 0, the refresh icon between their
		// loading and loaded forms.
		if (loading) {
			showLoadingState();
		} else {
			showLoadedState();
		}
		if (browserMode == 0) {
			updateNavButtons();
		}
	}

	private void showLoadingState() {
		titleBar.setTitleText(getString(R.string.loadinfo));

		loadingBar.setVisibility(View.VISIBLE);
		if (browserMode == 0) {
			// In mode 0 the refresh button becomes a stop button while loading, matching
			// onRefreshClick's choice to stop.
			refreshView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_stop));
		}
	}

	private void showLoadedState() {
		// Restores the real title in place of the loading text.
		updateTitle();

		loadingBar.setVisibility(View.GONE);
		if (browserMode == 0) {
			refreshView.setButtonDrawable(themeManager.getDrawable(R.drawable.toolbar_refresh_icon));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// For request 701, blockUrl is read back (default true) only on a cancelled result that
		// carries data.
		case 701:
			if (resultCode == Activity.RESULT_CANCELED && data != null) {
				Bundle bundle = data.getExtras();
				blockUrl = bundle.getBoolean("block_url", true);
			}
			break;

		// Request 1003 returns either one user, as Follow, UserInfo or JsonUserInfo, normalized to
		// JsonUserInfo, or, when there is no user, a group. A user of another type gives null.
		case 1003: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Object fan = data.getExtras().get("KEY_SEARCH_FAN_RESULT");
				if (fan != null) {
					JsonUserInfo targetUserInfo = null;
					if (fan instanceof Follow) {
						targetUserInfo = new JsonUserInfo((Follow) fan);
					} else if (fan instanceof UserInfo) {
						targetUserInfo = new JsonUserInfo((UserInfo) fan);
					} else if (fan instanceof JsonUserInfo) {
						targetUserInfo = (JsonUserInfo) fan;
					}
					sendToPrivateMessage(targetUserInfo, null);
				} else {
					Object object = data.getExtras().get("KEY_SEARCH_MESSAGE_GROUP_RESULT");
					sendToPrivateMessage(null, (PrivateGroupInfo) object);
				}
			}
		}
			break;
		default:
			break;
		}
		// Focus returns to the web view after every result, whatever the request code.
		webView.requestFocus();
	}

	/**
	 * 分享网页到私信
	 * 
	 * @param targetUserInfo
	 * @param groupInfo
	 */
	private void sendToPrivateMessage(JsonUserInfo targetUserInfo, PrivateGroupInfo groupInfo) {
		// The page is shared through SharePrivateMessageActivity in private-message mode, using
		// the current displayTitle.
		Intent intent = new Intent(getApplicationContext(), SharePrivateMessageActivity.class);
		intent.putExtra("com.sina.weibo.intent.extra.LAUCH_MODE", EditActivity.LaunchMode.PRIVATE_MESSAGE);

		intent.putExtra("com.sina.weibo.intent.extra.URL_TITLE", displayTitle);

		// The live web view address wins over the stored url, and the stored field is updated with
		// it.
		String pageUrl = webView.getUrl();
		if (!TextUtils.isEmpty(pageUrl)) {
			url = pageUrl;
		}
		intent.putExtra("com.sina.weibo.intent.extra.URL_TEXT", url);

		// A user target takes priority. With neither a user nor a group, the intent carries only
		// the title and the address.
		if (targetUserInfo != null) {
			intent.putExtra("com.sina.weibo.intent.extra.MESSAGE_USER_INFO", targetUserInfo);

		} else if (groupInfo != null) {
			intent.putExtra("com.sina.weibo.intent.extra.MESSAGE_GROUP_INFO", groupInfo);
		}

		IntentHelper.attach(getActivityContext(), intent);
		startActivity(intent);
	}

	final void exitWithResult() {
		// Runs the app's exit step before finishing.
		AppUtils.prepareExit(this, 0);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_goback) {
			// Toolbar taps are matched by view id. Unknown ids go to the base class.
			goBack();
		} else if (v.getId() == R.id.tv_goforward) {
			goForward();
		} else if (v.getId() == R.id.tv_refresh) {
			onRefreshClick();
		} else if (v.getId() == R.id.tv_forward) {
			onForwardClick();
		} else if (v.getId() == R.id.tv_more) {
			showShareMenu(this, ShareHelper.ShareTarget.DEFAULT);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 转发分享
	 */
	private void onForwardClick() {
		openEditor(false);
	}

	/**
	 * 打开编辑框
	 * 
	 * @param isFriend
	 */
	private void openEditor(boolean isFriend) {
		// Opens EditActivity in share mode with the current title and live address.
		Intent intent = new Intent();
		intent.setClass(getApplication(), EditActivity.class);
		intent.putExtra("com.sina.weibo.intent.extra.LAUCH_MODE", EditActivity.LaunchMode.SHARE);
		intent.putExtra("com.sina.weibo.intent.extra.URL_TITLE", displayTitle);
		String pageUrl = webView.getUrl();
		if (!TextUtils.isEmpty(pageUrl)) {
			url = pageUrl;
		}
		intent.putExtra("com.sina.weibo.intent.extra.URL_TEXT", url);
		// isFriend adds VISIBLE_TYPE 6. onForwardClick always passes false.
		if (isFriend) {
			intent.putExtra("com.sina.weibo.intent.extra.VISIBLE_TYPE", 6);
		}
		IntentHelper.attach(getActivityContext(), intent);
		this.startActivity(intent);
	}

	/**
	 * 更新刷新按钮，具备停止状态
	 */
	final void onRefreshClick() {

		// Topnav mode always reloads. Other modes stop a load in progress and otherwise reload.
		// The icons refresh afterward either way.
		if (browserMode == 1) {
			reloadOrRefresh();
		} else if (loading) {
			stopPageLoading();
		} else {
			reloadOrRefresh();
		}
		updateLoadingState();
	}

	private void stopPageLoading() {
		// stopped stays true, so the next page finish does not clear reloadWithUrl. A later
		// refresh therefore reloads initialUrl.
		webView.stopLoading();
		loading = false;
		stopped = true;
	}

	private void reloadPage() {
		// Goes back through loadUrlWithParams so common parameters are appended again.
		// reloadWithUrl stays true until a clean page finish.
		loadUrlWithParams(initialUrl, urlParams);
		reloadWithUrl = true;
	}

	/**
	 * 刷新前进后退按钮状态
	 */
	private void updateNavButtons() {
		// Each button gets its enabled or disabled icon and is also enabled or disabled, so taps
		// on an empty history do nothing.
		if (webView.canGoBack()) {
			goBackView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goback));
			goBackView.setEnabled(true);
		} else {
			goBackView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goback_disabled));
			goBackView.setEnabled(false);
		}

		if (webView.canGoForward()) {
			goForwardView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goforward));
			goForwardView.setEnabled(true);
		} else {
			goForwardView.setButtonDrawable(themeManager.getDrawable(R.drawable.weibobrowser_goforward_disabled));
			goForwardView.setEnabled(false);
		}
	}

	protected void goBackOrHome() {
		// Like goBackOrFinish, but it does not set backPressed.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finishActivity();
		}
	}

	public void goBack() {
		webView.goBack();
		// Any navigation clears stopped, so a clean finish on the new page can turn reloadWithUrl
		// off again.
		stopped = false;
		updateNavButtons();
	}

	private void goForward() {
		webView.goForward();
		stopped = false;
		updateNavButtons();
	}

	private void reloadOrRefresh() {
		loadError = false; // reset load error when reloading 
		stopped = false;
		// For example, if the first load was stopped before it finished, reloadWithUrl is still
		// true and the initial address is requested again. After a clean finish, the current page
		// is reloaded instead.
		if (reloadWithUrl) {
			reloadPage();
		} else {
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		// The dxmsg flow is told through a broadcast that the browser is going away.
		if (browserType == 1) {
			sendDxAdDismiss();
		}

		if (uploadReceiver != null) {
			// Unregistered only if it was registered in onCreate.
			unregisterReceiver(uploadReceiver);
		}
		super.onDestroy();

	}

	@Override
	protected void removeWebView(WebView webView) {
		// The web view is removed from the container it was added to in addWebViewToContainer.
		webViewContainer.removeView(webView);
	}

	private void sendDxAdCallback(String url) {
		// The loaded address goes into the "url" extra of the broadcast.
		Intent intent = new Intent();
		intent.setAction("com.sina.weibo.dxad.action.CALL_BACK");
		intent.putExtra("url", url);
		AppUtils.sendBroadcast(this, intent);
	}

	private void sendDxAdDismiss() {
		Intent intent = new Intent();
		intent.setAction("com.sina.weibo.dxad.action.DISMISS");
		AppUtils.sendBroadcast(this, intent);
	}

	private void finishActivity() {
		this.finish();
	}

	@Override
	protected void onBrowserEvent(int eventId) {
		// Event 0 opens the menu and event 1 handles back. Other ids are ignored.
		switch (eventId) {
		case 0:
			onMenuAction();
			break;
		case 1:
			onEventBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginBack() {
		finishActivity();
	}

	private void onEventBack() {
		handleBackEvent();
	}

	/**
	 * 处理menu事件
	 */
	final void onMenuAction() {
		// Visitors get a sign-in prompt instead of any menu.
		if (!StaticInfo.isLogin()) {
			AppUtils.showVisitorDialog(getString(R.string.visitor_dialog_commontitle), this);
			return;
		}
		// 是否出现对话框互斥
		if (hasBlockingDialog() || hasBlockingOverlay()) {
			// The menu is not stacked on a blocking dialog or overlay that is already shown.
			return;
		} else if ("1".equals(shareMenuFlag) && StaticInfo.isLogin()) {
			showShareMenu(this, ShareHelper.ShareTarget.DEFAULT);
		} else if (browserMode == 1) {
			showOptionsDialog();
		} else {
			showShareMenu(this, ShareHelper.ShareTarget.DEFAULT);
		}
	}

	/**
	 * 显示Options对话框
	 */
	private void showOptionsDialog() {
		// The entries are string resource ids. The same list is given to DialogItemClickListener,
		// so its order decides which action each row triggers.
		List<Object> list = new ArrayList<Object>();
		list.add(R.string.main_reload);
		list.add(R.string.weibobrowser_open_with_browser);
		list.add(R.string.back);
		list.add(R.string.cancel);
		ListDialogBuilder builder = ListDialogBuilder.create(this);
		builder.setItems(list, new DialogItemClickListener(this, list))
				.show();
	}

	private void handleBackEvent() {
		// In topnav mode, back moves through history before finishing. Other modes close right
		// away.
		if (browserMode == 1) {
			goBackOrHome();
		} else {
			finishActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed on key down so the action happens on key up.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back acts only on a tracked, uncancelled key up. consumeBackKey gets the first
			// chance, then the title bar. Either way the event is consumed and downloading is
			// cleared.
			if (event.isTracking() && !event.isCanceled()) {
				if (consumeBackKey()) {
					return true;
				} else {
					downloading = false;
					titleBar.handleBackKey();
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// In topnav mode, the menu key opens the options list, and the event still goes on to
			// the system.
			if (this.browserMode == 1) {
				showOptionsDialog();
			}
		}

		// 让系统处理事件
		return super.onKeyUp(keyCode, event);
	}

	private void loadUrlWithParams(String url, Bundle sinaUrlParams) {
		if (browserType == 1) {
			openUrlInApp(getApplication(), url);
			if (isDxMessageUrl(url)) {
				sendDxAdCallback(url);
			}
		} else if (url.startsWith("file")) {
			// Addresses starting with "file" are loaded directly into the web view without
			// parameters.
			webView.loadUrl(url);
		} else {
			// 统一添加通用接入参数
			String targetUrl = "0".equals(disableSinaUrl) ? UrlUtils.appendCommonParams(this, url, sinaUrlParams)
					: url;

			openUrlInApp(getApplication(), targetUrl);
		}
	}

	protected boolean canPullDown(MotionEvent event) {
		// Pull-down is allowed only when there is no web view or it is scrolled to the top.
		return null == webView || webView.getScrollY() <= 0;
	}

	private static String appendExtParam(String url, Uri uri) {
		if (!TextUtils.isEmpty(url) && uri != null) {
			Uri destUri = Uri.parse(url);
			if (destUri != null && destUri.isHierarchical()) {
				String extParam = uri.getQueryParameter("extparam");
				if (TextUtils.isEmpty(destUri.getQueryParameter("extparam")) && !TextUtils.isEmpty(extParam)) {
					StringBuilder urlSb = new StringBuilder(url);
					urlSb.append(url.contains("?") ? "&" : "?");
					urlSb.append("extparam=" + extParam);
					url = urlSb.toString();
				}
			}
		}
		return url;
	}

	@Override
	protected void onProgressChanged(WebView view, int newProgress) {
		// The bar always shows the raw progress. Loading state changes only before the latch is
		// set.
		loadingBar.setProgress(newProgress);
		if (!pageProgressDone) {
			// For example, 10 sets loading and refreshes the UI, 50 changes nothing, and 100
			// clears loading and sets the latch. Further events are ignored until the next
			// onPageStarted.
			if (newProgress == 100) {
				pageProgressDone = true;
				loading = false;
				updateLoadingState();
			} else if (!loading) {
				loading = true;
				updateLoadingState();
			}
		}
	}

	@Override
	protected void onReceivedTitle(WebView view, String title) {
		// 网页标题处理
		if (!UrlTitleHelper.isTitleFixed(this, url)) {
			pageTitle = title;
			updateTitle();
		}
	}

	@Override
	protected void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// While a custom view shows, the browser layout and title bar hide and the window goes
		// fullscreen. onHideCustomView undoes all three.
		browserLayout.setVisibility(View.GONE);
		titleBar.setVisibility(View.GONE);
		setFullscreen(false);
	}

	@Override
	protected void onHideCustomView() {
		setFullscreen(true);
		browserLayout.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean shouldOverrideDxUrl(WebView view, String url) {
		boolean handled = false;
		WebView.HitTestResult result = view.getHitTestResult();
		// When the view reports a hit-test result, backPressed is cleared and jsBridge is dropped.
		if (result != null) {
			backPressed = false;
			jsBridge = null;
		}
		// dxmsg addresses are reported by broadcast and marked as handled. Every other address
		// returns false.
		if (isDxMessageUrl(url)) {
			sendDxAdCallback(url);
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onPageStartedHook(WebView view, String url, Bitmap favicon) {
		onPageStarted(url);
	}

	@Override
	protected void onPageFinishedHook(WebView view, String url) {
		onPageFinishedUpdate();
		// loadError stays set until a reload, so each later finish keeps showing the error layout.
		if (loadError) {
			showErrorView();
		} else {
			loadError = false;
			hideErrorView();
		}
		// Covers a topnav back navigation whose close button was not already shown at page start.
		if (backPressed && !titleBar.isCloseButtonShown() && browserMode == 1) {
			titleBar.showCloseButton();
		}
	}

	@Override
	protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		onLoadError(view, errorCode, description, failingUrl);
	}

	@Override
	protected void onSslError(WebView view, SslErrorHandler handler, SslError error) {
		// 证书校验失败时不继续加载
		handler.cancel();
	}

	@Override
	protected void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		downloadUrl = url;
		downloadFile(downloadUrl);
		// The file goes to UrlUtils.download and the flag is cleared right away.
		downloading = false;
	}

	@Override
	public void onTitleChanged(String title) {
		jsTitle = title;
		// jsTitleSet lets sub pages prefer the JS title in updateTitle.
		jsTitleSet = true;
		updateTitle();
	}

	public int getBrowserMode() {
		return this.browserMode;
	}

	@Override
	public void onShowShareMenuAction() {
		showShareMenu(this, ShareHelper.ShareTarget.DEFAULT);
	}

	/**
	 * 获得浏览器界面控件
	 */
	protected CommonTitleBar getTitleBar() {
		return this.titleBar;
	}

	protected String getIntentTitle() {
		return this.intentTitle;
	}

	protected LinearLayout getToolbar() {
		return this.toolbar;
	}

	private String getShareTitle() {
		String title = "";
		// Title order: jsBridge share title, then displayTitle, then the web view title, then a
		// default string, so the result is never empty.
		if (jsBridge != null) {
			ShareContent jsShareContent = jsBridge.getShareContent();
			if (null != jsShareContent) {
				title = jsShareContent.getTitle();
			}
		}

		if (TextUtils.isEmpty(title)) {
			title = getDefaultShareTitle();
		}
		return title;
	}

	private String getDefaultShareTitle() {
		String title = displayTitle;
		if (TextUtils.isEmpty(title)) {
			if (webView != null) {
				title = webView.getTitle();
			}
		}
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.weibobrowser_share_link);
		}
		return title;
	}

	private String getShareDescription() {
		String desc = "";
		if (jsBridge != null) {
			ShareContent jsShareContent = jsBridge.getShareContent();
			if (null != jsShareContent) {
				desc = jsShareContent.getDescription();
			}
		}
		// Empty when jsBridge or its share content is missing.
		return desc;
	}

	private String getShareUrl() {
		// Built from the stored url, not the live web view address.
		return appendShareParams(url);

	}

	private String getShareIcon() {
		String icon = null;
		if (jsBridge != null) {
			ShareContent jsShareContent = jsBridge.getShareContent();
			if (null != jsShareContent) {
				icon = jsShareContent.getIcon();
			}
		}
		if (TextUtils.isEmpty(icon)) {
			// A fixed default icon address is used when the bridge supplies none.
			icon = "http://img.example/upload/2014/03/28/61972.png";
		}
		return icon;
	}

	public Bitmap getShareBitmap() {
		Bitmap bitmap = null;
		String icon = null;
		if (jsBridge != null) {
			ShareContent jsShareContent = jsBridge.getShareContent();
			if (null != jsShareContent) {
				icon = jsShareContent.getIcon();
			}
		}
		if (!TextUtils.isEmpty(icon)) {
			// Only the image cache is checked here. This call never fetches over the network.
			bitmap = ImageCache.getInstance().getBitmap(icon);
		}

		// A missing or recycled bitmap falls back to the app logo. cacheIcon is then asked to
		// fetch the icon so a later call may find it.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

			if (!TextUtils.isEmpty(icon)) {
				cacheIcon(icon);
			}
		}
		return bitmap;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataFull(ShareHelper.ShareData shareData, boolean isFriend) {
		// shareData.title may come from jsBridge, while the extras title always comes from
		// getDefaultShareTitle, which skips the bridge.
		shareData.title = getShareTitle();
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.sina.weibo.intent.extra.LAUCH_MODE", EditActivity.LaunchMode.SHARE);
		// 网页标题作为分享内容
		bundle.putString("com.sina.weibo.intent.extra.URL_TITLE", getDefaultShareTitle());
		bundle.putString("com.sina.weibo.intent.extra.URL_TEXT", getShareUrl());
		if (isFriend) {
			bundle.putInt("com.sina.weibo.intent.extra.VISIBLE_TYPE", 6);
		}

		shareData.extras = bundle;
		shareData.activityContext = getActivityContext();
		return shareData;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataBasic(ShareHelper.ShareData shareData) {
		Bundle bundle = new Bundle();
		// Private-message share data with the page title and share address. Unlike the full
		// variant, it sets no title or activity context.
		bundle.putInt("from", 1);
		bundle.putSerializable("com.sina.weibo.intent.extra.LAUCH_MODE", EditActivity.LaunchMode.PRIVATE_MESSAGE);
		// 网页标题作为分享内容
		bundle.putString("com.sina.weibo.intent.extra.URL_TITLE", getDefaultShareTitle());
		bundle.putString("com.sina.weibo.intent.extra.URL_TEXT", getShareUrl());

		shareData.extras = bundle;
		return shareData;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataWithIcon(ShareHelper.ShareData shareData, boolean isFriend) {
		// Filled the same way as fillShareDataWithIconAlt: title, address, description, bitmap,
		// and the logo as icon resource.
		shareData.title = getShareTitle();
		shareData.url = getShareUrl();
		shareData.description = getShareDescription();
		shareData.activityContext = getActivityContext();
		shareData.isFriend = isFriend;
		shareData.bitmap = getShareBitmap();
		// icon
		shareData.iconResId = R.drawable.logo;
		return shareData;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataWithIconAlt(ShareHelper.ShareData shareData, boolean isFriend) {

		shareData.title = getShareTitle();
		shareData.url = getShareUrl();
		shareData.description = getShareDescription();
		shareData.activityContext = getActivityContext();
		shareData.isFriend = isFriend;
		shareData.bitmap = getShareBitmap();
		// icon
		shareData.iconResId = R.drawable.logo;
		return shareData;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataWithImage(ShareHelper.ShareData shareData) {
		shareData.title = getShareTitle();
		shareData.url = getShareUrl();
		shareData.description = getShareDescription();
		// Sets an icon address rather than a bitmap, with the default address when the bridge has
		// none.
		shareData.iconUrl = getShareIcon();
		shareData.activityContext = getActivityContext();
		return shareData;
	}

	@Override
	protected ShareHelper.ShareData fillShareDataWithDesc(ShareHelper.ShareData shareData, boolean isFriend) {
		// Same fields as fillShareDataWithImage, plus the isFriend flag.
		shareData.title = getShareTitle();
		shareData.url = getShareUrl();
		shareData.description = getShareDescription();
		shareData.activityContext = getActivityContext();
		shareData.iconUrl = getShareIcon();
		shareData.isFriend = isFriend;
		return shareData;
	}

	@Override
	protected String buildShareText() {
		String title = getShareTitle();
		StringBuilder builder = new StringBuilder();
		// The title is wrapped in corner brackets and the address follows directly. For example,
		// title "News" and address "u" give "『News』u".
		builder.append("\u300e").append(title).append("\u300f");
		String url = getShareUrl();
		if (url != null) {
			builder.append(url);
		}
		return builder.toString();
	}

	@Override
	protected void onOpenWithBrowserAction() {
		// The live web view address wins and is stored back into url before opening it outside.
		String pageUrl = webView.getUrl();
		if (!TextUtils.isEmpty(pageUrl)) {
			url = pageUrl;
		}
		UrlUtils.openInBrowser(this, url, true);
	}

	@Override
	protected void onClipboardCopy() {
		// The legacy text clipboard receives the live address, or the stored url when the view has
		// none.
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		String pageUrl = webView.getUrl();
		if (!TextUtils.isEmpty(pageUrl)) {
			url = pageUrl;
		}
		clipboardManager.setText(url);
		ToastUtils.showToast(this,
				R.string.copy_to_clipboard, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so the orientation stays locked after returning from other
		// screens.
		if ("1".equals(portraitOnly)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
