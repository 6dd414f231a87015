/*
 * Hosts the team member list for the team id passed in its intent. It adds one TeamMembersFragment
 * under the tag "members", and the fragment reads mTeamId from this activity. The toolbar add item
 * appears only with the ACCESS_MEMBER permission and opens the add-member screen for this team.
 */
package com.elnonia.ui.team;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.ui.member.AddMemberActivity;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;

public class TeamMemberActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    /**
     * Public because TeamMembersFragment reads it directly from its host.
     */
    public String mTeamId;
    private String mTeamName;

    private TeamMembersFragment mMembersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        mTeamId = getIntent().getStringExtra("teamId");
        mTeamName = getIntent().getStringExtra("teamName");

        initToolBarAndSetSupportActionBar(mTeamName, true);

        mFragmentManager = getFragmentManager();
        // Looks the fragment up by tag first, so a fragment the FragmentManager restored after
        // recreation is reused instead of a second one being added.
        mMembersFragment = (TeamMembersFragment) mFragmentManager.findFragmentByTag("members");
        if (mMembersFragment == null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            mMembersFragment = new TeamMembersFragment();
            fragmentTransaction.add(R.id.layout_fragment_container, mMembersFragment, "members");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_team_member, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addMemberItem = menu.findItem(R.id.actionbar_add);
        if (Director.getInstance().hasPermission(Permission.Team.ACCESS_MEMBER, mTeamId)) {
            addMemberItem.setVisible(true);
        } else {
            addMemberItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            case R.id.actionbar_add:
                Intent intent = new Intent();
                intent.setClass(this, AddMemberActivity.class);
                intent.putExtra("addType", 20);
                intent.putExtra("teamId", mTeamId);
                // The fragment reloads from the cache in its onResume, so returning from this
                // screen refreshes the list.
                startActivityAnimforResult(intent, 26);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
