/*
 * Shows one user's profile: a header with avatar, name, description and email, and a three-tab
 * pager of news, tasks and overview pages. onCreate reads the uid extra and loads the user from
 * cache in setHeader, before the pager is built and before getUserTeams, which needs the user's
 * uid. Once the user's teams arrive, the tasks and overview pages load data for the first team. A
 * team menu item, visible only on those two pages, lets onClickSubMenu reload the current page for
 * another team. mProgress and user are public so the page fragments can use them.
 */
package com.elnonia.ui.profile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

public class MyProfileActivity extends BaseActivity {

    private ImageView avatar;
    private TextView name, desc, phone_mail;
    private TabLayout mIndicator;
    private ViewPager mViewPager;
    private ViewPagerProfileAdapter mViewpagerAdapter;
    private MenuItem selectTeam;
    /**
     * Shared by the page fragments, which show and dismiss it around their requests.
     */
    public TheProgressDialog mProgress;
    /**
     * Loaded from cache in setHeader; page fragments read it when they attach.
     */
    public User user;
    /**
     * Filled by getUserTeams; its first entry is the team first loaded into the tasks and overview
     * pages.
     */
    public Team[] mTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_);
        initToolBarAndSetSupportActionBar(R.string.profile, true);
        avatar = (ImageView) findViewById(R.id.img_head);
        name = (TextView) findViewById(R.id.tv_displayname);
        desc = (TextView) findViewById(R.id.tv_desc);
        phone_mail = (TextView) findViewById(R.id.tv_phone_mail);
        mIndicator = (TabLayout) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mProgress = new TheProgressDialog(mActivity);
        setHeader();
        mViewPager.setFocusable(false);
        mViewpagerAdapter = new ViewPagerProfileAdapter(mActivity, getFragmentManager());
        mViewPager.setAdapter(mViewpagerAdapter);
        mViewPager.setCurrentItem(0);
        // With a limit of 3, every page of this three-tab pager is kept once created, so switching
        // tabs does not destroy a page that has loaded data.
        mViewPager.setOffscreenPageLimit(3);
        mIndicator.setupWithViewPager(mViewPager);
        mIndicator.setTabsFromPagerAdapter(mViewpagerAdapter);
        // Indexed by tab position, so the pager adapter must supply no more than three pages.
        String[] tabTexts = {
                getResources().getString(R.string.news),
                getResources().getString(R.string.tasks),
                getResources().getString(R.string.overview)
        };
        for (int i = 0; i < mIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = mIndicator.getTabAt(i);
            TextView textView = new TextView(mActivity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setText(tabTexts[i]);
            // The first tab's text starts selected to match setCurrentItem(0) above.
            if (i == 0) {
                textView.setSelected(true);
            }
            tab.setCustomView(textView);
        }
        mIndicator.setTabMode(TabLayout.MODE_FIXED);
        mIndicator.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        addOnPageChangeListener();
        getUserTeams();
    }

    /**
     * Asks for the teams of the shown user and posts the fragment calls with runOnUiThread. Only
     * onSuccess is handled. Adapter pages 1 and 2 are cast to the tasks and overview fragments, so
     * the adapter's page order must match.
     */
    private void getUserTeams() {
        TeamManager.getInstance().getTeamsByUid(user.getUid(), new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mTeams = ((Team[]) objects);
                // With no teams, neither page is loaded.
                if (mTeams.length > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ProfileTasksFragment) (mViewpagerAdapter.getItem(1))).httpGetTasks(mTeams[0].getTeamId());
                            ((ProfileOverViewFragment) (mViewpagerAdapter.getItem(2))).httpGetOverview(mTeams[0].getTeamId());
                        }
                    });
                }
            }
        });
    }

    /**
     * The team item starts hidden and is shown by the page listener on pages 1 and 2;
     * TeamsProvider is given this activity both as context and through setActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_teams, menu);
        selectTeam = menu.findItem(R.id.actionbar_more);
        selectTeam.setVisible(false);
        TeamsProvider teamsProvider = new TeamsProvider(this);
        MenuItemCompat.setActionProvider(selectTeam, teamsProvider);
        teamsProvider.setActivity(this);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reloads only the page now shown, for the picked team: on page 1 the tasks, on page 2 the
     * overview, and on page 0 nothing. Example: on the tasks page, picking team T calls
     * httpGetTasks(T).
     */
    public void onClickSubMenu(String teamId) {
        if (mViewPager.getCurrentItem() == 1) {
            ((ProfileTasksFragment) (mViewpagerAdapter.getItem(1))).httpGetTasks(teamId);
        } else if (mViewPager.getCurrentItem() == 2) {
            ((ProfileOverViewFragment) (mViewpagerAdapter.getItem(2))).httpGetOverview(teamId);
        }
    }

    private void addOnPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The team item is shown only on the tasks and overview pages, the two that take a
                // team id.
                if (position == 1 || position == 2) {
                    selectTeam.setVisible(true);
                } else {
                    selectTeam.setVisible(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setHeader() {
        // The uid extra selects the user, which must already be in the cache, as every later step
        // here reads it.
        String uid = this.getIntent().getStringExtra("uid");
        user = UserManager.getInstance().fetchUserFromCacheByUid(uid);
        int diameter = (int) this.getResources().getDimension(R.dimen.avatar_setting);
        BitmapUtils.showAvatarLarge(mActivity, avatar, user.getDisplayName(), user.getAvatarUrl(), diameter);
        name.setText(user.getDisplayName());
        desc.setText(user.getDescription());
        String email = user.getEmail();
        // An empty or missing email hides the divider and the text with INVISIBLE, so they still
        // take their space in the layout.
        if (TextUtils.isEmpty(email)) {
            findViewById(R.id.line).setVisibility(View.INVISIBLE);
            phone_mail.setVisibility(View.INVISIBLE);
        } else {
            phone_mail.setText(user.getEmail());
        }
    }
}
