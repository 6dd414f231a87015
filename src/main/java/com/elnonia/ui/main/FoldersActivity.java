/*
 * Dialog that lists the folder names from the "folders" extra and marks the one held in
 * PhotoUploadActivity.foldername_selected. Tapping a row stores that name back into the static
 * field and finishes with RESULT_OK, so the choice is passed through the field rather than through
 * a result intent.
 */
package com.elnonia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.ui.event.ListViewRepeatAdapter;

import java.util.ArrayList;

public class FoldersActivity extends BaseDialogActivity {
	private ListView lv_folders;
	private ArrayList<String> data;
	private ListViewRepeatAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_listview);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.folder);
		lv_folders=(ListView) findViewById(R.id.lv);
		data=getIntent().getStringArrayListExtra("folders");
		adapter=new ListViewRepeatAdapter(mActivity,data);
		lv_folders.setAdapter(adapter);
		// indexOf gives -1 when the saved name is not in the list.
		adapter.setThePosition(data.indexOf(PhotoUploadActivity.foldername_selected));
		lv_folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setThePosition(position);
				adapter.notifyDataSetChanged();
				PhotoUploadActivity.foldername_selected=data.get(position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Closing this way sets no result, so the caller gets RESULT_CANCELED.
			finish();
			break;
		}
	}
}
