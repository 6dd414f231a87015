/*
 * Orders tasks by position ascending, lowest first, with ties comparing as 0.
 */
package com.elnonia.ui.task;

import com.solrevia.core.task.Task;

import java.util.Comparator;

public class SortTaskByPosition implements Comparator<Task> {

	@Override
	public int compare(Task lhs, Task rhs) {
		return lhs.getPosition() > rhs.getPosition() ? 1 : (lhs.getPosition() < rhs
                .getPosition() ? -1 : 0);
	}

}
