/*
 * Runs the form for creating a project: name, owning team, visibility, template and logo. Each
 * picker row opens another activity with startActivityForResult, and onActivityResult writes the
 * choice back into the fields and labels. The finish button sends a create request through
 * ProjectManager, using the personal call when the team id is "-1" and the team call otherwise. On
 * success the activity either returns the new project id to its caller or opens the task board for
 * it, depending on the "type" extra it was started with.
 */
package com.elnonia.ui.project;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.project.ProjectTemplate;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

public class AddProjectActivity extends BaseActivity {

    /**
     * Value of the "type" extra that makes a successful create return the project id as a result
     * instead of opening the task board.
     */
    public static int TYPE_FROM_ADD = 1;
    private Button btn_title;
    private RelativeLayout layout_header;
    private ImageView btn_cancle, btn_finish;
    private RelativeLayout layout_select_team;
    private RelativeLayout layout_select_visibility;
    private RelativeLayout layout_select_template;
    private RelativeLayout layout_select_logo;
    private Button btn_logo;
    private EditText et_name;
    private TextView tv_team;
    private TextView tv_project_visibility;
    private TextView tv_project_template;
    /**
     * Empty until a template is picked, and cleared again whenever the team changes, because
     * templates are fetched per team.
     */
    private String mSelectedTemplateId = "";
    private TheProgressDialog progressDialog;
    private String projectName;
    private String projectId;
    /**
     * 1 is private, 2 is public within the team and 3 is public to everyone, following the labels
     * in setVisibility_tv.
     */
    private int type_visibility = 1;
    private int type_from;
    /**
     * The value "-1" marks a personal project rather than a team one.
     */
    private String mSelectedTeamId;

