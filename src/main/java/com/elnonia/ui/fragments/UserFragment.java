/*
 * Shows the signed-in user's profile header above a list of teams and fixed shortcut rows, drawn
 * by RecyclerViewUserFragmentAdapter. onAttach keeps the host activity, and onViewCreated wires up
 * the list, toolbar, progress dialog and header views. onStart then fills the header and rebuilds
 * the list. The list is rebuilt from the team cache on every start, while a server fetch runs only
 * while the static isRefresh flag is set; a successful fetch rebuilds the list again from the
 * refreshed cache. mData is shared with the adapter, so the screen updates by refilling it in
 * place and notifying.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityLabelWithHeader;
import com.elnonia.data.entity.Eteam;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.external.UpgradeToProActivity;
import com.elnonia.ui.external.UserInfoActivity;
import com.elnonia.ui.main.MainRecyclerViewDecoration;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance; when true, the next onStart fetches teams from
     * the server and then clears it. Because it is public, outside code can set it again to force
     * a reload.
     */
    public static boolean isRefresh = true;
    private RecyclerView mRecyclerView;
    private RecyclerViewUserFragmentAdapter mAdapter;
    private CollapsingToolbarLayout mCollapsingToobarLayout;
    private TheProgressDialog mProgress;
    private BaseActivity mMainActivity;
    /**
     * The same list object is handed to the adapter, so it must be cleared and refilled, never
     * replaced, for changes to show.
     */
    private List<IEntity> mData = new ArrayList<>();
    private LinearLayout mLayoutHeader;
    private ImageView avatar;
    private TextView name, desc, phone_mail;
    private ImageView line;
    private User me;
    private Toolbar mToolBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; the adapter, toolbar setup and activity launches all
        // rely on it.
        mMainActivity = (BaseActivity) activity;
    }

    public static UserFragment newInstance() {
        UserFragment userFragment = new UserFragment();

        return userFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCollapsingToobarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.layout_collapsing_toolbar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new RecyclerViewUserFragmentAdapter(mMainActivity, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
        mProgress = new TheProgressDialog(mMainActivity);
        Window mProgressWindow = mProgress.getWindow();
        WindowManager.LayoutParams progressParams = mProgressWindow.getAttributes();
        // Offsets the progress dialog's window by 250 dp along y, changing the attributes object
        // returned by the window in place.
        progressParams.y = UiUtil.dp2px(mMainActivity, 250);
        me = HbSessionContext.getInstance().getUserMe();
        initFragmentActionBar(view);
        mCollapsingToobarLayout.setContentScrimColor(SkinManager.getInstance().getCurrentThemeColor(mMainActivity));
        mLayoutHeader = (LinearLayout) view.findViewById(R.id.ll_header);
        // Must run here, before onStart, because it assigns the avatar, name, desc, phone_mail and
        // line views that setHeader writes to.
        initHeaderView();
    }

    private void initFragmentActionBar(View view) {
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        mMainActivity.setSupportActionBar(mToolBar);
        ActionBar actionBar = mMainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items are already present so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.actionbar_item_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onOptionsItemSelected;
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break here, so after dismissing and finishing, a home press also
                // runs the default branch and returns the superclass result.
                mProgress.dismiss();
                finishFromLeft();
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;

            case R.id.actionbar_upgrade:
                startActivityAnim(new Intent(mMainActivity, UpgradeToProActivity.class));
                onOptionsItemSelected = true;
                break;
        }
        return onOptionsItemSelected;

    }

    @Override
    public void onStart() {
        super.onStart();
        setHeader();
        // The server fetch is only started here; the cache rebuild below runs straight away, so
        // cached teams appear at once and the list is rebuilt again when the fetch succeeds.
        if (isRefresh) {
            getData();
            isRefresh = false;
        }
        fetchTeamsFromCacheAndRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when leaving the screen so it is not left showing over another
        // activity.
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        finishFromLeft();
    }

    private void setHeader() {
        // Reads the user again instead of using the field set in onViewCreated, so profile edits
        // made elsewhere show on the next start.
        User me = HbSessionContext.getInstance().getUserMe();
        //头像
        BitmapUtils.showAvatar(mMainActivity, avatar, me.getDisplayName(), me.getAvatarUrl(), (int) getResources().getDimension(R.dimen.avatar_setting));
        name.setText(me.getDisplayName());
        desc.setText(me.getDescription());
        String phoneOrEmail;
        // Phone wins when present. Example: phone "" and email "a@b" shows the email; phone and
        // email both set shows the phone.
        if (me.getPhoneNumber().equals("")) {
            phoneOrEmail = me.getEmail();
        } else {
            phoneOrEmail = me.getPhoneNumber();
        }
        phone_mail.setText(phoneOrEmail);
        if (phoneOrEmail.equals("")) {
            // INVISIBLE rather than GONE, so the divider keeps its space and the header layout
            // does not shift.
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // Runs on every onStart; each call replaces the previous listener instead of adding
        // another.
        mLayoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.onLogEvent(EventNames.user_edit);
                startActivityAnim(new Intent(mMainActivity, UserInfoActivity.class));
            }
        });
    }


    private void initHeaderView() {
        mLayoutHeader.setBackgroundColor(SkinManager.getInstance().getCurrentThemeColor(mMainActivity));
        avatar = (ImageView) mLayoutHeader.findViewById(R.id.img_head);
        name = (TextView) mLayoutHeader.findViewById(R.id.tv_displayname);
        desc = (TextView) mLayoutHeader.findViewById(R.id.tv_desc);
        phone_mail = (TextView) mLayoutHeader.findViewById(R.id.tv_phone_mail);
        line = (ImageView) mLayoutHeader.findViewById(R.id.line);
    }

    /**
     * 清空data，按缓存中的团队和固定标签重新生成列表
     */
    private void fetchTeamsFromCacheAndRefresh() {
        // Resulting order with two permitted teams: team label, team 1, team 2, new-team row, news
        // label, feed row. With no permitted teams: new-team row, news label, feed row.
        mData.clear();
        EntityLabel teamLabel = new EntityLabel();
        teamLabel.data = getString(R.string.team);
        mData.add(teamLabel);
        Team[] ts = TeamManager.getInstance().fetchTeamsFromCache();
        //只显示有查看公开项目权限的团队
        for (Team t : ts) {
            // A cached team is listed only if the current user has the view-public-project
            // permission for that team id.
            if (Director.getInstance().
                    hasPermission(Permission.Team.VIEW_PUBLIC_PROJECT, t.getTeamId())) {
                mData.add(new Eteam(t));
            }
        }
        // A size of 1 means no team passed the permission check, so only the section label was
        // added.
        if (mData.size() == 1) {   //只有“团队”标签时，则不显示“团队”
            mData.remove(teamLabel);
        }
        EntityLabelWithHeader addTeamLabel = new EntityLabelWithHeader();
        addTeamLabel.data = getString(R.string.new_team);
        addTeamLabel.headerResId = R.drawable.icon_member_add;
        mData.add(addTeamLabel);

        EntityLabel newsLabel = new EntityLabel();
        newsLabel.data = getString(R.string.news);
        mData.add(newsLabel);
        EntityLabelWithHeader notificationLabel = new EntityLabelWithHeader();
        notificationLabel.data = getString(R.string.feed);
        notificationLabel.headerResId = R.drawable.img_dashboard_feed;
        mData.add(notificationLabel);

        // Posted to the UI thread because this method is also reached from the getTeams callback;
        // the isAdded check skips notifying once the fragment is detached.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.dismiss();
                if (isAdded())
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getData() {
        mProgress.show();
        TeamManager.getInstance().getTeams(new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                // The callback can arrive after the fragment has left its activity; the check
                // avoids getString and UI work in that state.
                if(isAdded()){
                    fetchTeamsFromCacheAndRefresh();
                }
            }
        });
    }
}
