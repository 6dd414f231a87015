/*
 * Filters the user's projects by the text typed in a search box that sits in the toolbar, and
 * opens the tapped project's task board. The project list comes from
 * ProjectUtil.groupProjectsSearch. Past search words come from WtSharedPreferences and feed the
 * box's autocomplete dropdown. Every text change runs through afterTextChanged, which shows or
 * hides that dropdown and pushes the text into the list adapter's filter. A word is saved to
 * history only when a project is tapped with a non-empty query. Tapping the main layout or Up
 * closes the screen.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.main.ListViewProjectsAdapter;
import com.elnonia.ui.task.ProjectTaskBoardActivity;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements TextWatcher {

    private RelativeLayout layout_search, layout_main;
    private AutoCompleteTextView et;
    private ListView lv;
    private ListViewProjectsAdapter adapter_projects;
    private ArrayList<IEntity> data;
    private Toolbar mToolBar;
    private String[] words;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        initActionBar();

        // 初始化控件
        layout_main = (RelativeLayout) findViewById(R.id.layout_main);
        layout_main.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);
        // The negative left padding pulls the list rows 20 pixels to the left.
        lv.setPadding(-20, 0, 0, 0);

        data = ProjectUtil.groupProjectsSearch(mActivity);
        adapter_projects = new ListViewProjectsAdapter(mActivity, data, false);

        // 无项目提示文字
        tv_empty = new TextView(mActivity);
        tv_empty.setGravity(Gravity.CENTER);
        tv_empty.setTextColor(getResources().getColor(R.color.text_grey));
        tv_empty.setTextSize(20);
        // The placeholder shows the no-project text only when the list is empty at start;
        // otherwise it has no text until setEmptyShow changes it.
        if (data.size() == 0) {

            tv_empty.setText(R.string.no_project);
        }
        // addContentView layers the placeholder on top of the existing layout instead of replacing
        // it.
        addContentView(tv_empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        lv.setAdapter(adapter_projects);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 缓存搜索记录
                String word = et.getEditableText().toString();
                if (!TextUtils.isEmpty(word)) {
                    WtSharedPreferences.addWord_search(mActivity, word);
                }

                // data.get(position) is cast to Eproject, so this listener expects each entry at a
                // clicked position to be a project.
                Eproject eproject = (Eproject) data.get(position);
                Intent intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("projectName", eproject.getName());
                intent.putExtra("projectId", eproject.getProjectId());
                startActivityAnim(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_main:
            finishAnim();
            break;
        }
    }

    private void initActionBar() {

        // 缓存搜索记录
        words = WtSharedPreferences.getWord_search(mActivity);

        layout_search = (RelativeLayout) View.inflate(this, R.layout.actionbar_search, null);
        mToolBar = initToolBarAndSetSupportActionBar(R.string.app_name, true);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;

        // 初始化控件
        et = (AutoCompleteTextView) layout_search.findViewById(R.id.et_search);

        // With no history the field gets no adapter, and the dropdown code elsewhere is skipped by
        // the same length check.
        if (words.length != 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview_search_auto, words);
            et.setAdapter(adapter);
        }

        // 让输入框获得焦点
        et.requestFocus();
        et.addTextChangedListener(this);

        // The inflated search layout is added inside the Toolbar, filling its width and anchored
        // to the top left.
        mToolBar.addView(layout_search, lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 让输入提示框格式化之后下拉显示
        if (hasFocus && words.length != 0) {
            // The dropdown is shown once the window actually has focus, not already in onCreate.
            et.showDropDown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finishAnim();
            break;
        }
        // Returning true for every item marks each menu selection as handled, not only Up.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each history word is written to the error log under the "kankan" tag on every edit.
        if (words.length != 0) {
            for (String word : words) {
                Logger.error("kankan", word);
            }
        }

        // Example: typing "a" hides the history list. Deleting back to "" shows it again, but only
        // if there is history.
        if (TextUtils.isEmpty(s.toString()) && words.length != 0) {
            // 仅弹出提示历史搜索记录
            et.showDropDown();
        } else if (words.length != 0) {
            et.dismissDropDown();
        }

        // Both the ListView's filter text and the adapter's Filter receive the current query,
        // including the empty string, so clearing the box also runs the filter.
        lv.setFilterText(s.toString());
        adapter_projects.getFilter().filter(s.toString());
    }

    public void setEmptyShow(boolean showEmpty) {
        // Showing swaps the placeholder text to the no-result message. Hiding uses INVISIBLE, so
        // the view keeps its space in the layout.
        if (showEmpty) {
            tv_empty.setText(R.string.no_result);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.INVISIBLE);
        }
    }
}
