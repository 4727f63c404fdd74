/*
 * Returns display text for values, looking each one up once through a SimpleStringMapper built
 * from the given resource mapping and context. Later calls for an equal value are answered from a
 * HashMap instead of asking the context again.
 */
package com.syreto.cycledroid.mapper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CachedStringMapper<T> implements StringMapper<T> {

	private final Map<T, String> cache;
	private final SimpleStringMapper<T> subMapper;

	public CachedStringMapper(ResourceMapper<T> resources, Context context) {
		this.cache = new HashMap<T, String>();
		this.subMapper = new SimpleStringMapper<T>(resources, context);
	}

	public String getString(T object) {
		String result = cache.get(object);
		if (result == null) {
			result = subMapper.getString(object);
			cache.put(object, result);
		}
		return result;
	}
}
