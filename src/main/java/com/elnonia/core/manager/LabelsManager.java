/*
 * Turns a task's labels into small colored TextView chips and appends them to a FlowLayout.
 * showLabels walks the task's own list of label ids, while showDetailLabels probes a fixed
 * sequence of color slots on an Etask. Both resolve each id through the LabelManager cache and
 * hand a color resource and a name to newLabelDetail. newLabelDetail builds the chip with
 * getTaskBoardLabelView and then styles it with setLabel, so padding, text style and the shared
 * background are set before the per-label color is applied. No method here removes existing
 * children, so every call appends to whatever the layout already holds.
 */
package com.elnonia.core.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.UiThread;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.entity.Elabel;
import com.elnonia.data.entity.Etask;
import com.solrevia.core.project.Label;
import com.solrevia.core.project.LabelManager;
import com.solrevia.core.task.Task;

public class LabelsManager {


    /**
     * Appends one chip per id in task.getLabels(), in array order, so the chip order follows the
     * id order stored on the task.
     */
    public static void showLabels(Activity activity, FlowLayout mFlLayout, Task task) {
        String[] labels = task.getLabels();
        for (String labelId : labels) {
            //加载标签id对应标签颜色
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            // A null result means the id is not in the local cache, and no chip is drawn for it;
            // the chip count can therefore be lower than the id count, unlike showDetailLabels,
            // which still draws an unnamed chip.
            if (label != null) {
                // Elabel supplies both the color resource id and the display name; a color id of 0
                // makes setLabel paint the chip black.
                Elabel labelObj = new Elabel(label);
                mFlLayout.addView(newLabelDetail(activity, labelObj.getLabelColorResId(), labelObj.getLabelName()));

            }
        }
    }


    /*
    * 标签的显示
    * */
    @UiThread
    public static void showDetailLabels(Activity activity, FlowLayout mFlLayout, Etask task) {
        // Each block below tests one color index with hasLabel, fetches the label id stored for
        // that index, and draws a chip in the paired R.color resource; labelName is reset to empty
        // at the start of each block so a name found earlier cannot carry over when this lookup
        // misses. The block order is the chip order in the layout: a task holding indexes 2 and 14
        // shows the gardenia chip before the green one.
        String labelName = "";
        //显示标签
        if (task.hasLabel(1)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(1);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            // When the cache has no label for the id the chip is still added with an empty name,
            // which setLabel turns into a blank chip at least 40 pixels wide.
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_blue, labelName));
        }
        if (task.hasLabel(14)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(14);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_gardenia, labelName));
        }
        if (task.hasLabel(2)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(2);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_green, labelName));
        }
        if (task.hasLabel(13)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(13);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_lead, labelName));
        }
        if (task.hasLabel(3)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(3);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_orange, labelName));
        }
        if (task.hasLabel(15)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(15);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_peach, labelName));
        }
        if (task.hasLabel(12)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(12);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_peony, labelName));
        }
        if (task.hasLabel(4)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(4);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_purple, labelName));
        }
        if (task.hasLabel(5)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(5);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_red, labelName));
        }
        if (task.hasLabel(11)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(11);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_red_in, labelName));
        }
        if (task.hasLabel(7)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(7);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_shallow_green, labelName));
        }
        if (task.hasLabel(10)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(10);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_violet, labelName));
        }

        if (task.hasLabel(16)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(16);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_walnut, labelName));
        }
        if (task.hasLabel(9)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(9);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_willow, labelName));
        }
        if (task.hasLabel(6)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(6);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();

            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_yellow, labelName));
        }
        if (task.hasLabel(8)) {
            //加载标签id对应标签颜色
            labelName = "";
            String labelId = task.getLabelIdByColor(8);
            Label label = LabelManager.getInstance().fetchLabelFromCacheByLabelId(labelId);
            if (label != null) {
                labelName = label.getLabelName();
            }
            mFlLayout.addView(newLabelDetail(activity, R.color.label_young_blue, labelName));
        }
    }


    /**
     * Returns the chip without attaching it; the caller adds it to a layout. color is a color
     * resource id, or 0 for black.
     */
    public static TextView newLabelDetail(Activity activity, int color, String text) {
        TextView textView = getTaskBoardLabelView(activity);
        setLabel(activity, textView, text, color);
        return textView;
    }


    /**
     * Builds an unattached, non-clickable chip that sizes itself to its text; the label color is
     * not set here but later by setLabel.
     */
    public static TextView getTaskBoardLabelView(Context activity) {

        TextView tvLabel = new TextView(activity);

        tvLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // getDimension returns pixels as a float and the int cast truncates, so for example 6.75
        // pixels becomes 6.
        int pl = (int) activity.getResources().getDimension(R.dimen.label_padding_left);
        int pt = (int) activity.getResources().getDimension(R.dimen.label_padding_top);
        int pb = (int) activity.getResources().getDimension(R.dimen.label_padding_bottom);

        // The left padding value is used on both sides, giving equal horizontal padding, while top
        // and bottom come from their own dimensions.
        tvLabel.setPadding(pl, pt, pl, pb);
        //标签设置
        tvLabel.setTextColor(Color.WHITE);
        // setTextSize(float) takes scaled pixels, so 12 here means 12 sp.
        tvLabel.setTextSize(12);
        // This background must inflate to a GradientDrawable, because setLabel casts it to one to
        // set its color.
        tvLabel.setBackgroundResource(R.drawable.shape_label_rectangle);
        tvLabel.setClickable(false);

        return tvLabel;
    }


    /*
* 标签的设置
* */

    public static void setLabel(Activity activity, TextView mTvLabel, String lname, int labelColor) {
        // lname must not be null, since equals is called on it. An empty name leaves the text
        // unset and gives the chip a 40 pixel minimum width so it still shows as a colored block.
        if (lname.equals("")) {
            mTvLabel.setMinWidth(40);
        } else {
            mTvLabel.setText(lname);
        }
        // mutate() gives this view its own drawable state; without it, coloring one chip could
        // also recolor other views that share the same shape_label_rectangle resource.
        GradientDrawable gd = (GradientDrawable) mTvLabel.getBackground().mutate();
        // 0 is treated as no color resource and drawn black; any other value is resolved through
        // Resources.getColor, which throws if it is not a valid color resource id.
        if (labelColor == 0) {
            gd.setColor(Color.BLACK);
        } else {
            gd.setColor(activity.getResources().getColor(labelColor));
        }
    }

}
