/*
 * Turns a value into text on every call by asking the ResourceMapper for its resource ID and
 * resolving that ID with Context.getString, with no caching.
 */
package com.syreto.cycledroid.mapper;

import android.content.Context;

public class SimpleStringMapper<T> implements StringMapper<T> {

	private final ResourceMapper<T> resources;
	private final Context context;

	public SimpleStringMapper(ResourceMapper<T> resources, Context context) {
		this.resources = resources;
		this.context = context;
	}

	public String getString(T object) {
		return context.getString(resources.getResource(object));
	}
}
