/*
 * Stateless static helpers, each wrapping a single framework call, so activities share one way of
 * setting up windows, dialogs, results and broadcasts.
 */
package com.sina.weibo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

public class AppUtils {

	/**
	 * 界面的窗口设置：软键盘弹出时调整布局
	 */
	public static void initActivity(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Returns the dialog unshown; the caller shows it and picks the ProgressDialog style.
	 */
	public static ProgressDialog createProgressDialog(int msgRes, Context context, int style) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgRes));
		dialog.setProgressStyle(style);
		return dialog;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Only sets the result code; finishing the activity is left to the caller.
	 */
	public static void prepareExit(Activity activity, int resultCode) {
		activity.setResult(resultCode);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	/**
	 * 提示访客先登录
	 */
	public static void showVisitorDialog(String title, Activity activity) {
		// A null listener on OK means tapping it just dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(android.R.string.ok, null).show();
	}
}
