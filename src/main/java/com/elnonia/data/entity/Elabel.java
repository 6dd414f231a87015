/*
 * Wraps a project Label as a content row and maps its color name to one of the app's label color
 * resources. getLabelColorResId asks Task.labelFromColor for the label constant of the stored
 * color name and switches over sixteen known constants.
 */
package com.elnonia.data.entity;

import com.elnonia.R;
import com.solrevia.core.project.Label;
import com.solrevia.core.task.Task;

/**
 * 标签类的列表实体封装
 *
 */
public class Elabel implements IEntity {

    /**
     * Held as given; every getter reads it again on each call, so changes to the label show
     * through.
     */
    private final Label label;

    public Elabel(Label label) {
        this.label = label;
    }

    public String getLabelId() {
        return label.getLabelId();
    }

    public String getLabelName() {
        return label.getLabelName();
    }

    public String getLabelColor() {
        return label.getLabelColor();
    }

    public String getProjectId() {
        return label.getProjectId();
    }

    /**
     * The color resource (R.color.label_*) of this label's color name, or 0 for a name that is not
     * one of the label colors.
     */
    public int getLabelColorResId() {
        // Android never assigns resource id 0, so callers can test for it before passing the value
        // to a resource lookup, which would otherwise throw Resources.NotFoundException.
        switch (Task.labelFromColor(label.getLabelColor())) {
            case Task.LABEL_BLUE:
                return R.color.label_blue;
            case Task.LABEL_GREEN:
                return R.color.label_green;
            case Task.LABEL_ORANGE:
                return R.color.label_orange;
            case Task.LABEL_PURPLE:
                return R.color.label_purple;
            case Task.LABEL_RED:
                return R.color.label_red;
            case Task.LABEL_YELLOW:
                return R.color.label_yellow;
            case Task.LABEL_SHALLOW_GREEN:
                return R.color.label_shallow_green;
            case Task.LABEL_YOUNG_BLUE:
                return R.color.label_young_blue;
            case Task.LABEL_WILLOW:
                return R.color.label_willow;
            case Task.LABEL_VIOLET:
                return R.color.label_violet;
            case Task.LABEL_RED_IN:
                return R.color.label_red_in;
            case Task.LABEL_PEONY:
                return R.color.label_peony;
            case Task.LABEL_LEAD:
                return R.color.label_lead;
            case Task.LABEL_GARDENIA:
                return R.color.label_gardenia;
            case Task.LABEL_PEACH:
                return R.color.label_peach;
            case Task.LABEL_WALNUT:
                return R.color.label_walnut;
            default:
                return 0;
        }
    }

    @Override
    public boolean isData() {
        return true;
    }

    @Override
    public int type() {
        return IEntity.TYPE_CONTENT;
    }
}
