/*
 * Lets the user pick people to add either from a team into a project or from the users of all
 * teams into a team; the "selectType" intent extra chooses which. onCreate binds a RecyclerView to
 * an adapter over mDataList, then fillData loads candidates: from the team-member cache, or from
 * the network when that cache is empty, or from a server request for all teams' users.
 * loadingDatas refills the list, drops anyone whose uid is already among the target project's or
 * team's cached members, toggles the empty image and refreshes the adapter. The confirm menu item
 * sends the adapter's selected ids to the server, each with role 2, and closes the screen on
 * success.
 */
package com.elnonia.ui.member;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.Emember;
import com.elnonia.data.entity.EntityUtils;
import com.elnonia.data.entity.Euser;
import com.elnonia.data.entity.IEntity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends BaseActivity {
    /** 从团队成员中添加成员到项目     */
    public static final int SELECT_FROM_TEAM_ADD_TO_PROJECT = 1110;
    /** 从所有团队的用户中添加成员到团队     */
    public static final int SELECT_FROM_WT_CONTACT_ADD_TO_TEAM = 1111;

    /**
     * fillData reads these from intent extras. Only the pair for the current select type is set;
     * the others stay null.
     */
    private String fromTeamId;
    private String addToProjectId;
    private String addToTeamId;

    private RecyclerView mRecyclerView;
    private ImageView img_empty;
    private RecyclerViewSelectMemberAdapter mAdapter;

    private TheProgressDialog mProgress;

    /**
     * Read from the "selectType" extra with default 0. Zero matches neither constant, so fillData
     * then loads nothing and loadingDatas is never called.
     */
    private int mSelectType;
    /**
     * loadingDatas clears and refills this same instance rather than replacing it, then notifies
     * the adapter that was constructed with it.
     */
    private ArrayList<IEntity> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xrecyclerview);
        initToolBarAndSetSupportActionBar(R.string.choose_member_to_add, true);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        img_empty = (ImageView) findViewById(R.id.img_empty);

        img_empty.setImageResource(R.drawable.empty_members);

        mSelectType = getIntent().getIntExtra("selectType", 0);

        mDataList = new ArrayList<>();


        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new RecyclerViewSelectMemberAdapter(mActivity, mDataList);
        mRecyclerView.setAdapter(mAdapter);

        // Created before fillData because both loading branches may show it.
        mProgress = new TheProgressDialog(mActivity);

        fillData();
    }

    private void fillData() {
        switch (mSelectType) {
            case SELECT_FROM_TEAM_ADD_TO_PROJECT:
                fromTeamId = getIntent().getStringExtra("fromTeamId");
                addToProjectId = getIntent().getStringExtra("addToProjectId");
                // With no "fromTeamId" extra, nothing is loaded and the list stays empty.
                if (fromTeamId != null) {
                    Member[] membersArr = MemberUtils.fetchTeamMembersFromCache(
                            fromTeamId);
                    // Only an empty cached array triggers the network fetch. When no network is
                    // available, nothing loads and no message is shown.
                    if (membersArr.length > 0) {
                        loadingDatas(EntityUtils.getEmembersByMembersArr(membersArr));
                    } else {
                        if (NetUtils.isNetworkAvailable()) {
                            getDataFromNet();
                        }
                    }
                }
                break;
            case SELECT_FROM_WT_CONTACT_ADD_TO_TEAM:
                // Shown before the request starts; both callbacks dismiss it.
                mProgress.show();

                addToTeamId = getIntent().getStringExtra("addToTeamId");
                UserManager.getInstance().getTeamsUsers(new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        // The result is posted to the UI thread so the dialog and the list are
                        // only touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();
                                // Assumes the response array is a User[]. Any other runtime type
                                // throws ClassCastException here.
                                User[] users = (User[]) objects;
                                loadingDatas(EntityUtils.getEusersByUsersArr(users));
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();

                                ProjectUtil.showToast(mActivity,
                                        R.string.get_members_failed, Toast.LENGTH_SHORT);
                            }
                        });
                        return super.onFailure(error);
                    }
                });
                break;
        }
    }

    /**
     * Used only when the cache holds no members for fromTeamId. It fetches that team's members and
     * feeds them to loadingDatas, the same path the cached data takes.
     */
    private void getDataFromNet() {
        mProgress.show();
        UserManager.getInstance().getTeamMembersByTeamId(fromTeamId,
                new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        final Member[] members = (Member[]) objects;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();
                                loadingDatas(EntityUtils.getEmembersByMembersArr(members));
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress.dismiss();

                                ProjectUtil.showToast(mActivity,
                                        R.string.get_members_failed, Toast.LENGTH_SHORT);
                            }
                        });
                        return super.onFailure(error);
                    }
                });
    }

    /**
     * Example: list holds uids A, B, C and the cached project members include B. mDataList ends as
     * A, C and the empty image is hidden.
     */
    private void loadingDatas(List<? extends IEntity> list) {
        mDataList.clear();
        mDataList.addAll(list);
        Member[] membersInProject;
        Member[] membersInTeam;
        switch (mSelectType) {
            case SELECT_FROM_TEAM_ADD_TO_PROJECT:
                membersInProject = MemberUtils.fetchProjectMembersFromCache(addToProjectId);
                // The loop walks the incoming list while removing from mDataList, a separate list,
                // so the removals do not disturb the iteration.
                for (IEntity o : list) {
                    for (Member m : membersInProject) {
                        // In project mode every item must be an Emember and in team mode an Euser.
                        // The cast fails otherwise.
                        if (m.getUid().equals(((Emember) o).getUid())) {
                            mDataList.remove(o);
                        }
                    }
                }
                break;
            case SELECT_FROM_WT_CONTACT_ADD_TO_TEAM:
                membersInTeam = MemberUtils.fetchTeamMembersFromCache(addToTeamId);
                for (IEntity u : list) {
                    for (Member m : membersInTeam) {
                        if (m.getUid().equals(((Euser) u).getUid())) {
                            mDataList.remove(u);
                        }
                    }
                }
                break;
        }

        // The empty image is shown when every candidate already belongs to the target, or when
        // none were loaded.
        if (mDataList.size() == 0) {
            img_empty.setVisibility(View.VISIBLE);
        } else {
            img_empty.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the adapter's selected ids to the project or team matching mSelectType. The screen
     * closes only after the server reports success.
     */
    private void inviteMembersAndFinish() {
        List<String> ids = mAdapter.getSelectedIds();
        // An empty selection only shows a toast; no request is made.
        if (ids.size() == 0) {
            ProjectUtil.showToast(mActivity, R.string.choose_member_first, Toast.LENGTH_SHORT);
        } else {
            switch (mSelectType) {
                case SELECT_FROM_TEAM_ADD_TO_PROJECT:

                    // One role per selected id, index-aligned with the ids array, all set to 2.
                    int[] memberRoles = new int[ids.size()];
                    //暂时设置为普通
                    for (int i = 0; i < memberRoles.length; i++) {
                        memberRoles[i] = 2;
                    }
                    mProgress.show();
                    UserManager.getInstance().addMembersToProjectByUids(addToProjectId,
                            ids.toArray(new String[ids.size()]), memberRoles, new WebApiWithObjectsResponse() {
                                @Override
                                public void onSuccess(final Object[] objects) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            ProjectUtil.showToast(mActivity, R.string.add_member_to_project_success, Toast.LENGTH_SHORT);
                                            // On failure the screen stays open with the selection
                                            // intact, so the user can confirm again.
                                            finishAnim();
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();

                                            ProjectUtil.showToast(mActivity,
                                                    R.string.add_member_failed, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return super.onFailure(error);
                                }
                            });
                    break;
                case SELECT_FROM_WT_CONTACT_ADD_TO_TEAM:

                    // Built the same way as the project branch: one role of 2 per selected id.
                    int[] roles = new int[ids.size()];
                    //暂时设置为普通
                    for (int i = 0; i < roles.length; i++) {
                        roles[i] = 2;
                    }
                    mProgress.show();
                    UserManager.getInstance().inviteUsersToTeamByUids(addToTeamId, "",
                            ids.toArray(new String[ids.size()]), roles, new WebApiWithObjectsResponse() {
                                @Override
                                public void onSuccess(final Object[] objects) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            ProjectUtil.showToast(mActivity, R.string.add_member_to_team_success, Toast.LENGTH_SHORT);
                                            finishAnim();
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();

                                            ProjectUtil.showToast(mActivity,
                                                    R.string.add_member_failed, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return super.onFailure(error);
                                }

                            });
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_select_member, menu);

        String confirm = getResources().getString(R.string.select_member_confirm);
        // The count of currently selected ids is passed as the format argument of the confirm
        // title.
        menu.findItem(R.id.actionbar_confirm).setTitle(MessageFormat.format(confirm, mAdapter.getSelectedIds().size()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both handled items still fall through to the superclass call after the switch.
                finishAnim();

                break;
            case R.id.actionbar_confirm:
                inviteMembersAndFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
