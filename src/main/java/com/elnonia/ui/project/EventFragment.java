/*
 * Fragment that inflates the project task layout and raises the static sIsFirstLoad flag in
 * onCreate, then clears it in onStart, so the flag is true only between creation and the following
 * start.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;

public class EventFragment extends BaseFragment {
	private View rootView;
	public static boolean sIsFirstLoad;
	private ProjectInfoActivity projectActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any activity other than ProjectInfoActivity throws ClassCastException here.
		projectActivity = (ProjectInfoActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sIsFirstLoad = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.project_info_task_layout, null, false);
		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		sIsFirstLoad = false;
	}
}
