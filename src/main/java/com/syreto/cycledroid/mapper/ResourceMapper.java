/*
 * Maps a value to an int Android string resource ID.
 */
package com.syreto.cycledroid.mapper;

public interface ResourceMapper<T> {
	
	int getResource(T value);
}
