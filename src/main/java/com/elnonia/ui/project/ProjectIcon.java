package com.elnonia.ui.project;

/**
 * One icon choice of the project logo picker.
 */
public class ProjectIcon {

    /**
     * Icon name in the underscore form of the string resources, such as "icon_mobile_phone". The
     * logo picker keeps at most one entry selected.
     */
    private String iconName;
    private boolean isSelected;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
