/*
 * Shows a dialog-style screen with a QR code image that lets others join either a project or a
 * team, chosen by the integer "type" intent extra. onCreate binds the views, reads the id extra
 * that matches the type, then calls fillView. fillView looks the project or team up in its
 * manager's cache, fills the header, title and subtitle, shows the progress dialog and starts
 * loading the QR image. The image is requested by appending a join code to QR_CODE_URL: the cached
 * code, or one fetched from the web API when the cached code is empty. The shared mCallback
 * receives the bitmap or the failure, dismisses the progress dialog and updates the UI on the main
 * thread.
 */
package com.elnonia.ui.member;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseDialogActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiWithStringResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

/**
 * 扫描二维码加入项目 或 加入团队
 */
public class AddMemberByQrCodeActivity extends BaseDialogActivity {
    // -----------------URLs-------------------------------
    private static final String QR_CODE_URL = com.elnonia.core.base.Constants.URL_HOST + "/api/qr/image?text=https://join.example/member/join?join_code=";
    //------------控件-----------------------------------
    private ImageView imgQr;
    private Button mButton;
    private Button mButtonHeader;
    private TextView mTvTitle;
    private TextView mTvTeam;
    private TheProgressDialog mProgress;
    //----------------------------------------------
    public static final int TYPE_PROJECT = 0;
    public static final int TYPE_TEAM = 1;
    /**
     * -1 means no valid type was passed; with it neither id nor button text is set, and fillView
     * shows nothing.
     */
    private int mType = -1;
    /**
     * Only the id that matches mType is read from the intent; the other one stays null.
     */
    private String mProjectId;
    private String mTeamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_add_member_qr_code);
        imgQr = (ImageView) findViewById(R.id.img_qr);
        mButton = (Button) findViewById(R.id.btn1);
        mButtonHeader = (Button) findViewById(R.id.btn_head);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTeam = (TextView) findViewById(R.id.tv1);
        mProgress = new TheProgressDialog(mActivity);
        // Gives the progress dialog's window a fresh LayoutParams whose only change is CENTER
        // gravity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        mProgress.getWindow().setAttributes(params);
        // Callers pass TYPE_PROJECT with "projectId" or TYPE_TEAM with "teamId"; any other value
        // falls to default and keeps the layout's button text.
        mType = getIntent().getIntExtra("type", -1);
        switch (mType) {
            case TYPE_PROJECT:
                mProjectId = getIntent().getStringExtra("projectId");
                mButton.setText(R.string.swip_qr_code_join_project);
                break;
            case TYPE_TEAM:
                mTeamId = getIntent().getStringExtra("teamId");
                mButton.setText(R.string.swip_qr_code_join_team);
                break;
            default:
                break;
        }
        // fillView reads mType and the id set above, so it must run after the switch.
        fillView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shared by both fillView branches. Some loads start on a new Thread, so each path posts to
     * runOnUiThread before touching views, and both paths dismiss the progress dialog that
     * fillView showed.
     */
    private BitmapUtils.Callback mCallback = new BitmapUtils.Callback() {
        @Override
        public void onSuccess(final Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.dismiss();
                    imgQr.setImageBitmap(bitmap);
                }
            });
        }

        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.dismiss();
                    ProjectUtil.showToast(mActivity, R.string.get_qr_failed, Toast.LENGTH_SHORT);
                }
            });
        }
    };

    private void fillView() {
        switch (mType) {
            case TYPE_PROJECT: {
                // When the project is not in the cache nothing is filled in, and the progress
                // dialog is never shown.
                Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(mProjectId);
                if (project != null) {
                    setProjectHeader(project.getApperanceForegroundSymbol(), project.getApperanceBackgroundSymbol());
                    mTvTitle.setText(project.getName());
                    String teamId = project.getTeamId();
                    // A team id of "-1" marks a personal project, which gets a fixed label instead
                    // of a team name; an uncached team leaves the subtitle unchanged.
                    if (teamId.equals("-1")) {
                        mTvTeam.setText(R.string.menu_personalProject);
                    } else {
                        Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(teamId);
                        if (team != null) {
                            mTvTeam.setText(team.getName());
                        }
                    }
                    // Shown before the load starts and dismissed only by mCallback.
                    mProgress.show();
                    String qrCode = project.getApperanceLinkJoinCode();
                    // An empty cached join code means one must be fetched first, and the QR
                    // request then starts from the web API's success callback.
                    if (qrCode.equals("")) {
                        ProjectManager.getInstance().getProjectLinkJoinCodeByProjectId(mProjectId, new WebApiWithStringResponse() {
                            @Override
                            public void onSuccess(String code) {
                                // QR_CODE_URL already ends with the join_code query parameter, so
                                // the code is just appended; for example, code "abc" ends the URL
                                // with join_code=abc.
                                String qrUrl = QR_CODE_URL + code;
                                BitmapUtils.getBitmapFromUrl(qrUrl, mCallback);
                            }
                        });
                    } else {
                        final String qrUrl = QR_CODE_URL + qrCode;
                        // The cached code is ready, so the URL load runs on its own thread and
                        // does not block the main thread.
                        new Thread() {
                            public void run() {
                                BitmapUtils.getBitmapFromUrl(qrUrl, mCallback);
                            }
                        }.start();
                    }
                }
                break;
            }
            case TYPE_TEAM: {
                // Mirrors the project branch: the team's logo, name and description fill the
                // header, title and subtitle.
                Team team = TeamManager.getInstance().fetchTeamFromCacheByTeamId(mTeamId);
                if (team != null) {
                    // Asks for the logo URL at length 80; setTeamLogo loads it on a separate
                    // thread, independent of the QR load.
                    setTeamLogo(team.getLogoUrlByLength(80));
                    mTvTitle.setText(team.getName());
                    mTvTeam.setText(team.getDescription());
                    mProgress.show();
                    String qrCode = team.getLinkJoinCode();
                    if (qrCode.equals("")) {
                        TeamManager.getInstance().getTeamLinkJoinCodeByTeamId(mTeamId, new WebApiWithStringResponse() {
                            @Override
                            public void onSuccess(String code) {
                                String qrUrl = QR_CODE_URL + code;
                                BitmapUtils.getBitmapFromUrl(qrUrl, mCallback);
                            }
                        });
                    } else {
                        final String qrUrl = QR_CODE_URL + qrCode;
                        new Thread() {
                            public void run() {
                                BitmapUtils.getBitmapFromUrl(qrUrl, mCallback);
                            }
                        }.start();
                    }
                }
                break;
            }
        }
    }


    /**
     * Turns the project's icon symbol into a font glyph: dashes become underscores and the name is
     * looked up as a string resource in the com.elnonia package, so "icon-star" looks for
     * icon_star. An unknown name gives id 0 and falls back to icon_book. The glyph is drawn in
     * white with the FontAwesome font from assets.
     */
    private void setProjectHeader(String icon, String back) {

        String iconName = icon.replace("-", "_");
        int iconid = mActivity.getResources().getIdentifier(iconName, "string", "com.elnonia");
        if (iconid == 0) {
            iconid = R.string.icon_book;
        }
        String iconText = mActivity.getResources().getString(iconid);
        mButtonHeader.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf"));
        mButtonHeader.setText(iconText);
        mButtonHeader.setTextColor(Color.WHITE);

        //异常处理
        try {
            // Needs a GradientDrawable background and a colour string that Color.parseColor
            // accepts, such as "#3366CC"; if either fails, the header keeps its layout background
            // and the exception is only printed.
            GradientDrawable shape = (GradientDrawable) mButtonHeader.getBackground();
            shape.setColor(Color.parseColor(back));
        } catch (ClassCastException | IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * 团队logo
     */
    private void setTeamLogo(final String teamLogo) {
        // Clears the glyph and shows the default team drawable at once, as a placeholder while the
        // logo loads; on failure the same drawable is set again.
        mButtonHeader.setText("");
        mButtonHeader.setBackgroundResource(R.drawable.new_team);
        new Thread() {
            @Override
            public void run() {
                BitmapUtils.getBitmapFromUrl(teamLogo, new BitmapUtils.Callback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the header background with the downloaded logo.
                                mButtonHeader.setBackgroundDrawable(new BitmapDrawable(
                                        getResources(), bitmap));
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mButtonHeader.setBackgroundResource(R.drawable.new_team);
                            }
                        });
                    }
                });
            }
        }.start();

    }
}
