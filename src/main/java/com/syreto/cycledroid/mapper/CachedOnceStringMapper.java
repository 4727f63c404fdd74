/*
 * Builds two hash maps in the constructor with a SimpleStringMapper, in one pass over all values,
 * so later lookups in either direction never consult resources again.
 */
package com.syreto.cycledroid.mapper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the strings of all given values once, at construction, and maps them both ways.
 */
public class CachedOnceStringMapper<T> implements StringMapper<T> {

	private final Map<T, String> strings = new HashMap<T, String>();
	private final Map<String, T> values = new HashMap<String, T>();

	public CachedOnceStringMapper(ResourceMapper<T> resources, Context context, T[] all) {
		StringMapper<T> mapper = new SimpleStringMapper<T>(resources, context);
		for (T value : all) {
			String string = mapper.getString(value);
			strings.put(value, string);
			// When two values give the same string, the later one in all wins the reverse entry; a
			// value outside all gets null from getString.
			values.put(string, value);
		}
	}

	public String getString(T value) {
		return strings.get(value);
	}

	/**
	 * @return the value whose string this is, or null for null or an unknown string
	 */
	public T reverseMapping(String string) {
		return values.get(string);
	}
}
