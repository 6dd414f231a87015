/*
 * Shows the signed-in user's profile above a list of their teams and shortcuts, and opens the
 * matching screen when a row is tapped. Each time the activity starts, it reloads the team list
 * behind a progress dialog and fills the header from the session user and the user cache. The team
 * callback rebuilds mData, the list the adapter shares, on the UI thread. Tap handling relies on
 * the header view taking list position 0, so list positions are one ahead of mData indexes.
 */
package com.elnonia.ui.external;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.EntityLabel;
import com.elnonia.data.entity.EntityLabelWithHeader;
import com.elnonia.data.entity.Eteam;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.activity.ActivityActivity;
import com.elnonia.ui.team.CreateTeamActivity;
import com.elnonia.ui.team.TeamActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv;
    private ListViewEntityTeamsAdapter adapter;
    /**
     * Backs the adapter directly, so it is changed only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private List<IEntity> mData = new ArrayList<>();

    private TheProgressDialog mProgress;
    private User user;

    private ImageView avatar;
    private TextView name, desc, phone_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        lv = (ListView) findViewById(R.id.lv);
        adapter = new ListViewEntityTeamsAdapter(mActivity, mData);
        // The header must be added before setAdapter, and it takes position 0, which onItemClick
        // depends on.
        lv.addHeaderView(getHeaderView());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        mProgress = new TheProgressDialog(mActivity);
        Window mProgressWindow = mProgress.getWindow();
        WindowManager.LayoutParams mProgressParams = mProgressWindow.getAttributes();
        // Moves the dialog down by 250 dp, converted to pixels for the screen density.
        mProgressParams.y = UiUtil.dp2px(mActivity, 250.0F);
    }

    private View getHeaderView() {
        // Inflated against lv without attaching, so the list adds it itself; the header fields are
        // only set once this has run.
        View view_user = getLayoutInflater().inflate(R.layout.layout_user, lv, false);

        avatar = (ImageView) view_user.findViewById(R.id.img_head);
        name = (TextView) view_user.findViewById(R.id.tv_displayname);
        desc = (TextView) view_user.findViewById(R.id.tv_desc);
        phone_mail = (TextView) view_user.findViewById(R.id.tv_phone_mail);

        return view_user;
    }

    private View getFooterView() {
        View add_team_footer = getLayoutInflater().inflate(R.layout.layout_add_team_view, lv, false);
        add_team_footer.setOnClickListener(this);

        return add_team_footer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_item_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both handled items still fall through to the superclass result.
            case android.R.id.home:
                finishAnim();
                break;
            case R.id.actionbar_upgrade:
                startActivityAnim(new Intent(mActivity, UpgradeToProActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the list is reloaded when the user returns from screens such as
        // team creation.
        getData();

        int diameter = (int) getResources().getDimension(R.dimen.avatar_setting);

        // The toolbar title and avatar use the session user, while the header text uses the cached
        // copy fetched by the same uid.
        user = HbSessionContext.getInstance().getUserMe();
        initToolBarAndSetSupportActionBar(user.getDisplayName(), true);
        BitmapUtils.showAvatarLarge(mActivity, avatar, user.getDisplayName(), user.getAvatarUrl(), diameter);
        User me = UserManager.getInstance().fetchUserFromCacheByUid(user.getUid());
        setMeInfo(me);
    }

    private void getData() {

        // Shown on each reload and dismissed only inside the success callback.
        mProgress.show();

        TeamManager.getInstance().getTeams(new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(final Object[] objects) {
                // The list backs the adapter, so it is rebuilt on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                mData.clear();

                // 团队 label
                EntityLabel teamLabel = new EntityLabel();
                teamLabel.data = getString(R.string.team);
                mData.add(teamLabel);

                // teams
                Team[] ts = (Team[]) objects;
                for (Team t : ts) {
                    // Teams the user lacks VIEW_PUBLIC_PROJECT permission on are left out.
                    if (Director.getInstance().hasPermission(Permission.Team.VIEW_PUBLIC_PROJECT, t.getTeamId())) {
                        mData.add(new Eteam(t));
                    }
                }

                // no visible teams: drop the team label
                if (mData.size() == 1) {
                    mData.remove(teamLabel);
                }

                // 新团队 label
                EntityLabelWithHeader addTeamLabel = new EntityLabelWithHeader();
                addTeamLabel.data = getString(R.string.new_team);
                addTeamLabel.headerResId = R.drawable.icon_member_add;
                mData.add(addTeamLabel);

                // 消息 label
                EntityLabel newsLabel = new EntityLabel();
                newsLabel.data = getString(R.string.news);
                mData.add(newsLabel);

                // feed
                EntityLabelWithHeader feedLabel = new EntityLabelWithHeader();
                feedLabel.data = getString(R.string.feed);
                feedLabel.headerResId = R.drawable.img_dashboard_feed;
                mData.add(feedLabel);

                        mProgress.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    private void setMeInfo(User me) {

        // A null cached user leaves the header as it is.
        if (me != null) {
            // name & desc
            String displayName = me.getDisplayName();
            String descStr = me.getDescription();
            // Empty values keep whatever text the views already show.
            if (!TextUtils.isEmpty(displayName)) {
                name.setText(displayName);
            }
            if (!TextUtils.isEmpty(descStr)) {
                desc.setText(descStr);
            }

            String email = me.getEmail();
            if (TextUtils.isEmpty(email)) {
                // INVISIBLE rather than GONE keeps the row's space in the layout.
                findViewById(R.id.line).setVisibility(View.INVISIBLE);
                phone_mail.setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.line).setVisibility(View.VISIBLE);
                phone_mail.setVisibility(View.VISIBLE);
                phone_mail.setText(email);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog is not left attached to the window of a destroyed activity.
        mProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens team creation for the view with this id; other ids are ignored.
            case R.id.layout_add_team_view:
                startActivityAnim2(new Intent(this, CreateTeamActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header view, which opens the profile editor.
        if (position == 0) {
            AnalyticsAgent.onLogEvent(EventNames.user_edit);
            startActivityAnim(new Intent(mActivity, UserInfoActivity.class));
        } else {
            // 去掉 header
            IEntity ie = mData.get(position - 1);

            // Plain EntityLabel rows, such as the team and news labels, match no branch and do
            // nothing.
            if (ie instanceof Eteam) {
                Intent intent = new Intent(mActivity, TeamActivity.class);
                intent.putExtra("teamId", ((Eteam) ie).getTeamId());
                intent.putExtra("teamName", ((Eteam) ie).getName());
                startActivityAnim(intent);
            } else if (ie instanceof EntityLabelWithHeader) {

                EntityLabelWithHeader header = ((EntityLabelWithHeader) ie);

                // Rows are told apart by comparing their text with the same string resources used
                // to build them. If both resources had the same text, the feed branch would win.
                if (header.data.equals(getString(R.string.feed))) {
                    // feed
                    AnalyticsAgent.onLogEvent(EventNames.dashboard_feed);
                    Intent intent = new Intent(mActivity, ActivityActivity.class);
                    startActivityAnim(intent);
                } else if (header.data.equals(getString(R.string.new_team))) {
                    // add team
                    Intent intent = new Intent(mActivity, CreateTeamActivity.class);
                    startActivityAnim2(intent);
                }
            }
        }

    }
}
