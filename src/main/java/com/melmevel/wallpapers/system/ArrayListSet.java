package com.melmevel.wallpapers.system;

import java.util.ArrayList;

/**
 * An ArrayList that holds each element once: adding an element it already contains changes nothing.
 */
public final class ArrayListSet<E> extends ArrayList<E> {
	@Override
	public boolean add(E element) {
		// Duplicates are found with equals by a linear scan; adding one returns false.
		return !contains(element) && super.add(element);
	}

	@Override
	public void add(int index, E element) {
		// A duplicate is dropped before the index is checked, so even an out-of-range index then
		// doesn't throw.
		if (!contains(element)) {
			super.add(index, element);
		}
	}
}
