/*
 * Orders projects by ascending appearance position, returning 1, -1 or 0 from explicit comparisons
 * instead of subtraction.
 */
package com.elnonia.ui.project;

import com.solrevia.core.project.Project;

import java.util.Comparator;

public class SortProjectByPos implements Comparator<Project> {

	@Override
	public int compare(Project lhs, Project rhs) {
		return lhs.getApperancePosition() > rhs.getApperancePosition() ? 1 : (lhs.getApperancePosition() < rhs.getApperancePosition() ? -1 : 0);
	}

}
