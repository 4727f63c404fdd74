/*
 * Thin static helper around Context.getString with format arguments; the private constructor means
 * it is never instantiated.
 */
package com.syreto.cycledroid.activity;

import android.content.Context;

/**
 * Fills a string resource's placeholders with the given values.
 */
public final class TextFormatter {

	private TextFormatter() {
	}

	public static CharSequence getText(Context context, int resId, Object... args) {
		return context.getString(resId, args);
	}
}
