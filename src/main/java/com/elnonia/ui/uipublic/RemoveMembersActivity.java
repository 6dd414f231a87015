/*
 * Lists the members of a team or a project and removes the ones the user checks. onCreate reads
 * the mode and id from the intent and builds an empty list behind the adapter. fillData then fills
 * that list from the member cache, with the current user first. The toolbar action sends the
 * selected uids to UserManager with a RemoveMemberResponse callback. On success that callback
 * closes the screen; on failure it reports an error and stays.
 */
package com.elnonia.ui.uipublic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.team.TeamActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.UserManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RemoveMembersActivity extends BaseActivity {

    private ListView mListView;
    private ListViewRemoveMembersAdapter mAdapter;

    private int mType;
    private String mId;
    private List<Member> mMembers;
    private TheProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        initToolBarAndSetSupportActionBar(R.string.member, true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 1: 团队成员, 2: 项目成员
        mType = getIntent().getIntExtra("type", 2);
        mId = getIntent().getStringExtra("id");

        mListView = (ListView) findViewById(R.id.lv);
        mProgress = new TheProgressDialog(mActivity);

        mMembers = new ArrayList<>();
        // The adapter wraps mMembers, so fillData adds to this same list and then notifies the
        // adapter.
        mAdapter = new ListViewRemoveMembersAdapter(mActivity, mMembers);

        fillData();

        mListView.setAdapter(mAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_remove_member, menu);
        // The title is built from the selection count when the menu is created. With a pattern
        // like "Delete ({0})" and nothing selected, it reads "Delete (0)".
        menu.findItem(R.id.actionbar_remove).setTitle(MessageFormat.format(getString(R.string.delet_member_confirm), mAdapter.getSelectedMemberIds().size()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            case R.id.actionbar_remove:
                final List<String> uids = mAdapter.getSelectedMemberIds();
                if (uids.size() == 0) {
                    // 您至少要选择一个要删除的成员。
                    ProjectUtil.showToast(mActivity, R.string.choose_member_first, Toast.LENGTH_SHORT);

                } else {
                    switch (mType) {
                        case 1:
                            // Team removal only sets TeamActivity's static refresh flag and shows
                            // no progress dialog. Project removal shows the dialog, which the
                            // callback later dismisses.
                            TeamActivity.isRefresh = true;
                            UserManager.getInstance().removeMembersFromTeam(mId, uids.toArray(new String[uids.size()]), new RemoveMemberResponse());
                            break;
                        case 2:
                            mProgress.show();
                            UserManager.getInstance().removeMembersFromProject(mId, uids.toArray(new String[uids.size()]), new RemoveMemberResponse());

                            break;
                    }
                }
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

    }

    private void fillData() {
        String meId = HbSessionContext.getInstance().getUserMe().getUid();

        // Starting from an empty array means an mType other than 1 or 2 leaves the list empty.
        Member[] members = new Member[0];
        Member me = null;

        switch (mType) {
            case 1:
                members = MemberUtils.fetchTeamMembersFromCache(mId);
                me = MemberUtils.fetchTeamMemberFromCacheByUid(mId, meId);
                break;

            case 2:
                members = MemberUtils.fetchProjectMembersFromCache(mId);
                me = MemberUtils.fetchProjectMemberFromCacheByUid(mId, meId);
                break;
        }

        // 把自己放到第一个
        if (me != null) {
            mMembers.add(me);
        }

        for (Member m : members) {
            // Skipping the current user's uid here keeps the entry already added above from
            // appearing twice.
            if (!m.getUid().equals(meId)) {
                mMembers.add(m);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    class RemoveMemberResponse extends WebApiResponse {

        @Override
        public void onSuccess() {

            // The web callback may arrive off the UI thread, so dialog and toast work is posted to
            // it. isFinishing guards against acting on a screen that is already closing.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        mProgress.dismiss();
                        ProjectUtil.showToast(mActivity, R.string.remove_member_success, Toast.LENGTH_SHORT);
                        finishAnim();
                    }
                }
            });
        }

        @Override
        public boolean onFailure(String errorString, int errorCode) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mProgress.dismiss();
                    ProjectUtil.showToast(mActivity, R.string.error_remove_members, Toast.LENGTH_SHORT);
                }
            });
            // The return value is left to WebApiResponse's default handling.
            return super.onFailure(errorString, errorCode);
        }
    }
}
