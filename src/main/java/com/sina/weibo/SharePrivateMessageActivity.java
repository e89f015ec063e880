package com.sina.weibo;

/**
 * 把网页分享到私信的编辑框
 */
public class SharePrivateMessageActivity extends EditActivity {
}
