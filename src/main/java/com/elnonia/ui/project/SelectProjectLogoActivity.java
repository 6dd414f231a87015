/*
 * Dialog screen for picking a project logo, with one grid of icon names and one of background
 * colors. Each grid allows at most one selection. Tapping a cell toggles it, clears the other
 * cells in that grid and records or clears the chosen value. The OK button sends both values back
 * with RESULT_OK only when both are set; otherwise it shows a toast naming the missing choice.
 */
package com.elnonia.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于修改项目图标
 *
 */
public class SelectProjectLogoActivity extends BaseDialogActivity {

    private GridView mSelectIcon;
    private GridView mSelectBg;
    private GridviewLogoIconAdapter mIconAdapter;
    private GridViewLogoBgAdapter mBgAdapter;
    /**
     * Hold one model per entry of icons and bgs, in the same order, so a grid position indexes
     * straight into them.
     */
    private List<ProjectIcon> mIcons;
    private List<ProjectBackground> mBacks;

    /**
     * Names must match string resources, because ProjectInfoModel.getLogoString looks the symbol
     * up again after turning hyphens back into underscores.
     */
    private String[] icons = { "icon_apple", "icon_android", "icon_html5", "icon_desktop",
            "icon_mobile_phone", "icon_tablet", "icon_github", "icon_dribbble", "icon_linux",
            "icon_windows", "icon_qrcode", "icon_bug", "icon_suitcase", "icon_beaker", "icon_plane",
            "icon_truck", "icon_money", "icon_book", "icon_music", "icon_facetime_video",
            "icon_picture", "icon_cloud", "icon_gift", "icon_coffee", "icon_heart", "icon_flag",
            "icon_bar_chart", "icon_lock", "icon_gears", "icon_fire" };
    /**
     * Color strings in #rrggbb form, returned unchanged as the background result.
     */
    private String[] bgs = { "#6b0516", "#ac050f", "#d61818", "#dc428e", "#9c2867", "#765c9d",
            "#6f6eb4", "#4761b5", "#286391", "#3c8cad", "#38a8aa", "#94ccc3", "#6ea182",
            "#15945f", "#5d8d0b", "#47634c", "#c19c01", "#ecba05", "#dc8310", "#aa6517",
            "#ac8671", "#805f4c", "#70736c", "#444444" };

    /**
     * An empty string means nothing is selected; the click listeners set or clear these values and
     * onClick checks them.
     */
    private String mResultIcon = "";
    private String mResultBack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_select_project_logo);
        initHeaderAndClassify();

        mSelectIcon = (GridView) findViewById(R.id.select_icon);
        mSelectBg = (GridView) findViewById(R.id.select_bg);
        initGridViews();
    }

    private void initGridViews() {
        // 填充ProjectIcons
        mIcons = new ArrayList<ProjectIcon>();
        // Every cell starts unselected, so the results start out empty to match.
        for (String iconstr : icons) {
            ProjectIcon icon = new ProjectIcon();
            icon.setIconName(iconstr);
            icon.setIsSelected(false);
            mIcons.add(icon);
        }

        mIconAdapter = new GridviewLogoIconAdapter(mActivity, mIcons);
        mSelectIcon.setAdapter(mIconAdapter);
        mSelectIcon.setOnItemClickListener(iconsOnItemClick);
        // 填充项目背景
        mBacks = new ArrayList<ProjectBackground>();
        for (String b : bgs) {
            ProjectBackground background = new ProjectBackground();
            background.setIsSelected(false);
            background.setBackgroundColor(b);
            mBacks.add(background);
        }

        mBgAdapter = new GridViewLogoBgAdapter(mActivity, mBacks);
        mSelectBg.setAdapter(mBgAdapter);
        mSelectBg.setOnItemClickListener(bgsOnItemClick);

    }

    private AdapterView.OnItemClickListener iconsOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ProjectIcon icon = mIcons.get(position);
            // Tapping the selected cell again deselects it and empties the result; tapping any
            // other cell clears all flags first, so at most one stays selected.
            if (icon.isSelected()) {
                icon.setIsSelected(false);
                mResultIcon = "";
            } else {
                for (ProjectIcon i : mIcons) {
                    i.setIsSelected(false);
                }
                icon.setIsSelected(true);
                mResultIcon = icon.getIconName();
            }
            // Tells the grid to redraw from the updated flags.
            mIconAdapter.notifyDataSetChanged();

        }
    };

    private AdapterView.OnItemClickListener bgsOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Follows the same toggle rule as the icon grid, with mResultBack holding the chosen
            // color.
            ProjectBackground back = mBacks.get(position);
            if (back.isSelected()) {
                back.setIsSelected(false);
                mResultBack = "";
            } else {
                for (ProjectBackground b : mBacks) {
                    b.setIsSelected(false);
                }
                back.setIsSelected(true);
                mResultBack = back.getBackgroundColor();
            }
            mBgAdapter.notifyDataSetChanged();
        }
    };

    private void initHeaderAndClassify() {
        Button finish = (Button) findViewById(R.id.btn_finish);
        finish.setText(android.R.string.ok);
        // The activity itself handles the OK button through onClick below.
        finish.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.set_project_logo);

        // Both section headers share one layout; each gets its own title and has its divider
        // hidden.
        View classify1 = findViewById(R.id.classify_1);
        TextView tv_title1 = (TextView) classify1.findViewById(R.id.tv_classify);
        View line = classify1.findViewById(R.id.line);
        line.setVisibility(View.INVISIBLE);

        tv_title1.setText(R.string.select_icon);
        View classify2 = findViewById(R.id.classify_2);
        TextView tv_title2 = (TextView) classify2.findViewById(R.id.tv_classify);
        View line2 = classify2.findViewById(R.id.line);
        line2.setVisibility(View.INVISIBLE);

        tv_title2.setText(R.string.select_background);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // The icon is checked first, so with nothing chosen only the icon prompt shows.
                if (TextUtils.isEmpty(mResultIcon)) {
                    ProjectUtil.showToast(mActivity, R.string.select_icon, Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(mResultBack)) {
                    ProjectUtil.showToast(mActivity, R.string.select_background,
                            Toast.LENGTH_SHORT);
                } else {
                    Intent result = new Intent();
                    // Turns every underscore into a hyphen, for example "icon_bar_chart" to
                    // "icon-bar-chart", which is the form ProjectInfoModel.getLogoString reverses.
                    result.putExtra("result_icon", mResultIcon.replace("_", "-"));
                    result.putExtra("result_back", mResultBack);
                    // The result is set before finish so the caller receives it in
                    // onActivityResult.
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
