/*
 * Builds a horizontal title bar in code: a back button, a close button hidden at first, a centered
 * title that takes all leftover width, and a right menu button. The child order is fixed at back
 * 0, close 1, title 2 and right 3. The tests reach the views by these indexes, so adding a child
 * shifts them.
 */
package com.sina.weibo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.resource.R;

/**
 * 标题栏：返回、关闭、标题、右侧菜单按钮
 */
public class CommonTitleBar extends LinearLayout {

	private final Button backButton;
	private final Button closeButton;
	private final TextView titleView;
	private final Button rightButton;

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		backButton = addButton(R.string.back);
		closeButton = addButton(R.string.close);
		// GONE rather than INVISIBLE, so it takes no room until showCloseButton.
		closeButton.setVisibility(View.GONE);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		// Width 0 with weight 1 makes the title fill the space between the buttons.
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		rightButton = addButton(R.string.more);
	}

	private Button addButton(int textRes) {
		Button button = new Button(getContext());
		button.setText(textRes);
		addView(button);
		return button;
	}

	public void setButtonClickListener(View.OnClickListener back, View.OnClickListener close,
			View.OnClickListener right) {
		backButton.setOnClickListener(back);
		closeButton.setOnClickListener(close);
		rightButton.setOnClickListener(right);
	}

	public void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
	}

	public boolean isCloseButtonShown() {
		return closeButton.getVisibility() == View.VISIBLE;
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setRightButtonVisible(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setRightButtonDrawable(Drawable drawable) {
		// Replaces the button's background, not a compound icon.
		rightButton.setBackground(drawable);
	}

	/**
	 * Routes the back key through the same listener as a tap on the back button; with no listener
	 * set, nothing happens.
	 */
	public void handleBackKey() {
		backButton.performClick();
	}
}
