/*
 * Immutable holder: both fields are final and set only by the constructor, with no null checks.
 */
package com.syreto.cycledroid.model;

/**
 * Two values kept together, such as a formatted value and its unit.
 */
public class Pair<F, S> {
	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
