/*
 * Shows the project templates of the team passed in the "teamId" extra and returns the tapped
 * template's id as the "templateId" result. Each onResume requests the templates from
 * ProjectManager and shows a progress bar until the callback arrives. On success the shared
 * mTemplates list is refilled and the adapter is built on the UI thread. A team id of "-1" ends
 * the dialog with a toast before any request.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.ProjectUtil;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.project.ProjectTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectTemplateActivity extends BaseDialogActivity {

	private String mTeamId;
	private ListView mListView;
	private ListViewProjectTemplateAdapter mAdapter;
	/**
	 * Backs both the adapter and the click handler, so row positions index it directly.
	 */
	private List<ProjectTemplate> mTemplates = new ArrayList<ProjectTemplate>();
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);
		mTeamId = getIntent().getStringExtra("teamId");
		findViewById(R.id.btn_finish).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.select_template);
		mListView = (ListView) findViewById(R.id.lv);
		mProgress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ("-1".equals(mTeamId)) {// 团队id为-1时没有可用模板
			ProjectUtil.showToast(mActivity, R.string.no_templates, Toast.LENGTH_SHORT);
			finish();
			// Returning skips the template request for this team id.
			return;
		}

		mProgress.setVisibility(View.VISIBLE);
		ProjectManager.getInstance().getProjectTemplatesByTeamId(mTeamId, new WebApiWithObjectsResponse() {
			@Override
			public void onSuccess(Object[] response) {
				ProjectTemplate[] projectTemplates = (ProjectTemplate[]) response;
				// Cleared first so that a second onResume replaces rather than appends to earlier
				// results.
				mTemplates.clear();
				mTemplates.addAll(Arrays.asList(projectTemplates));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Views are touched here, so hiding the progress bar and filling the list
						// run on the UI thread.
						mProgress.setVisibility(View.GONE);
						setListViewData();
					}
				});
			}

			@Override
			public boolean onFailure(String content, int errorCode) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// On failure the list stays as it was; only the progress bar is hidden.
						mProgress.setVisibility(View.GONE);
					}
				});

				return super.onFailure(content, errorCode);
			}
		});
	}

	private void setListViewData() {
		mAdapter = new ListViewProjectTemplateAdapter(this, mTemplates);
		mListView.setAdapter(mAdapter);
		// The click listener is attached only once templates are loaded.
		mListView.setOnItemClickListener(itemClickListener);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProjectTemplate mTemplate = mTemplates.get(position);
			Intent data = new Intent();
			data.putExtra("templateId", mTemplate.getTemplateId());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Closes without setting a result, unlike a row tap.
			finish();
			break;
		default:
			break;
		}
	}

}
