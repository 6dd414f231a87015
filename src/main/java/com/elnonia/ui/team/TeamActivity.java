/*
 * Shows one team's screen: a header of member avatars plus a list of the team's projects, split
 * into a section for projects the current user belongs to and a section for the team's public
 * projects. Both parts are drawn first from the local member and project caches, then redrawn when
 * the network fetches in httpGetTeamInfo succeed. groupProjects rebuilds mProjects in place, and
 * setMembers rebuilds the header. Both run again in every onStart so changes made on other screens
 * show up on return. Toolbar items, the add and remove member tiles and the member cap all depend
 * on the current user's team permissions.
 */
package com.elnonia.ui.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.FragmentUtil;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.fragments.AddProjectFragment;
import com.elnonia.ui.main.ListViewProjectsAdapter;
import com.elnonia.ui.member.AddMemberActivity;
import com.elnonia.ui.profile.ProfileActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.RemoveMembersActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also handles clicks on the header's "all members" text through onClick, which BaseActivity
 * appears to dispatch, since the activity is passed as the click listener.
 */
public class TeamActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;

    // team
    public ArrayList<IEntity> mProjects;
    public String mTeamId;
    public String mTeamName;
    public User mMe;
    private TheProgressDialog progress;
    // add project
    private BaseFragment mFragment;
    /**
     * Decided once in onCreate and true only when the member cache was empty. A screen that
     * already has cached members refreshes silently, without the progress dialog.
     */
    private boolean showProgress;

    private List<Project> projectsFromCache;
    /**
     * Pixel size passed to BitmapUtils.showAvatar; getDimension returns a float, and the cast
     * truncates it.
     */
    private int mAvatarSize;
    private FrameLayout mFragmentContainer;
    private FlowLayout mMembersLayout;
    private TextView mMemberCountTextView;
    private ListViewProjectsAdapter mProjectAdapter;
    private ImageView mEmptyImageView;
    /**
     * Static, so any code in the process can set it to make the next onStart of this activity
     * fetch from the network. It is cleared right after that fetch starts.
     */
    public static boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        AnalyticsAgent.onLogEvent(EventNames.team_info);

        progress = new TheProgressDialog(mActivity);

        mListView = (ListView) findViewById(R.id.lv);
        mEmptyImageView = (ImageView) this.findViewById(R.id.img_empty);

        // Both extras are read without a null check; mTeamId is used as the key for every cache
        // lookup and permission check below.
        mTeamId = getIntent().getStringExtra("teamId");
        mTeamName = getIntent().getStringExtra("teamName");

        initToolBarAndSetSupportActionBar(mTeamName, true);

        mAvatarSize = (int) mActivity.getResources().getDimension(R.dimen.avatar_medium_main);

        // judge show progress
        List<Member> members = Arrays.asList(MemberUtils.fetchTeamMembersFromCache(mTeamId));
        int memberSize = members.size();
        showProgress = memberSize == 0;

        View view = View.inflate(mActivity, R.layout.layout_team_header, null);
        mMembersLayout = (FlowLayout) view.findViewById(R.id.layout_members);
        mMemberCountTextView = (TextView) view.findViewById(R.id.tv_all);

        mMemberCountTextView.setOnClickListener(this);
        // The header becomes list position 0, which onItemClick relies on when mapping positions
        // to mProjects indexes.
        mListView.addHeaderView(view);

        mProjects = new ArrayList<IEntity>();
        mProjectAdapter = new ListViewProjectsAdapter(mActivity, mProjects, false);
        mListView.setAdapter(mProjectAdapter);

        mListView.setOnItemClickListener(this);

        mMe = HbSessionContext.getInstance().getUserMe();

        // Draws cached members right after the fetch starts, so the header is filled at once and
        // redrawn when the member request succeeds.
        if (NetUtils.isNetworkAvailable())
            getDataFromNet();

        setMembers();

        // fragment
        mFragmentContainer = (FrameLayout) findViewById(R.id.layout_fragment_container);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_team, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addProject = menu.findItem(R.id.actionbar_add);
        // Each item's visibility is recomputed whenever invalidateOptionsMenu is called, which
        // happens in onStart and after the member fetch, so permission changes show up without
        // rebuilding the menu.
        if (Director.getInstance().hasPermission(Permission.Team.ACCESS_PROJECT, mTeamId)) {
            addProject.setVisible(true);
        } else {
            addProject.setVisible(false);
        }

        MenuItem settingsProject = menu.findItem(R.id.actionbar_settings);
        if (Director.getInstance().hasPermission(Permission.Team.EDIT_TEAM_SETTING, mTeamId)) {
            settingsProject.setVisible(true);
        } else {
            settingsProject.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List position p maps to mProjects index p - 1 because of the header at position 0. For
        // example, position 3 reads mProjects.get(2). Only Eproject rows add the project extras to
        // the intent.
        if (position > 1) {
            int projectPosition = position - 1;
            Intent intent = new Intent(mActivity, ProjectTaskBoardActivity.class);

            if (mProjects.get(projectPosition) instanceof Eproject) {
                intent.putExtra("type", 4);
                intent.putExtra("projectName", ((Eproject) mProjects.get(projectPosition)).getName());
                intent.putExtra("projectId", ((Eproject) mProjects.get(projectPosition)).getProjectId());
            }

            startActivityAnim(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            case R.id.actionbar_add:

                // The fragment receives the team id through its arguments bundle and slides up
                // into mFragmentContainer instead of opening a new activity.
                mFragment = AddProjectFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("teamId", mTeamId);
                mFragment.setArguments(bundle);
                FragmentUtil.showFragmentFromBottom(mActivity, mFragmentContainer, mFragment);

                break;

            case R.id.actionbar_settings:
                Intent intentTeamSettings = new Intent();
                intentTeamSettings.setClass(mActivity, TeamSettingsActivity.class);
                intentTeamSettings.putExtra("teamId", mTeamId);
                intentTeamSettings.putExtra("teamName", mTeamName);
                startActivityAnim(intentTeamSettings);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Returning true consumes the back key, so the activity stays open and the fragment
        // handles the key itself. Otherwise normal back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment != null && mFragment.isAdded()) {
            mFragment.activityBackKeyDown();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start this can run right after the network fetch already started in
        // onCreate. After that it runs only when isRefresh has been set again.
        if (isRefresh) {
            getDataFromNet();
            isRefresh = false;
        }

        // Runs on every start from the cache regardless of isRefresh, so the list is filled at
        // once and redrawn later by the fetch callback.
        groupProjects();

        setMembers();
        invalidateOptionsMenu();
    }

    public void getDataFromNet() {
        Logger.error("team", "start get data from net");
        httpGetTeamInfo(mTeamId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                Intent intent = new Intent(this, TeamMemberActivity.class);
                intent.putExtra("teamId", mTeamId);
                intent.putExtra("teamName", mTeamName);
                startActivityAnim(intent);
                break;
        }

    }

    /**
     * Redraws the avatar header from the member cache, leaving out visitors (roles 3 and 4). It
     * can be called repeatedly because it first removes all views. With ACCESS_MEMBER it shows at
     * most 8 avatars plus an add tile, and a remove tile when more than one non-visitor remains;
     * without the permission it shows at most 10 avatars. For example, 12 eligible members with
     * permission give 8 avatars, an add tile and a remove tile, 10 tiles in all.
     */
    private void setMembers() {
        mMembersLayout.removeAllViews();
        Member[] allMembers = MemberUtils.fetchTeamMembersFromCache(mTeamId);
        List<Member> members = new ArrayList<Member>();
        // leave out visitors (roles 3 and 4)
        for (Member m : allMembers) {
            if (m.getRole() != 3 && m.getRole() != 4) {
                members.add(m);
            }
        }
        boolean hasPermission = Director.getInstance().hasPermission(Permission.Team.ACCESS_MEMBER, mTeamId);

        if (members.size() != 0) {
            int showSize = 0;

            for (Member member : members) {

                if (hasPermission ? showSize >= 8 : showSize >= 10) {
                    break;
                }

                // Captured in a final local so each anonymous click listener opens the profile of
                // its own member.
                final String uid = member.getUid();

                View view = View.inflate(mActivity, R.layout.layout_md_member, null);
                ImageView image = (ImageView) view.findViewById(R.id.img_head);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ProfileActivity.class);
                        intent.putExtra("type", ProfileActivity.TYPE_TEAM);
                        intent.putExtra("uid", uid);
                        intent.putExtra("teamId", mTeamId);
                        startActivityAnim(intent);
                    }
                });
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                // Sets the default drawable first, so the tile shows a placeholder until
                // showAvatar supplies the member's image.
                image.setImageResource(R.drawable.avatar_default);
                BitmapUtils.showAvatar(mActivity, image, member.getDisplayName(), member.getAvatarUrl(), mAvatarSize);
                textView.setText(member.getDisplayName());
                mMembersLayout.addView(view);

                showSize++;
            }
        }

        if (hasPermission) {
            View add = View.inflate(mActivity, R.layout.layout_md_member, null);
            ImageView addImage = (ImageView) add.findViewById(R.id.img_head);
            TextView addTextView = (TextView) add.findViewById(R.id.tv_name);
            addTextView.setText("");
            addImage.setImageResource(R.drawable.icon_member_add);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(TeamActivity.this, AddMemberActivity.class);
                    intent.putExtra("addType", 20);
                    intent.putExtra("teamId", mTeamId);
                    startActivityAnim(intent);
                }
            });
            mMembersLayout.addView(add);

            // remove
            if (members.size() > 1) {
                View remove = View.inflate(mActivity, R.layout.layout_md_member, null);
                ImageView removeImage = (ImageView) remove.findViewById(R.id.img_head);
                TextView removeTextView = (TextView) remove.findViewById(R.id.tv_name);
                removeTextView.setText("");
                removeImage.setImageResource(R.drawable.icon_member_remove);
                mMembersLayout.addView(remove);

                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, RemoveMembersActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("id", mTeamId);
                        startActivityAnim(intent);
                    }
                });
            }
        }

    }

    /**
     * Non-cancelable, so the only way out is OK, which closes this activity.
     */
    private void showDialog_TeamError(int titleid) {
        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(titleid)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        TeamActivity.this.finishAnim();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Splits cached projects by the current user's project role. A missing project member record
     * counts as role 3. Role 3 or -1 goes to the public section and any other role to "my"
     * projects. Each label is added first and removed again if its section got no projects. For
     * example, with three projects where the user has role 1 in P1 and no record in P2 and P3, the
     * result is [my label, P1, public label, P2, P3].
     */
    private void groupProjects() {
        projectsFromCache = Arrays.asList(ProjectManager.getInstance().fetchProjectsFromCacheByTeamId(mTeamId));
        mProjects.clear();

        // my-project
        EntityLabel label_my = new EntityLabel();
        label_my.data = getResources().getString(R.string.project_my);
        mProjects.add(label_my);

        boolean havemy = false;
        for (Project p : projectsFromCache) {
            // Needs mMe from onCreate; this runs one cache lookup per project in each of the two
            // passes.
            Member member = MemberUtils.fetchProjectMemberFromCacheByUid(p.getProjectId(), mMe.getUid());
            int role = 3;
            if (member != null) {
                role = member.getRole();
            }

            if (role != 3 && role != -1) {

                havemy = true;
                Eproject projectForListView = new Eproject(p);
                mProjects.add(projectForListView);
            }

        }
        if (!havemy) {
            mProjects.remove(label_my);
        }

        // team public projects
        EntityLabel label_ = new EntityLabel();
        label_.data = getResources().getString(R.string.project_team_public);
        mProjects.add(label_);

        boolean have_ = false;
        for (Project p : projectsFromCache) {
            Member member = MemberUtils.fetchProjectMemberFromCacheByUid(p.getProjectId(), mMe.getUid());
            int role = 3;
            if (member != null) {
                role = member.getRole();
            }

            if (role == -1 || role == 3) {
                have_ = true;
                Eproject projectForListView = new Eproject(p);
                mProjects.add(projectForListView);
            }
        }
        if (!have_) {
            mProjects.remove(label_);
        }

        // The list can only be empty when both sections were empty, since each label is removed
        // when its section has no rows.
        if (mProjects.size() == 0) {
            mEmptyImageView.setVisibility(View.VISIBLE);
        } else {
            mEmptyImageView.setVisibility(View.GONE);
        }

        mProjectAdapter.notifyDataSetChanged();
    }

    private void httpGetTeamInfo(String teamId) {
        // Both success callbacks dismiss the same dialog, so whichever request finishes first
        // hides it.
        if (showProgress) {
            progress.show();
        }

        // get team members
        UserManager.getInstance().getTeamMembersByTeamId(teamId, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(Object[] objects) {
                // The UI is updated on the main thread, and the isFinishing check skips view
                // updates once the activity is closing.
                TeamActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (isFinishing())
                            return;
                        progress.dismiss();
                        // The callback ignores the returned objects and reads the member cache
                        // instead.
                        setMembers();
                        invalidateOptionsMenu();
                    }
                });

            }
        });

        // get team projects
        ProjectManager.getInstance().getProjectsByTeamId(teamId, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(Object[] objects) {
                TeamActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        progress.dismiss();
                        groupProjects();
                    }
                });
            }
        });
    }
}