    /**
     * Both stay empty until a logo is picked and are sent to the create calls as they are; the
     * default logo drawn in onCreate does not change them.
     */
    private String mIcon = "";
    private String mBack = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addproject);
        progressDialog = new TheProgressDialog(mActivity);

        // Defaults to 0, so only a caller that passes TYPE_FROM_ADD gets the project id back as a
        // result.
        type_from = getIntent().getIntExtra("type", 0);

        layout_select_team = (RelativeLayout) findViewById(R.id.layout_select_team);
        layout_select_team.setOnClickListener(this);
        layout_select_visibility = (RelativeLayout) findViewById(R.id.layout_select_visibility);
        layout_select_visibility.setOnClickListener(this);
        layout_select_template = (RelativeLayout) findViewById(R.id.layout_select_project_template);
        layout_select_template.setOnClickListener(this);
        layout_select_logo = (RelativeLayout) findViewById(R.id.layout_select_project_logo);
        layout_select_logo.setOnClickListener(this);

        tv_team = (TextView) findViewById(R.id.tv_team);
        tv_project_visibility = (TextView) findViewById(R.id.tv_project_visibility);
        tv_project_visibility.setText(R.string.project_visibility_private);
        tv_project_template = (TextView) findViewById(R.id.tv_project_template);
        tv_project_template.setText(R.string.project_template_normal);

        btn_title = (Button) findViewById(R.id.tv_title);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);

        btn_cancle = (ImageView) findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) findViewById(R.id.btn_finish);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        btn_title.setText(R.string.newproject);
        btn_logo = (Button) findViewById(R.id.btn_icon);
        setLogo("icon_inbox", "#3C8CAD");
        et_name = (EditText) findViewById(R.id.et_title);

        //默认新增项目时，项目团队的值
        mSelectedTeamId = getIntent().getStringExtra("teamId");
        // With no teamId extra the form starts as a personal project.
        if (mSelectedTeamId == null) {
            mSelectedTeamId = "-1";
        }
        tv_team.setText(getTeamName(mSelectedTeamId));
    }

    @Override
    public void onSkinUpdate(int color_index) {
        super.onSkinUpdate(color_index);
        layout_header.setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity, color_index));
    }


    /**
     * Turns an icon name into the glyph string held in a string resource and draws it with the
     * FontAwesome font from assets. Hyphens become underscores because resource names cannot
     * contain them, so "icon-inbox" looks up R.string.icon_inbox.
     */
    private void setLogo(String icon, String back) {
        String iconName = icon.replace("-", "_");
        //系统默认返回0
        int resId = mActivity.getResources().getIdentifier(iconName, "string",
                "com.elnonia");
        // getIdentifier returns 0 for an unknown name, so any unmatched icon falls back to the
        // book glyph.
        if (resId == 0) {
            resId = R.string.icon_book;
        }

        String font = mActivity.getResources().getString(resId);

        final Typeface font2 = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/fontawesome-webfont.ttf");

        btn_logo.setTypeface(font2);
        btn_logo.setText(font);

        // Assumes the button background is a GradientDrawable; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, such as one without the leading
        // '#'.
        final GradientDrawable shape = (GradientDrawable) btn_logo
                .getBackground();
        shape.setColor(Color.parseColor(back));
    }

    /**
     * Returns an empty string for a team id that is not in the TeamManager cache.
     */
    private String getTeamName(String teamId) {
        String temp_name = "";
        if (isPersonalProject(teamId)) {
            //个人项目
            temp_name = getString(R.string.menu_personalProject);
        } else {
            Team temp_team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
            if (temp_team != null) {
                temp_name = temp_team.getName();
            }
        }
        return temp_name;
    }

    //判断是否是个人项目
    private boolean isPersonalProject(String teamId) {
        if ("-1".equals(teamId)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View p1) {
        Intent i = null;
        switch (p1.getId()) {
            case R.id.btn_cancel:
                finishAnim2();
                break;
            case R.id.btn_finish:
                // The name only has to be non-blank after trimming, but the untrimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    ProjectUtil.showToast(mActivity, R.string.empty_project, Toast.LENGTH_SHORT);
                } else {
                    if (this.isPersonalProject(mSelectedTeamId)) {
                        // Personal projects are created without a template id.
                        httpAddPersonalProject(et_name.getText().toString(), "", type_visibility, mIcon, mBack);
                    } else {
                        // Nothing is sent unless canGetNetData returns true.
                        if (NetUtils.canGetNetData(mActivity, true, false)) {
                            httpAddTeamProject(mSelectedTeamId, et_name.getText().toString(), "", type_visibility, mSelectedTemplateId, mIcon, mBack);
                        }
                    }
                }
                break;
            case R.id.layout_select_team:
                i = new Intent(mActivity, SelectTeamsActivity.class);
                i.putExtra("teamId", mSelectedTeamId);
                // Request codes 6, 18, 27 and 29 tie each picker to its branch in
                // onActivityResult.
                startActivityForResult(i, 6);
                break;
            case R.id.layout_select_visibility:
                i = new Intent(mActivity, VisibilityActivity.class);
                i.putExtra("type", type_visibility);
                // The "team" extra is added only for personal projects and is left out otherwise.
                if (isPersonalProject(mSelectedTeamId)) {//个人项目
                    i.putExtra("team", false);
                }
                startActivityForResult(i, 18);
                break;
            case R.id.layout_select_project_template:
                i = new Intent();
                i.setClass(mActivity, SelectTemplateActivity.class);
                if (mSelectedTeamId == null) {
                    mSelectedTeamId = "-1";
                }
                i.putExtra("teamId", mSelectedTeamId);
                startActivityForResult(i, 27);
                break;
            case R.id.layout_select_project_logo:
                i = new Intent();
                i.setClass(mActivity, SelectProjectLogoActivity.class);
                startActivityForResult(i, 29);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every current choice unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 27:
                // The picker returns only an id, so the current team's templates are fetched again
                // to find the matching name for the label. If none matches, the label keeps its
                // old text.
                mSelectedTemplateId = data.getStringExtra("templateId");
                ProjectManager.getInstance().getProjectTemplatesByTeamId(mSelectedTeamId, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] templates) {
                        for (ProjectTemplate t : (ProjectTemplate[]) templates) {
                            if (t.getTemplateId().equals(mSelectedTemplateId)) {
                                final String name = t.getName();
                                // The label is set through runOnUiThread so the view is touched on
                                // the main thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {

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
            case 6:
                String newTeamId = data.getStringExtra("teamId");
                // Switching team drops the chosen template, since it belongs to the previous
                // team's list.
                if (!TextUtils.equals(newTeamId, mSelectedTeamId)) {
                    mSelectedTemplateId = "";
                    tv_project_template.setText(R.string.project_template_normal);
                }
                mSelectedTeamId = newTeamId;
                tv_team.setText(getTeamName(mSelectedTeamId));

                if (isPersonalProject(mSelectedTeamId)){
                    // Team-wide visibility (2) has no meaning for a personal project, so it falls
                    // back to private (1).
                    if (type_visibility == 2){
                        type_visibility = 1;
                        setVisibility_tv();
                    }
                }
                break;
            case 18:
                // A missing "type" extra counts as private.
                type_visibility = data.getIntExtra("type", 1);
                setVisibility_tv();
                break;
            case 29:
                if (data != null) {
                    mIcon = data.getStringExtra("result_icon");
                    mBack = data.getStringExtra("result_back");
                    setLogo(mIcon, mBack);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Values outside 1 to 3 leave the label as it was.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the form with the same animation as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAnim2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void httpAddPersonalProject(String projectName, String projectDescription, int visible, String projectForegroundSymbol, String projectBackgroundSymbol) {
        // The dialog is shown before the request and dismissed on the UI thread inside onSuccess.
        progressDialog.show();
        ProjectManager.getInstance().createPersonalProject(projectName, projectDescription, visible, projectForegroundSymbol, projectBackgroundSymbol, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The response object is cast to Project to read the new id and name.
                        Project pro = (Project) object;
                        addProjectSuccess(pro.getProjectId(), pro.getName());
                    }
                });
            }
        });
    }

    private void httpAddTeamProject(String teamId, String projectName, String projectDescription, int visibility, String templateId, String projectForegroundSymbol, String projectBackgroundSymbol) {
        progressDialog.show();
        // Same flow as the personal call, with the team id and template id added.
        ProjectManager.getInstance().createTeamProject(teamId, projectName, projectDescription, visibility, templateId, projectForegroundSymbol, projectBackgroundSymbol, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Project pro = (Project) object;
                        addProjectSuccess(pro.getProjectId(), pro.getName());
                    }
                });
            }
        });
    }


    private void addProjectSuccess(String pid, String pname) {
        // type 5 and the project extras tell ProjectTaskBoardActivity which project to open.
        if (type_from == TYPE_FROM_ADD) {
            Intent project_intent = new Intent().putExtra("projectId", pid);
            setResult(RESULT_OK, project_intent);
        } else {
            startActivity(new Intent(mActivity, ProjectTaskBoardActivity.class)
                    .putExtra("type", 5)
                    .putExtra("projectId", pid)
                    .putExtra("projectName", pname));
        }
        // The form closes in both branches, after either setting the result or starting the board.
        finishAnim2();
    }
}
