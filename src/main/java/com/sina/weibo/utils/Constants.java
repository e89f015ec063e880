/*
 * Holds the upload-result action shared by whoever broadcasts it and UploadResultReceiver.
 */
package com.sina.weibo.utils;

public class Constants {

	// 上传封面结果广播
	public static final String ACTION_UPLOAD_RESULT = "com.sina.weibo.action.UPLOAD_RESULT";
}
