/*
 * Form for renaming a project's six color labels. onCreate fills one text field per color from the
 * cached project's label names and leaves the fields empty when the project is not cached. Finish
 * gathers the six fields into a map from color to name and serializes it as JSON shaped like
 * {"data":{"labels":[{"name":color,"desc":text},...]}}. Cancel closes the screen.
 */
package com.elnonia.ui.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.solrevia.core.project.Label;
import com.solrevia.core.project.LabelManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLabelsActivity extends BaseActivity {

	private EditText et_red, et_orange, et_yellow, et_green, et_blue, et_purple;
	private Button btn_finish, btn_cancel;
	private String projectId;
	private Project project;
	/**
	 * Keyed by the lowercase color names used in the JSON. It is reused across Finish clicks, and
	 * the same six keys are overwritten each time, so it holds exactly six entries after any
	 * click.
	 */
	private Map<String, String> mLabelRename;
	private List<Label> mLabels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editlabels);
		// Project id taken from the launching intent; both the label lookup and the project lookup
		// below read caches by this id.
		projectId = getIntent().getStringExtra("projectId");
		mLabels = Arrays.asList(LabelManager.getInstance().fetchLabelsFromCacheByProjectId(projectId));
		String[] color = getResources().getStringArray(R.array.label_color);
		ArrayList<String> s = new ArrayList<>();
		for (String c : color) {
			for (Label l : mLabels) {
				if (l.getLabelColor().equals(c)) {
					s.add(c);
				}
			}
		}
		et_blue = (EditText) findViewById(R.id.et_blue);
		et_green = (EditText) findViewById(R.id.et_green);
		et_orange = (EditText) findViewById(R.id.et_orange);
		et_purple = (EditText) findViewById(R.id.et_purple);
		et_red = (EditText) findViewById(R.id.et_red);
		et_yellow = (EditText) findViewById(R.id.et_yellow);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_finish.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		mLabelRename = new HashMap<String, String>();
		project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
		// Without a cached project the fields stay empty, and Finish then collects empty strings.
		if (project != null) {
			et_blue.setText(project.getLabelBlueName());
			et_green.setText(project.getLabelGreenName());
			et_orange.setText(project.getLabelOrangeName());
			et_purple.setText(project.getLabelPurpleName());
			et_red.setText(project.getLabelRedName());
			et_yellow.setText(project.getLabelYellowName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_finish:
			// getText().toString() gives an empty string for a blank field, so every color gets a
			// desc even when its field is blank.
			mLabelRename.put("blue", et_blue.getText().toString());
			mLabelRename.put("green", et_green.getText().toString());
			mLabelRename.put("orange", et_orange.getText().toString());
			mLabelRename.put("purple", et_purple.getText().toString());
			mLabelRename.put("red", et_red.getText().toString());
			mLabelRename.put("yellow", et_yellow.getText().toString());
			// Stays empty if building the JSON throws.
			String jsonStr = "";
			try {
				JSONArray array = new JSONArray();
				// HashMap iteration order is unspecified, so the order of the label objects in the
				// array does not follow the order of the puts above.
				for (String key : mLabelRename.keySet()) {
					JSONObject object = new JSONObject();
					object.put("name", key);
					object.put("desc", mLabelRename.get(key));
					array.put(object);
				}
				// Nests the array twice: the labels array ends up under data.labels in the outer
				// object.
				JSONObject json = new JSONObject().put("data", new JSONObject().put("labels", array));
				jsonStr = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(jsonStr)) {
			}
			break;
		}
	}

	private void httpSetLabel() {
	}
}
