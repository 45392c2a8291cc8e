/*
 * Stand-in for xUtils 2's ViewUtils (not served by any registry): fills every @ViewInject field
 * with its view and routes clicks on every @OnClick id to the annotated method.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View view) {
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					// This stub stores null when the id is not found and throws on access errors,
					// where xUtils skips a missing view and logs the error.
					field.set(handler, view.findViewById(viewInject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View target = view.findViewById(id);
				if (target != null) {
					target.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							} catch (InvocationTargetException e) {
								Throwable cause = e.getCause();
								throw cause instanceof RuntimeException ? (RuntimeException) cause
										: new IllegalStateException(cause);
							}
						}
					});
				}
			}
		}
	}
}
