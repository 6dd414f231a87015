/*
 * Hosts a paged view of a project's task groups and loads the project through LoadProjectTask. The
 * intent's type picks the source. Type 1, the default, carries a serialized Project and loads it
 * only when the network check passes. Any other type carries just a projectId string and loads it
 * without that check. The static helpers assignTasksToGroups and loadProjectTasks work on a given
 * activity instance. The affixture button hands the current project and composite project to
 * ProjectAffixtureActivity, and the render button goes back.
 */
package com.elnonia.ui.tasklist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elnonia.R;
import com.elnonia.core.base.AppManager;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.core.view.ProgressView;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.DragState;
import com.elnonia.data.model.Project;
import com.elnonia.data.model.TaskGroup;
import com.elnonia.lib.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectTaskActivity extends BaseActivity {

    ArrayList items;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    CirclePageIndicator mIndicator;
    Button nameButton;
    private Button affixtureButton;
    Button actionButton;
    int pageIndex = 0;
    public int type;
    public Project project;
    PagerContainer container;
    CompositeProject compositeProject;
    ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projecttask);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.page_header);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The progress view is placed below the page header and centred horizontally.
        progressView = new ProgressView(context, params);
        
        AppManager.register(context);
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            pageIndex = 0;
            project = (Project) getIntent().getSerializableExtra("project");
            if (NetworkUtils.checkNetwork(context, true, false)) {
                loadProject(project.id);
            }
        }
        else {
            String projectId = getIntent().getStringExtra("projectId");
            loadProject(projectId);
        }
        
        affixtureButton = (Button) this.findViewById(R.id.affixture);
        nameButton = (Button) this.findViewById(R.id.save);
        // 设置项目名称
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),  
                "fonts/fontawesome-webfont.ttf");
        actionButton = (Button) this.findViewById(R.id.render);
        // Only a type 1 launch has a Project object at this point, so the icon and name are set
        // here only in that case.
        if (type == 1) {
            actionButton.setText(IconUtils.getIcon(context, project.icon));
            nameButton.setText(project.name);
        }
        actionButton.setTypeface(typeface);
        actionButton.setOnClickListener(this);
        
        affixtureButton.setTypeface(typeface);
        affixtureButton.setOnClickListener(this);
        
        container = (PagerContainer) this.findViewById(R.id.pager_container);
        viewPager = container.getViewPager();
    }
    
    private void loadProject(String projectId) {
        LoadProjectTask loadProjectTask = new LoadProjectTask(this, (byte) 0);
        loadProjectTask.execute(new String[]{projectId});
    }

    // 任务排序后放入各自的分组，再对分组排序
    static void assignTasksToGroups(ProjectTaskActivity activity, List groups, List tasks) {
        // Tasks are sorted with DragStateComparator before they are spread out, so each group's
        // list gets its tasks appended in that order. Every task's entryId must equal the id of
        // one of the groups, because the lookup result is used directly. Groups are then reordered
        // in place with TaskGroupComparator. For example, with groups g1 and g2 and sorted tasks
        // a(g2), b(g1), c(g2), g2 gets a then c and g1 gets b.
        Map map = new HashMap();
        Collections.sort(tasks, new DragStateComparator(activity));
        for (TaskGroup group : (List<TaskGroup>) groups) {
            map.put(group.id, group);
        }
        for (DragState task : (List<DragState>) tasks) {
            ((TaskGroup) map.get(task.entryId)).tasks.add(task);
        }
        Collections.sort(groups, new TaskGroupComparator(activity));
    }

    static void loadProjectTasks(ProjectTaskActivity activity) {
        // Requires activity.project to be set, since its id is the only argument given to
        // LoadProjectTasksTask.
        new LoadProjectTasksTask(activity, (byte) 0).execute(new String[]{activity.project.id});
    }
    
    static final String CUR_PAGE_INDEX = "cur_page";
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestart() {
        // Each restart reloads the project by the id of the current project field when the network
        // check passes.
        if (NetworkUtils.checkNetwork(context, true, false)) {
            loadProject(project.id);
            String key = CUR_PAGE_INDEX + pageIndex;
        }
        super.onRestart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        // The indicator's current page is saved into pageIndex only when an indicator exists;
        // otherwise the previous value is kept.
        if (mIndicator != null) {
            pageIndex = mIndicator.getCurrentPage();
        }
        super.onStop();
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Only non-null extras are added, so when compositeProject is missing the affixture
            // screen falls back to placeholders and its own member load.
            case R.id.affixture:
                intent = new Intent(context, ProjectAffixtureActivity.class);
                if (compositeProject != null) {
                    intent.putExtra("compositeProject", compositeProject);
                }
                if (project != null) {
                    intent.putExtra("project", project);
                }
                openActivity(intent);
            break;
            case R.id.render:
                goBack();
            break;
        }
    }
}
