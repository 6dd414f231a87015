/*
 * Orders labels by the byte length of their names in the platform default charset, shorter first;
 * names of equal length compare as equal whatever their text.
 */
package com.elnonia.ui.task;

import com.elnonia.data.entity.LabelBean;

import java.util.Comparator;

public class SortLabelBeanByName implements Comparator<LabelBean> {

	@Override
	public int compare(LabelBean lhs, LabelBean rhs) {
		return lhs.label.getLabelName().getBytes().length == rhs.label
				.getLabelName().getBytes().length ? 0 : (lhs.label
				.getLabelName().getBytes().length > rhs.label.getLabelName()
				.getBytes().length ? 1 : -1);
	}

}
