/*
 * Shows a form for copying the host activity's project under a new title, into a chosen team, with
 * a chosen visibility and four option checkboxes that are passed straight to
 * ProjectManager.copyProject. Team and visibility are picked in separate activities. Their results
 * come back through onActivityResult, which updates mSelectedTeamId and mVisibility and keeps the
 * two consistent. On success the new project's task board opens and the info activity finishes. On
 * failure a toast is shown and the form stays open.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

public class CopyProjectFragment extends BaseFragment implements View.OnClickListener{

	private ProjectInfoActivity mActivity;

	/**
	 * "-1" means no team, that is, a personal project; isPersonalProject tests for exactly this
	 * value, so the form starts as personal.
	 */
	private String mSelectedTeamId = "-1";

	/**
	 * Visibility code as labelled in setVisibility_tv: 1 private, 2 visible to the team, 3 public
	 * to everyone; it starts as private.
	 */
	private int mVisibility = 1;

    private RelativeLayout mSelectTeamLayout;

	private RelativeLayout mSelectVisibilityLayout;

	private EditText et_Title;

	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private CheckBox cb_4;

    private TextView tv_visibility;

    private TextView tv_team;

	public static CopyProjectFragment newInstance(){
		return new CopyProjectFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment reads mProject and calls showProgress on this activity, so any other host
		// type makes the cast throw.
		mActivity = (ProjectInfoActivity)activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_copy_project, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RelativeLayout layout_header = (RelativeLayout)view.findViewById(R.id.layout_header);
		layout_header.setBackgroundColor(SkinManager.getInstance().getCurrentThemeColor(mActivity));
		layout_header.findViewById(R.id.btn_cancel).setOnClickListener(this);
		layout_header.findViewById(R.id.btn_finish).setOnClickListener(this);

		et_Title = (EditText)view.findViewById(R.id.et_title);

		cb_1 = (CheckBox)view.findViewById(R.id.cb_1);
		cb_2 = (CheckBox)view.findViewById(R.id.cb_2);
		cb_3 = (CheckBox)view.findViewById(R.id.cb_3);
		cb_4 = (CheckBox)view.findViewById(R.id.cb_4);
		// A ColorDrawable of color 0 is fully transparent, which removes the default check-mark
		// graphic from each box.
		cb_1.setButtonDrawable(new ColorDrawable(0));
		cb_2.setButtonDrawable(new ColorDrawable(0));
		cb_3.setButtonDrawable(new ColorDrawable(0));
		cb_4.setButtonDrawable(new ColorDrawable(0));

        // Taps on the surrounding rows toggle the boxes, so the whole row acts as the touch target
        // for its option.
        view.findViewById(R.id.layout_cb1).setOnClickListener(this);
        view.findViewById(R.id.layout_cb2).setOnClickListener(this);
        view.findViewById(R.id.layout_cb3).setOnClickListener(this);
        view.findViewById(R.id.layout_cb4).setOnClickListener(this);

		((TextView) layout_header.findViewById(R.id.tv_title)).setText(R.string.project_copy);

        mSelectTeamLayout = (RelativeLayout) view.findViewById(R.id.layout_select_team);
        mSelectVisibilityLayout = (RelativeLayout) view.findViewById(R.id.layout_select_visibility);
		mSelectTeamLayout.setOnClickListener(this);
        mSelectVisibilityLayout.setOnClickListener(this);

        tv_visibility = (TextView)view.findViewById(R.id.tv_project_visibility);
        tv_team = (TextView)view.findViewById(R.id.tv_team);

		// Prefills the title with the source project's name and puts the cursor at the end of it.
		et_Title.setText(mActivity.mProject.getName());
		et_Title.setSelection(et_Title.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel :
				finishFromTop();
				break;

			case R.id.btn_finish :

                // Progress is turned on before the request and turned off in both callbacks,
                // whichever one runs.
                mActivity.showProgress(true);
				ProjectManager.getInstance().copyProject(mActivity.mProject.getProjectId(), et_Title.getText().toString().trim(), mSelectedTeamId,
						cb_1.isChecked(), cb_2.isChecked(), cb_3.isChecked(), cb_4.isChecked(), mVisibility, new WebApiWithObjectResponse() {
							@Override
							public void onSuccess(final Object object) {
                                // Both callbacks post their view and activity work through
                                // runOnUiThread so that it runs on the main thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.showProgress(false);
                                        Project project = (Project)object;
                                        // The board opens for the new copy, using the name and id
                                        // from the returned Project, not those of the source
                                        // project.
                                        Intent intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
                                        intent.putExtra("type", 1);
                                        intent.putExtra("projectName", project.getName());
                                        intent.putExtra("projectId", project.getProjectId());
                                        startActivityAnim(intent);

                                        // Finishing the info activity after starting the board
                                        // takes it off the back stack.
                                        mActivity.finishAnim();
                                    }
                                });
							}

                            @Override
                            public boolean onFailure(String errorMessage) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.showProgress(false);
										ProjectUtil.showToast(mActivity, R.string.copy_project_failed, Toast.LENGTH_SHORT);
                                    }
                                });
                                // The superclass's result is passed through unchanged after the
                                // toast is queued.
                                return super.onFailure(errorMessage);
                            }
                        }
				);
				break;

            case R.id.layout_select_team:
                Intent intent_team = new Intent(mActivity, SelectTeamsActivity.class);
                intent_team.putExtra("teamId", mSelectedTeamId);
                // Request code 6 is matched by the team branch of onActivityResult; the current
                // team id is sent along to the picker.
                startActivityForResult(intent_team, 6);
                break;

            case R.id.layout_select_visibility:
                Intent intent_visibility = new Intent(mActivity, VisibilityActivity.class);
                intent_visibility.putExtra("type", mVisibility);
                // The "team" extra is added only when no team is chosen; with a team selected it
                // is left out.
                if (isPersonalProject(mSelectedTeamId)) {
                    intent_visibility.putExtra("team", false);
                }
                startActivityForResult(intent_visibility, 18);
                break;

			case R.id.layout_cb1 :
				cb_1.toggle();
				break;

			case R.id.layout_cb2 :
				cb_2.toggle();
				break;

			case R.id.layout_cb3 :
				cb_3.toggle();
				break;

			case R.id.layout_cb4 :
				cb_4.toggle();
				break;

			default:
				break;
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves team and visibility as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    mSelectedTeamId = data.getStringExtra("teamId");
                    tv_team.setText(getTeamName(mSelectedTeamId));
                    // personal projects cannot be team-visible
                    if (isPersonalProject(mSelectedTeamId)) {
                        // Example: with team visibility (2), picking personal ("-1") drops it to
                        // private (1) and refreshes the label; private (1) and public (3) are
                        // kept.
                        if (mVisibility == 2) {
                            mVisibility = 1;
                            setVisibility_tv();
                        }
                    }
                    break;

                case 18:
                    // Falls back to 1 (private) if the picker returns no "type" extra.
                    mVisibility = data.getIntExtra("type", 1);
                    setVisibility_tv();
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Gives the personal-project label for "-1", otherwise the cached team's name, or an empty
	 * string when the team is not in the cache.
	 */
	private String getTeamName(String teamId) {
		String name = "";
		if (isPersonalProject(teamId)) {
            name = getString(R.string.menu_personalProject);
        } else {
            Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
            if (team != null) {
                name = team.getName();
            }
        }
		return name;
	}

    private void setVisibility_tv() {
        // A value outside 1 to 3 leaves the label as it was.
        switch (mVisibility) {
            case 1:
                tv_visibility.setText(R.string.project_visibility_private);
                break;
            case 2:
                tv_visibility.setText(R.string.project_visibility_public_team);
                break;
            case 3:
                tv_visibility.setText(R.string.project_visibility_public_global);
                break;
        }
    }

    private boolean isPersonalProject(String teamId) {
        return "-1".equals(teamId);
    }

    @Override
	protected void onBackPressed() {
		super.onBackPressed();
		finishFromTop();
	}

	@Override
	protected void finishFromTop() {
		// The keyboard is hidden before the fragment is dismissed, so it does not stay open over
		// the next screen.
		UiUtil.hideSoftInput(mActivity, et_Title);
		super.finishFromTop();
	}
}
