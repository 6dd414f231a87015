/*
 * Shows a read-only summary of one project passed in through the intent: its name, its tags, its
 * description and a grid of members. When a serialized CompositeProject extra is present, its
 * members and group label fill the screen. Otherwise the grid gets blank Member placeholders, one
 * per project.memberCount, and onStart launches LoadProjectMembersTask with the project id. The
 * back button is the only click that is handled.
 */
package com.elnonia.ui.tasklist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.IconUtils;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Member;
import com.elnonia.data.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectAffixtureActivity extends BaseActivity {

    ArrayList taskItems;
    GridView gridView;
    public CompositeProject compositeProject;
    public CompositeProject compositeProjectRef;
    Project project;
    Intent intent;
    TextView projectNameView;
    TextView tagsView;
    TextView descriptionView;
    TextView labelView;
    Typeface typeface;
    Member emptyTask;
    private Button backButton;
    private Button saveButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTask = new Member();
        emptyTask.id = "-1";
        setContentView(R.layout.activity_projectaffixture);
        
        // The loading indicator from the layout starts hidden on this screen.
        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        
        // The icon font is applied to the back button so the glyph returned by IconUtils.getIcon
        // for the project's icon shows as an icon.
        typeface = Typeface.createFromAsset(getAssets(),  
                "fonts/fontawesome-webfont.ttf");
        backButton = (Button) this.findViewById(R.id.render);
        projectNameView = (TextView) this.findViewById(R.id.project);
        labelView = (TextView) this.findViewById(R.id.text_label);
        tagsView = (TextView) this.findViewById(R.id.tagsmain);
        descriptionView = (TextView) this.findViewById(R.id.text_desc);
        backButton.setTypeface(typeface);
        backButton.setOnClickListener(this);
        
        intent = this.getIntent();
        compositeProject = (CompositeProject) intent.getSerializableExtra("compositeProject");
        // The project extra must be present, since its icon, name, tags and description are read
        // below; compositeProject may be absent.
        project = (Project) intent.getSerializableExtra("project");
        backButton.setText(IconUtils.getIcon(context, project.icon));
        
        saveButton = (Button) this.findViewById(R.id.save);
        saveButton.setText(R.string.affixture_save);
        
        projectNameView.setText(project.name); // 项目名
        
        gridView = (GridView) this.findViewById(R.id.gridview);
        taskItems = new ArrayList();
        
        String tags = "";
        // Joins tag names with commas and no spaces, e.g. tags A, B and C give "A,B,C"; a null or
        // empty tag list leaves the text empty.
        if (project.tags != null && project.tags.size() != 0) {
        	tags = ((Member) project.tags.get(0)).name;
            int tagCount = project.tags.size();
            for (int i = 1; i < tagCount; i++) {
                tags += ("," + ((Member) project.tags.get(i)).name);
            }
        }
        tagsView.setText(tags); // 项目标签

        descriptionView.setText(project.description); // 项目描述
        
        // 添加成员
        if (null != compositeProject) {
        	for (Member taskItem : (List<Member>) compositeProject.members) {
        		taskItems.add(taskItem);
            }
        	labelView.setText(compositeProject.info.group.name);
        }
        else {
        	// With no composite project there is one blank Member cell per project.memberCount; a
        	// count of zero or less leaves the grid empty.
        	for (int i = 0; i < project.memberCount; i++) {
	        	taskItems.add(new Member());
	        }
        }
        
        gridView.setAdapter(new MembersAdapter(context, taskItems));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.render:
                goBack();
            break;
        }
    }
    
    @Override
    protected void onStart() {
        // Members are requested only when no composite project was passed in and the network check
        // succeeds; the task runs only if a project is set.
        if (null == compositeProject) {
            if (NetworkUtils.checkNetwork(context, false, false)) {
                LoadProjectMembersTask loadProjectMembersTask = new LoadProjectMembersTask(this, (byte) 0);
                if (project != null) {
                    loadProjectMembersTask.execute(new String[]{project.id});
                }
            }
        }
        super.onStart();
    }
}
