/*
 * Lazily created singleton that reads colors and drawables from the application's own resources.
 * It holds the application context, so an activity passed to getInstance is not kept alive.
 */
package com.sina.weibo.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 主题资源，取自应用自身的资源
 */
public class ThemeManager {

	private static ThemeManager instance;
	private final Context context;

	private ThemeManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 丢弃已有的实例，下次取用时重新读取主题
	 */
	public static synchronized void initialize() {
		// Only clears the instance; the next getInstance builds a new one from whatever context it
		// is given.
		instance = null;
	}

	public static synchronized ThemeManager getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeManager(context);
		}
		return instance;
	}

	public int getColor(int resId) {
		return context.getResources().getColor(resId, null);
	}

	public Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId, null);
	}

	public int getColorByName(String colorName) {
		// Resolves a color by name in the app's package, such as a ThemeTitleColor colorName. An
		// unknown name gives id 0, and getColor then throws Resources.NotFoundException.
		return getColor(context.getResources().getIdentifier(colorName, "color", context.getPackageName()));
	}
}
