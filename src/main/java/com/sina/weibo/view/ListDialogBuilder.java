/*
 * Wraps AlertDialog.Builder for list dialogs whose items may mix string resource ids and other
 * objects, turning all of them into text once in setItems.
 */
package com.sina.weibo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 列表对话框，列表项为字符串资源 id 或文字
 */
public class ListDialogBuilder {

	private final AlertDialog.Builder builder;

	private ListDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public static ListDialogBuilder create(Context context) {
		return new ListDialogBuilder(context);
	}

	public ListDialogBuilder setItems(List<Object> items, DialogInterface.OnClickListener listener) {
		CharSequence[] texts = new CharSequence[items.size()];
		for (int i = 0; i < texts.length; i++) {
			Object item = items.get(i);
			// An Integer is taken as a string resource id and looked up; anything else uses
			// toString, so a null item throws.
			texts[i] = item instanceof Integer ? builder.getContext().getString((Integer) item) : item.toString();
		}
		builder.setItems(texts, listener);
		return this;
	}

	public Dialog show() {
		// Builds and shows the dialog in one step; the returned dialog lets callers check
		// isShowing later.
		return builder.show();
	}
}
