package com.elnonia.data.entity;

/**
 * 带图标的标签: a label row with an icon in front, used as a clickable entry (for example "new
 * team"). It is not an EntityLabel, so lists can tell the two apart with instanceof.
 */
public class EntityLabelWithHeader implements IEntity {

    public String data;
    /**
     * Drawable resource of the icon.
     */
    public int headerResId;

    @Override
    public boolean isData() {
        return false;
    }

    @Override
    public int type() {
        return IEntity.TYPE_LABEL;
    }
}
