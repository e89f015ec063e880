/*
 * Horizontal page-load progress bar whose tint can be reapplied from ThemeManager.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sina.resource.R;
import com.sina.weibo.theme.ThemeManager;

/**
 * 页面加载进度条
 */
public class LoadingBar extends ProgressBar {

	public LoadingBar(Context context, AttributeSet attrs) {
		// Passing the style attribute as defStyleAttr gives the horizontal bar look instead of the
		// default spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void updateTheme() {
		// The color is read fresh from lite_tabbar_selected_title_color on each call.
		setProgressTintList(ColorStateList.valueOf(
				ThemeManager.getInstance(getContext()).getColor(R.color.lite_tabbar_selected_title_color)));
	}
}
