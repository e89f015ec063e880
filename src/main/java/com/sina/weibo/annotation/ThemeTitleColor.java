/*
 * Kept at runtime and placed on classes, it names a color resource that applyTheme reads
 * reflectively to tint an activity's title.
 */
package com.sina.weibo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面标题的主题颜色名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThemeTitleColor {
	String colorName();
}
