/*
 * Shows a project's members in a grid and loads them when only a basic project is known. onCreate
 * takes either a full CompositeProject or a plain Project from the arguments, preferring the
 * composite. onCreateView fills memberList from the composite's members, or with blank Member
 * objects when only the Project is known. onStart then starts LoadMembersTask for that project
 * when the network is up.
 */
package com.elnonia.ui.tasklist;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.elnonia.R;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.data.model.CompositeProject;
import com.elnonia.data.model.Member;
import com.elnonia.data.model.Project;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach and used as the context of the grid adapter and the network check.
     */
    public Activity hostActivity;
    
    public CompositeProject compositeProject;
    public CompositeProject secondCompositeProject;
    Project project;
    
    GridView gridView;
    private Button leftButton;
    private Button rightButton;
    
    ArrayList memberList;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments() must be non-null here; with neither key present, both project fields
            // stay null.
            if (this.getArguments().containsKey("compositeProject")) {
                    compositeProject = (CompositeProject)this.getArguments().getSerializable("compositeProject");                   
            }
            else if (this.getArguments().containsKey("project")) {
                project = (Project)this.getArguments().getSerializable("project");
            }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View menuFragmentView = inflater.inflate(R.layout.menu_fragment_layout, null, false);
            
            memberList = new ArrayList();
            
            leftButton = (Button)menuFragmentView.findViewById(R.id.left_button);
            rightButton = (Button)menuFragmentView.findViewById(R.id.right_button);
           
            gridView = (GridView)menuFragmentView.findViewById(R.id.menu_fragment_ui_grid);
            
            // Copies the composite's members so that the adapter holds its own list.
            if (compositeProject!=null) {
                Iterator iterator = compositeProject.members.iterator();
                while (iterator.hasNext()) {
                    memberList.add((Member)iterator.next());
                }
            }
            else {
                // One blank Member per memberCount, so the grid shows that many cells.
                for (int i=0; i<project.memberCount; i++) {
                    memberList.add(new Member());
                }
            }
            
            MembersAdapter membersAdapter = new MembersAdapter(hostActivity, memberList); 
            gridView.setAdapter(membersAdapter);
            
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);

            return menuFragmentView;
    }
    
    
    @Override
    public void onStart() {
            // A full CompositeProject already carries its members, so loading only happens for a
            // plain Project with a connection.
            if (compositeProject==null) {
                if (NetworkUtils.isConnected(hostActivity, false, false)) {
                    LoadMembersTask memberTask = new LoadMembersTask(this, (byte) 0);
                    if (project!=null) {
                        memberTask.execute(new String[]{project.id});
                    }
                }
            }
            
            super.onStart();
    }
    
    @Override
    public void onStop() {
            super.onStop();
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
