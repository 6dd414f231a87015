/*
 * Wraps a notifier Activity as a content row of the mixed lists. Each getter forwards to the
 * wrapped activity on every call, so the wrapper keeps no copy of its values.
 */
package com.elnonia.data.entity;

import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Activity;

/**
 * 动态类的列表实体封装
 *
 */
public class Eactivity implements IEntity {

    /**
     * Set once in the constructor; if it is null, every getter throws NullPointerException.
     */
    private final Activity activity;

    public Eactivity(Activity activity) {
        this.activity = activity;
    }

    public String getTargetAppName() {
        return activity.getTargetAppName();
    }

    public String getSenderDisplayName() {
        return activity.getSenderDisplayName();
    }

    public String getSenderAvatarUrl() {
        return activity.getSenderAvatarUrl();
    }

    public Action getAction() {
        return activity.getAction();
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
