/*
 * Turns a value into display text; SimpleStringMapper and CachedStringMapper implement it.
 */
package com.syreto.cycledroid.mapper;

public interface StringMapper<T> {
	
	String getString(T value);
}
