/*
 * Orders projects by ascending preference star position, returning 1, -1 or 0 from explicit
 * comparisons of the two values.
 */
package com.elnonia.ui.project;

import com.solrevia.core.project.Project;

import java.util.Comparator;

public class SortProjectByStarPos implements Comparator<Project> {

	@Override
	public int compare(Project lhs, Project rhs) {
		return lhs.getPreferenceStarPosition() > rhs.getPreferenceStarPosition() ? 1
				: (lhs.getPreferenceStarPosition() < rhs.getPreferenceStarPosition() ? -1 : 0);
	}

}
