/*
 * Lets the user choose a project visibility of private, team-public or globally public, starting
 * from the "type" extra, and returns the choice in the "type" result extra. check keeps the field
 * and the selected state of the three buttons in step. Tapping a row, pressing back or choosing
 * the home item returns the current type and finishes; the finish button closes without setting a
 * result. When the "team" extra is false the team-public row is hidden.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;

public class VisibilityActivity extends BaseDialogActivity {
	private TextView tv_title;
	public static final int TYPE_PRIVATE = 1;// 私有项目
	public static final int TYPE_PUBLIC_TEAM = 2;// 团队内公开
	public static final int TYPE_PUBLIC_GLOBAL = 3;// 工作圈内公开

	private RelativeLayout layout_private, layout_public_team, layout_public_global;
	private ImageButton btn_private, btn_public_team, btn_public_global;
	private int type;
	/**
	 * Defaults to true, keeping the team-public row visible when the extra is absent.
	 */
	private boolean team = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visibility);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.project_visibility);
		type = getIntent().getIntExtra("type", TYPE_PRIVATE);
		team = getIntent().getBooleanExtra("team", true);

		layout_private = (RelativeLayout) findViewById(R.id.layout_visibility_private);
		layout_private.setOnClickListener(this);
		layout_public_team = (RelativeLayout) findViewById(R.id.layout_visibility_public_team);
		layout_public_team.setOnClickListener(this);
		layout_public_global = (RelativeLayout) findViewById(R.id.layout_visibility_public_global);
		layout_public_global.setOnClickListener(this);

		btn_private = (ImageButton) findViewById(R.id.cb_complete_private);
		btn_public_team = (ImageButton) findViewById(R.id.cb_complete_public_team);
		btn_public_global = (ImageButton) findViewById(R.id.cb_complete_public_global);
		if (!team) {
			layout_public_team.setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.INVISIBLE);
		}
		// Marks the incoming type before any click so the dialog opens with it selected.
		check(type);
	}

	private void check(int type) {
		this.type = type;
		switch (type) {
		case TYPE_PRIVATE:
			btn_private.setSelected(true);
			btn_public_team.setSelected(false);
			btn_public_global.setSelected(false);
			break;
		case TYPE_PUBLIC_TEAM:
			btn_private.setSelected(false);
			btn_public_team.setSelected(true);
			btn_public_global.setSelected(false);
			break;
		case TYPE_PUBLIC_GLOBAL:
			btn_private.setSelected(false);
			btn_public_team.setSelected(false);
			btn_public_global.setSelected(true);
			break;
		// An unknown type is still stored in the field, but no button's selected state changes.
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setVisibilty();
			break;
		default:
			break;
		}
		// Every menu item is reported as handled, though only home returns a result.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_visibility_private:
			check(TYPE_PRIVATE);
			break;
		case R.id.layout_visibility_public_global:
			check(TYPE_PUBLIC_GLOBAL);
			break;
		case R.id.layout_visibility_public_team:
			check(TYPE_PUBLIC_TEAM);
			break;
		case R.id.btn_finish:
			finish();
			// Returning here skips setVisibilty, so this button sets no result.
			return;
		default:
			break;
		}
		// A row tap both marks the type and closes at once; tapping the global row, for example,
		// returns type 3.
		setVisibilty();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setVisibilty();
			// setVisibilty already finishes, so the key is consumed rather than passed to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setVisibilty() {
		setResult(Activity.RESULT_OK, new Intent().putExtra("type", type));
		this.finish();
	}

}
