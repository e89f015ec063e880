/*
 * Toolbar button that shows one drawable beside its text: on top in mode 2, on the left in any
 * other mode.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 工具条按钮，模式 2 为图标在文字上方
 */
public class TabView extends TextView {

	private int mode;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect at the next setButtonDrawable; a drawable that is already set keeps its place.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setButtonDrawable(Drawable drawable) {
		if (mode == 2) {
			// Intrinsic bounds size the drawable; this is the top slot, index 1 of
			// getCompoundDrawables.
			setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
}
