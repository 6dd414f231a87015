/*
 * Test screen whose one button requests a project overview for a fixed id, only logging when it
 * succeeds. It then opens Test2Activity at once, without waiting for the reply.
 */
package com.elnonia.ui.uitest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.MyLog;
import com.solrevia.core.api.WebApiOverviewNumsResponse;
import com.solrevia.core.project.ProjectManager;

public class TestProjectMethodsActivity extends BaseActivity {
	
	private String projectId = "11533c14fd2b4f84a1899310d91b9731";
	
	private String topicId = "6e3c6e83edb7417c8be2a6048368a6ef";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testui);
		Button test = (Button) findViewById(R.id.test);
		test.setOnClickListener(this);
	}
	
	private long getTime(){
		return System.currentTimeMillis();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test:
			// All four counts passed to onSuccess are ignored; success only writes a log line.
			ProjectManager.getInstance().getProjectOverviewById("24f67d2f978886", new WebApiOverviewNumsResponse() {
				
				@Override
				public void onSuccess(int num_all_tasks, int num_completed_tasks,
						int num_overdue_tasks, int num_archived_tasks) {
					MyLog.log("test activity onSuccess");
					
				}
			});
			// Starts right after the request is issued, not in the callback, so Test2Activity
			// opens whether or not the overview call succeeds.
			startActivity(new Intent(mActivity, Test2Activity.class));
			break;
		}
	}

}
