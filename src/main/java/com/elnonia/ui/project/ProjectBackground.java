/*
 * Holds one background color choice for the logo picker, as a color string, plus whether that cell
 * is currently selected.
 */
package com.elnonia.ui.project;

/**
 * projectBackground
 * @Description: 项目背景
 */
public class ProjectBackground {

    private String backgroundColor;
    private boolean isSelected;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
