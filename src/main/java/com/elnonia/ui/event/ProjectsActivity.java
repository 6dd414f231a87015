/*
 * Lists the projects passed in the launching intent under "projects" and reports the chosen row
 * index back to the caller. The row at the intent's "position" extra starts highlighted. A row
 * tap, the back key and the home button all call returnResult, so each exit path sets an OK result
 * first.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;

import java.util.ArrayList;

public class ProjectsActivity extends BaseActivity {
	int position;
	private ListView listView;
	private ImageView emptyView;
	private ArrayList projects;
	ProjectAdapter adapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects);
		setTitleRes(R.string.str_projects_title);

		// intent
		projects = (ArrayList) getIntent().getSerializableExtra("projects");
		// -1 is the default when no row was chosen before; it leaves the adapter with no
		// highlighted row.
		position = getIntent().getIntExtra("position", -1);

		listView = (ListView) findViewById(R.id.projects_list);
		emptyView = (ImageView) findViewById(R.id.loading);

		// The "projects" extra must be present, since a null list fails here. An empty list only
		// shows the placeholder image.
		if (projects.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}

		adapter = new ProjectAdapter(activity, projects);
		if(position >= 0) {
			adapter.setSelectedPosition(position);
		} else {
			adapter.setSelectedPosition(-1);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelectedPosition(position);
				((ProjectsActivity) activity).position = position;
				adapter.notifyDataSetChanged();

				// The result has to be set before finishing, or the caller would not see the
				// tapped index.
				returnResult();
				finishActivity();
			}
		});
	}
	
	final void returnResult() {
		Intent data = new Intent();
    	// With no selection, the result is still OK but carries no "position" extra, so the caller
    	// must handle a missing key.
    	if(position >= 0) {
			data.putExtra("position", position);
		}
        setResult(Activity.RESULT_OK, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the base class handles back, so leaving with back still returns
		// the current selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			returnResult();
			finishActivity();
			break;
		}
		return true;
	}

}
