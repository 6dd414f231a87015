/*
 * Base for app detail screens. Subclasses fill the shared recycler view, adapter, header layout
 * and project id, and call showMembers to draw member avatars from the user cache.
 */
package com.elnonia.ui.applications;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

/**
 * 任何应用详情页的基类，封装了一些公共的属性
 */
public abstract class BaseAppDetailActivity extends BaseActivity {
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATA
    };
    XRecyclerView mRecyclerView;
    RecyclerViewBaseAppDetailAdapter mAdapter;
    LinearLayout mDetailHeaderView;            // 详情布局
    TheProgressDialog mProgress;
    String mProjectId;

    /**
     * Clears the flow layout, then adds one small avatar for each uid found in the user cache.
     * Uids that are not cached are skipped. A null layout or a null array leaves the layout as it
     * was.
     */
    void showMembers(Activity context, FlowLayout membersLayout, String[] members) {
        if (membersLayout == null || members == null) {
            return;
        }

        membersLayout.removeAllViews();
        User user;
        for (String uid : members) {
            user = UserManager.getInstance().fetchUserFromCacheByUid(uid);
            if (user != null) {
                membersLayout.addView(CustomViewFactory.makeNewAvatarSmall(context, user.getDisplayName(), user.getAvatarUrl()));
            }
        }
    }

    /**
     * 初始化详情页面
     */
    abstract void initAppDetailView();

}
