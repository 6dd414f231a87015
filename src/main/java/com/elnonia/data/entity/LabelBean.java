/*
 * Pairs a Label with an int color; Etask fills its labelBeanList with these.
 */
package com.elnonia.data.entity;

import com.solrevia.core.project.Label;

/**
 * 标签颜色封装类，保存标签及其颜色
 */
public class LabelBean {

    public Label label;
    public int color;

    public LabelBean(Label label, int color) {
        this.label = label;
        this.color = color;
    }

}
