/*
 * A theme swatch: a FrameLayout that holds a 50dp color image at its center and a 20dp check icon
 * in the bottom-right corner, shown only while the view is selected. Every constructor runs
 * initView, so both child views exist before setBackGround or setSelected is called.
 */
package com.elnonia.ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnonia.R;
import com.elnonia.core.utils.UiUtil;

public class ChangeSkinSelectView extends FrameLayout {

    private ImageView mColorButton;
    private ImageView mIcon;
    private boolean isSelected = false;



    public ChangeSkinSelectView(Context context) {
        super(context);
        initView(context);
    }

    public ChangeSkinSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChangeSkinSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mColorButton = new ImageView(context);
        LayoutParams lpBtn = new LayoutParams(UiUtil.dp2px(context, 50), UiUtil.dp2px(context, 50));
        lpBtn.gravity = Gravity.CENTER;
        mColorButton.setLayoutParams(lpBtn);
        addView(mColorButton);

        mIcon = new ImageView(context);
        LayoutParams lpImg = new LayoutParams(UiUtil.dp2px(context, 20), UiUtil.dp2px(context, 20));
        lpImg.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mIcon.setLayoutParams(lpImg);
        mIcon.setImageResource(R.drawable.icon_choose_skin);
        // The icon starts as GONE, so it takes no space in the layout until setSelected(true)
        // makes it visible.
        mIcon.setVisibility(GONE);
        addView(mIcon);
    }

    public void setBackGround(int resID) {
        mColorButton.setImageResource(resID);
    }

    /**
     * Overrides View's selection without calling super, so the state lives only in the isSelected
     * field and the icon's visibility; isSelected() below reads that same field.
     */
    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        if(isSelected)
            mIcon.setVisibility(VISIBLE);
        else mIcon.setVisibility(GONE);
    }


    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
