/*
 * Builds the new-project form: a name field plus four pickers for team, visibility, template and
 * logo. Each picker is a child activity, and onActivityResult copies its result into the
 * fragment's fields. Those fields (mSelectedTeamId, type_visibility, mSelectedTemplateId, mIcon,
 * mBack) are the shared state that the finish button reads. A team id of "-1" marks a personal
 * project, sent through createPersonalProject; any other id goes through createTeamProject after a
 * network check. Both callbacks switch to the UI thread and dismiss the progress dialog; on
 * success they open the task board for the new project or simply close the screen, depending on
 * the "type" argument.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.project.SelectProjectLogoActivity;
import com.elnonia.ui.project.SelectTeamsActivity;
import com.elnonia.ui.project.SelectTemplateActivity;
import com.elnonia.ui.project.VisibilityActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.project.ProjectTemplate;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

/**
 * @description ： 新建项目（任务清单）
 */
public class AddProjectFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout layout_select_team, layout_select_visibility, layout_select_template, layout_select_logo;
    private TextView tv_team, tv_project_visibility, tv_project_template;
    private ImageView btn_cancle, btn_finish;
    private EditText et_name;
    private Button btn_title, btn_logo;
    private RelativeLayout layout_header;
    private String projectId;
    private String projectName;
    /**
     * Team chosen for the project; "-1" means personal and is the default when no arguments are
     * given. It is replaced by the "teamId" argument and by each team-picker result.
     */
    private String mSelectedTeamId = "-1";
    /**
     * Empty until a template is picked, and cleared whenever the chosen team changes, because
     * templates are looked up per team.
     */
    private String mSelectedTemplateId = "";
    /**
     * Visibility code sent with the create request. setVisibility_tv shows 1, 2 and 3 as private,
     * team-visible and globally visible. It starts at 1 to match the private label set in
     * onViewCreated.
     */
    private int type_visibility = 1;
    /**
     * Value of the "type" argument for which addProjectSuccess only closes the screen instead of
     * also opening the task board.
     */
    public static int TYPE_FROM_ADD = 1;
    /**
     * Stays 0 when the fragment has no arguments, so by default a successful create opens the task
     * board.
     */
    private int type_from = 0;
    /**
     * Logo symbol and background colour sent with the create request. Both stay empty until the
     * logo picker returns, even though onViewCreated displays a default logo.
     */
    private String mIcon = "";
    private String mBack = "";

    /**
     * Created in onViewCreated, shown before each create call and dismissed in both success and
     * failure callbacks.
     */
    private TheProgressDialog progressDialog;

    /**
     * Sets no arguments, so type_from stays 0 and the team stays "-1" (personal) unless arguments
     * are added by the caller.
     */
    public static AddProjectFragment newInstance() {
        AddProjectFragment fragment = new AddProjectFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addproject, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new TheProgressDialog(mActivity);
        layout_select_team = (RelativeLayout) view.findViewById(R.id.layout_select_team);
        layout_select_team.setOnClickListener(this);
        layout_select_visibility = (RelativeLayout) view.findViewById(R.id.layout_select_visibility);
        layout_select_visibility.setOnClickListener(this);
        layout_select_template = (RelativeLayout) view.findViewById(R.id.layout_select_project_template);
        layout_select_template.setOnClickListener(this);
        layout_select_logo = (RelativeLayout) view.findViewById(R.id.layout_select_project_logo);
        layout_select_logo.setOnClickListener(this);

        tv_team = (TextView) view.findViewById(R.id.tv_team);
        tv_project_visibility = (TextView) view.findViewById(R.id.tv_project_visibility);
        // These starting labels match the defaults type_visibility 1 and an empty template id;
        // change them together.
        tv_project_visibility.setText(R.string.project_visibility_private);
        tv_project_template = (TextView) view.findViewById(R.id.tv_project_template);
        tv_project_template.setText(R.string.project_template_normal);
        btn_title = (Button) view.findViewById(R.id.tv_title);
        layout_header = (RelativeLayout) view.findViewById(R.id.layout_header);
        btn_cancle = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) view.findViewById(R.id.btn_finish);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.newproject);
        btn_logo = (Button) view.findViewById(R.id.btn_icon);
        // Display-only default: "icon_inbox" on "#3C8CAD". mIcon and mBack are not set here.
        setLogo("icon_inbox", "#3C8CAD");
        et_name = (EditText) view.findViewById(R.id.et_title);
        // The header takes the colour of the current theme from SkinManager rather than a fixed
        // colour.
        layout_header.setBackgroundColor((SkinManager.getInstance().getCurrentThemeColor(mActivity)));
        Bundle bundle = getArguments();
        // When arguments exist, they override both the source type and the team. getInt gives 0
        // for a missing "type", and getString gives null for a missing "teamId".
        if (bundle != null) {
            type_from = bundle.getInt("type");
            mSelectedTeamId = bundle.getString("teamId");
        }
        tv_team.setText(getTeamName(mSelectedTeamId));
    }

    /**
     * Returns the personal-project label for "-1". For any other id it returns the cached team's
     * name, or an empty string when the cache has no such team.
     */
    private String getTeamName(String teamId) {
        String teamName = "";
        if (isPersonalProject(teamId)) {
            teamName = getString(R.string.menu_personalProject);
        } else {
            Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
            if (team != null) {
                teamName = team.getName();
            }
        }

        return teamName;
    }

    /**
     * Turns a symbol name into a Font Awesome glyph on btn_logo and paints its background with the
     * colour string.
     */
    private void setLogo(String icon, String back) {
        // Symbol names may use hyphens while resource names cannot; for example "icon-book"
        // becomes "icon_book" before the lookup.
        icon = icon.replace("-", "_");
        int iconid = mActivity.getResources().getIdentifier(icon, "string", "com.elnonia");
        // getIdentifier returns 0 when no string resource has that name, so unknown symbols fall
        // back to icon_book instead of failing.
        if (iconid == 0) {
            iconid = R.string.icon_book;
        }
        String name = mActivity.getResources().getString(iconid);
        btn_logo.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf"));
        btn_logo.setText(name);
        // Requires btn_logo's background to be a GradientDrawable, otherwise the cast throws.
        // Color.parseColor throws for a malformed colour string such as an empty one.
        GradientDrawable shape = (GradientDrawable) btn_logo.getBackground();
        shape.setColor(Color.parseColor(back));
    }

    /**
     * Compares against the literal, so a null id is treated as a team id, not as personal.
     */
    private boolean isPersonalProject(String teamId) {
        return "-1".equals(teamId);
    }

    @Override
    public void onClick(View v) {
        // Request codes 6, 18, 27 and 29 started below are matched by the same cases in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishFromTop();
                break;
            case R.id.btn_finish:
                // Only whitespace counts as empty here, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    ProjectUtil.showToast(mActivity, R.string.empty_project, Toast.LENGTH_SHORT);
                } else {
                    // The personal path skips the NetUtils check; the team path creates the
                    // project only when canGetNetData returns true.
                    if (isPersonalProject(mSelectedTeamId)) {
                        httpAddPersonalProject(et_name.getText().toString(), "", type_visibility, mIcon, mBack);
                    } else if (NetUtils.canGetNetData(mActivity, true, false)) {
                        httpAddTeamProject(mSelectedTeamId, et_name.getText().toString(), "", type_visibility, mSelectedTemplateId, mIcon, mBack);
                    }
                }
                break;
            case R.id.layout_select_team:
                Intent intent_team = new Intent(mActivity, SelectTeamsActivity.class);
                intent_team.putExtra("teamId", mSelectedTeamId);
                startActivityForResult(intent_team, 6);
                break;
            case R.id.layout_select_visibility:
                Intent intent_visibility = new Intent(mActivity, VisibilityActivity.class);
                intent_visibility.putExtra("type",type_visibility);
                // Only personal projects get the extra "team" = false; team projects send no
                // "team" extra.
                if (isPersonalProject(mSelectedTeamId)) {
                    intent_visibility.putExtra("team", false);
                }
                startActivityForResult(intent_visibility, 18);
                break;
            case R.id.layout_select_project_template:
                Intent intent_template = new Intent();
                intent_template.setClass(mActivity, SelectTemplateActivity.class);
                // A null team id, for example from arguments without "teamId", is mapped to
                // personal before the template picker is opened.
                if(mSelectedTeamId==null)
                {
                    mSelectedTeamId = "-1";
                }
                intent_template.putExtra("teamId", mSelectedTeamId);
                startActivityForResult(intent_template, 27);
                break;
            case R.id.layout_select_project_logo:
                Intent intent_logo = new Intent();
                intent_logo.setClass(mActivity, SelectProjectLogoActivity.class);
                startActivityForResult(intent_logo, 29);
                break ;

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every field and label as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    String previousTeamId = mSelectedTeamId;
                    mSelectedTeamId = data.getStringExtra("teamId");
                    tv_team.setText(getTeamName(mSelectedTeamId));
                    // A change of team resets the template. For example, going from "-1" to
                    // another team id clears mSelectedTemplateId and restores the normal-template
                    // label; picking the same team keeps it.
                    if (!TextUtils.equals(previousTeamId, mSelectedTeamId)) {
                        mSelectedTemplateId = "";
                        tv_project_template.setText(R.string.project_template_normal);
                    }
                    // 个人项目没有团队可见，重置为仅登录人可见
                    if (isPersonalProject(mSelectedTeamId) && type_visibility == 2) {
                        type_visibility = 1;
                        setVisibility_tv();
                    }
                    break;
                case 18:
                    // Falls back to 1 (private) when the picker returns no "type" extra.
                    type_visibility = data.getIntExtra("type", 1);
                    setVisibility_tv();
                    break;
                case 27:
                    mSelectedTemplateId = data.getStringExtra("templateId");
                    // Resolves the picked id to a display name by fetching the current team's
                    // templates; the label changes only when a template id matches.
                    ProjectManager.getInstance().getProjectTemplatesByTeamId(mSelectedTeamId, new WebApiWithObjectsResponse() {
                        @Override
                        public void onSuccess(Object[] objects) {
                            ProjectTemplate[] templates = (ProjectTemplate[])(ProjectTemplate[]) objects;
                            for(ProjectTemplate t: templates)
                            {
                                if(t.getTemplateId().equals(mSelectedTemplateId))
                                {
                                    final String name = t.getName();
                                    // The label is updated through runOnUiThread because views may
                                    // only be touched on the UI thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_project_template.setText(name);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    break;
                case 29:
                    // The null check means a result without data keeps the previous logo and empty
                    // symbol fields.
                    if (data != null) {
                        mIcon = data.getStringExtra("result_icon");
                        mBack = data.getStringExtra("result_back");
                        setLogo(mIcon, mBack);
                    }
                    break;
            }
        }
    }

    /**
     * Any value other than 1, 2 or 3 leaves the label unchanged.
     */
    private void setVisibility_tv() {
        switch (type_visibility) {
            case 1:
                tv_project_visibility.setText(R.string.project_visibility_private);
                break;
            case 2:
                tv_project_visibility.setText(R.string.project_visibility_public_team);
                break;
            case 3:
                tv_project_visibility.setText(R.string.project_visibility_public_global);

                break;
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        finishFromTop();
    }

    @Override
    protected void finishFromTop() {
        UiUtil.hideSoftInput(mActivity, et_name);
        super.finishFromTop();
    }

    /**
     * onClick always passes an empty description. Personal creation takes no team or template, so
     * any picked template is not sent.
     */
    private void httpAddPersonalProject(String projectName, String projectDescription,
                                        int visibility, String projectForegroundSymbol,
                                        String projectBackgroundSymbol) {
        // The dialog is dismissed on the UI thread, in onSuccess just before the project is
        // handled, and on failure so the user can retry.
        progressDialog.show();
        ProjectManager.getInstance().createPersonalProject(projectName, projectDescription,
                visibility, projectForegroundSymbol, projectBackgroundSymbol,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(final Object object) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The callback object is expected to be a Project; its id and name
                                // are passed on to addProjectSuccess.
                                Project project = (Project) object;
                                addProjectSuccess(project.getProjectId(), project.getName());
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        // After scheduling the dismiss, failure handling and its return value are
                        // left to the base callback.
                        return super.onFailure(error);
                    }
                });
    }

    /**
     * Same flow as httpAddPersonalProject, but it also sends the team id and the template id,
     * which is empty when no template was picked.
     */
    private void httpAddTeamProject(String teamId, String projectName, String projectDescription,
                                    int visibility, String templateId, String projectForegroundSymbol,
                                    String projectBackgroundSymbol) {
        progressDialog.show();
        ProjectManager.getInstance().createTeamProject(teamId, projectName, projectDescription,
                visibility, templateId, projectForegroundSymbol, projectBackgroundSymbol,
                new WebApiWithObjectResponse() {
                    @Override
                    public void onSuccess(final Object object) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Project project = (Project) object;
                                addProjectSuccess(project.getProjectId(), project.getName());
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        return super.onFailure(error);
                    }
                });
    }

    /**
     * Called on the UI thread after a successful create. When type_from is not TYPE_FROM_ADD, it
     * opens ProjectTaskBoardActivity with type 5 and the new project's id and name, then always
     * closes this screen.
     */
    private void addProjectSuccess(String pid, String pname) {
        if (type_from != TYPE_FROM_ADD) {
            startActivity(new Intent(mActivity, ProjectTaskBoardActivity.class)
                    .putExtra("type", 5)
                    .putExtra("projectId", pid)
                    .putExtra("projectName", pname));
        }
        finishFromTop();
    }

}
