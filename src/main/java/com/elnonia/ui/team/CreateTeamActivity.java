/*
 * Collects a team name, an admin phone number and an industry, then asks TeamManager to create the
 * team and opens TeamActivity for it. The industry picker stores the chosen name as the industry
 * TextView's text and a numeric type as its tag. onClick reads both back when Finish is pressed.
 * Validation stops at the first empty field and shows a toast; only a successful create leaves the
 * screen, by opening the new team.
 */
package com.elnonia.ui.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

public class CreateTeamActivity extends BaseActivity {

	private EditText		mTeamTitleEdit;
	private EditText		mAdminPhoneNumberEdit;
	private TextView		mTeamInTextView;
	/**
	 * Industry names from R.array.industry, indexed by the position chosen in the dialog.
	 */
	private String[]		mIndustry;

	/**
	 * Kept in a field so the choice listener can dismiss the dialog it belongs to.
	 */
	private AlertDialog		alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addteam);
		((Button) findViewById(R.id.tv_title)).setText(R.string.new_team);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.layout_team_industry).setOnClickListener(this);
		mTeamTitleEdit = (EditText) findViewById(R.id.et_title);
		mAdminPhoneNumberEdit = (EditText) findViewById(R.id.et_phone_number);
		mTeamInTextView = (TextView) findViewById(R.id.tv_team_industry);
		// The industry type sent when no choice is made; it is the same value the last list entry
		// maps to.
		mTeamInTextView.setTag(13);
		mIndustry = getResources().getStringArray(R.array.industry);

	}

	@Override
	public void onSkinUpdate(int skinId) {
		super.onSkinUpdate(skinId);
		// Repaints the header with the theme colour for the new skin id.
		findViewById(R.id.layout_header).setBackgroundColor(
				SkinManager.getInstance().getThemeColor(mActivity, skinId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finishAnim2();
			break;
		case R.id.btn_finish:
			String title = mTeamTitleEdit.getText().toString();
			String phoneNumber = mAdminPhoneNumberEdit.getText().toString();
			String teamIndustry = mTeamInTextView.getText().toString();
			// The tag is always an Integer, set in onCreate and by the dialog, so this cast holds.
			int type = (Integer) mTeamInTextView.getTag();
			// Checks run name, then phone, then industry; each break leaves the switch, so only
			// the first failure is toasted and nothing is sent.
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(mActivity, R.string.create_team_no_name, Toast.LENGTH_LONG).show();
				break;
			}

			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(mActivity, R.string.create_team_no_phone_number, Toast.LENGTH_LONG)
						.show();
				break;
			}

			if (TextUtils.isEmpty(teamIndustry)) {
				Toast.makeText(mActivity, R.string.create_team_no_in, Toast.LENGTH_LONG).show();
				break;
			}

			createTeam(title, phoneNumber, type);
			break;
		case R.id.layout_team_industry:
			showIndustryDialog();
			break;
		}
	}

	private void showIndustryDialog() {
		alertDialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
				.setTitle(R.string.team_select_industry)
				.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setSingleChoiceItems(R.array.industry, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTeamInTextView.setText(mIndustry[which]);
						// the last list entry maps to industry type 13, the others are one-based
						int i = which == 9 ? 13 : which + 1;
						// For example, entry 0 stores type 1 and entry 4 stores type 5.
						mTeamInTextView.setTag(i);
						alertDialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private void createTeam(String title, String phoneNumber, int type) {
		// Passes an empty string and false for two further settings. Only success is handled here,
		// so after a failed request the form stays open as it was.
		TeamManager.getInstance().createTeam(title, phoneNumber, "", false, type,
				new WebApiWithObjectResponse() {
					@Override
					public void onSuccess(Object object) {
						Team team = (Team) object;
						Intent intent = new Intent(mActivity, TeamActivity.class);
						intent.putExtra("teamId", team.getTeamId());
						intent.putExtra("teamName", team.getName());
						startActivity(intent);
						// finish() removes this form, so Back from the team screen does not return
						// to it.
						finish();
					}
				});
	}
}
