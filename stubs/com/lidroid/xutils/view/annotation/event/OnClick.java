/*
 * Stand-in for xUtils 2's @OnClick (not served by any registry): clicks on the views with these
 * ids call the annotated method with the clicked view, once ViewUtils.inject has run.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
