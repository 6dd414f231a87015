package com.elnonia.lib.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 实现这个接口暴露setter，让轻量构造pull-to-refresh成为可能
 */
public interface ILoadingLayout {
    /**
     * 设置最后更新标签 Label
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 设置加载动画
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * 设置下拉标签
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新标签
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置释放标签
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置Text typeface
     */
    public void setTextTypeface(Typeface tf);
}
