/*
 * Orders task lists by position ascending, lowest first, with equal positions comparing as 0.
 */
package com.elnonia.ui.task;

import com.solrevia.core.task.List;

import java.util.Comparator;

public class SortListByPosition implements Comparator<List> {

	@Override
	public int compare(List lhs, List rhs) {
		return lhs.getPosition() > rhs.getPosition() ? 1 : (lhs.getPosition() < rhs
				.getPosition() ? -1 : 0);
	}

}
