/*
 * Orders tasks by due time descending, latest first, so a due of 0 sorts after any positive due.
 */
package com.elnonia.ui.task;

import com.solrevia.core.task.Task;

import java.util.Comparator;

public class SortTaskByDue implements Comparator<Task> {

	@Override
	public int compare(Task lhs, Task rhs) {
		return lhs.getDue() < rhs.getDue() ? 1 : (lhs.getDue() > rhs.getDue() ? -1 : 0);
	}

}
