/*
 * Orders Etask objects by due time descending, so later dues come first and equal dues compare as
 * 0.
 */
package com.elnonia.ui.task;

import com.elnonia.data.entity.Etask;

import java.util.Comparator;

public class SortEtasksByDue implements Comparator<Etask> {

	@Override
	public int compare(Etask lhs, Etask rhs) {
		return lhs.getDue() < rhs.getDue() ? 1 : (lhs.getDue() > rhs.getDue() ? -1 : 0);
	}

}
