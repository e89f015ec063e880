/*
 * Shows the shared page in one full-screen editable text box: the URL_TITLE extra, a newline, then
 * the URL_TEXT extra. A missing extra appears as the text "null" through string concatenation.
 */
package com.sina.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * 发布编辑框：显示传入的网页标题和链接；发布需要服务器，不在本项目中
 */
public class EditActivity extends Activity {

	/**
	 * Travels as a serializable intent extra; onCreate never reads it.
	 */
	public enum LaunchMode {
		SHARE, PRIVATE_MESSAGE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText editText = new EditText(this);
		editText.setText(getIntent().getStringExtra("com.sina.weibo.intent.extra.URL_TITLE") + "\n"
				+ getIntent().getStringExtra("com.sina.weibo.intent.extra.URL_TEXT"));
		setContentView(editText);
	}
}
