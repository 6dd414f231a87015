/*
 * Shows notifications as a list that the user switches between three filters (unread, pending,
 * read) from a drop-down on the tab title. Most updates follow one path: a NotificationCenter call
 * finishes, its callback posts to the UI thread, and fetchDataFromCache rebuilds mData from
 * NotificationCenter's cache for the current type. Unread and read lists page older rows using
 * mSinceTime, the oldest created-at time shown, and loadMoreData appends each page. Tapping a row
 * marks it read in the cache and on the server, then opens a detail screen picked by NotifierUtil.
 * A long press flips the row's pending flag the same way.
 */
package com.elnonia.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.message.NotifierUtil;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;
import com.solrevia.core.notifier.NotificationCenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be attached to a MainActivity, because onAttach casts the host. It also handles clicks on
 * the tab title and tab info views.
 */
public class MessagesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Source-only IntDef that limits mType and the type parameters to the three constants below.
     * Lint checks it; nothing is enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_UNREAD, TYPE_PENDING, TYPE_READ})
    public @interface TYPE {
    }

    private static final int TYPE_UNREAD = 0;
    private static final int TYPE_PENDING = 1;
    private static final int TYPE_READ = 2;

    /**
     * Public and static, so it can be set from outside any instance and is shared by all of them.
     * When it is true, the next onStart asks the server for fresh data and then clears it.
     */
    public static boolean ifRefresh = true;
    /**
     * Page size passed to every getNotifications call, for both the first page and each load-more
     * page.
     */
    private final int ITEM_COUNT = 20;
    private MainActivity mMainActivity;
    private RecyclerViewNotificationAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * Current filter. It starts at 0 (TYPE_UNREAD) as an int field default until
     * changeTypeAndFetchData sets it.
     */
    private @TYPE
    int mType;
    private ImageView mEmpty;
    private TextView mTabTitle;
    private TextView mTabInfo;

    private PopupWindow popupWindow;
    /**
     * Paging cursor. 0 means no cursor yet; otherwise it holds the smallest getCreatedAt value
     * among the rows shown, and httpLoadMoreData sends it as the first argument.
     */
    private long mSinceTime = 0;

    /**
     * Handed to the adapter in onViewCreated. The code only clears and refills this list and never
     * reassigns it, so the adapter keeps drawing the same object.
     */
    private List<Notification> mData = new ArrayList<>();
    /**
     * Per-type lists. fetchDataFromCache reloads one of them from the cache, loadMoreData appends
     * pages to it, and both then copy it into mData.
     */
    private List<Notification> mUnreadData = new ArrayList<>();
    private List<Notification> mReadData = new ArrayList<>();
    private List<Notification> mPendingData = new ArrayList<>();

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a MainActivity. mMainActivity is used for
        // runOnUiThread, badge counts and starting detail screens.
        mMainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xrecyclerview_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup layouTab = (ViewGroup) view.findViewById(R.id.layout_tab);
        mEmpty = (ImageView) view.findViewById(R.id.img_empty);
        mEmpty.setImageResource(R.drawable.empty_msg);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
        mAdapter = new RecyclerViewNotificationAdapter(this, mData);
        mAdapter.setOnItemClickListener(onItemClick());
        mAdapter.setOnItemLongClickListener(onItemLongClick());
        mRecyclerView.setAdapter(mAdapter);

        // Pull-down resets the cursor, asks MainActivity to recount messages and re-requests the
        // first page. Load-more is skipped for pending because pending is fetched whole;
        // changeTypeAndFetchData also turns load-more off for that type.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                mSinceTime = 0;
                mMainActivity.refreshMsgsCount();
                httpRefreshData(mType);
            }

            @Override
            public void onLoadMore() {
                if (mType != TYPE_PENDING)
                    httpLoadMoreData(mType);
            }
        });
        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(6);

        mTabTitle = (TextView) layouTab.findViewById(R.id.tv_title);
        // The arrow is given explicit bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws a drawable only within the bounds set on it.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_msg_menu_gray);
        int dwh = (int) getResources().getDimension(R.dimen.show_popwindow_drawable_wh);
        drawable.setBounds(0, 0, dwh, dwh);
        mTabTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.margin_xsmall));
        mTabTitle.setCompoundDrawables(null, null, drawable, null);
        mTabTitle.setOnClickListener(this);
        mTabTitle.setSelected(false);

        mTabInfo = (TextView) layouTab.findViewById(R.id.tv_desc);
        mTabInfo.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start, or whenever ifRefresh has been set again, the server is asked for
        // data. In every case the cached rows and tab labels are shown at once, and the server
        // callback redraws from the updated cache later. Views from onViewCreated already exist
        // here.
        if (ifRefresh) {
            httpRefreshData(mType);
            ifRefresh = false;
        }
        changeTypeAndFetchData(mType);
    }

    @Override
    public void onClick(View v) {
        // The tab info text acts per type: unread opens a confirm-all dialog, and pending sends
        // the bundle pending call. Read has no case, and its info text is empty.
        switch (v.getId()) {
            case R.id.tv_desc:
                switch (mType) {
                    case TYPE_UNREAD:
                        showMarkAllReadDialog();
                        break;
                    case TYPE_PENDING:
                        httpMarkBundleNotifisPending(mType);
                        break;
                }
                break;
            case R.id.tv_title:
                showPopupWindow();
                break;
        }
    }

    private OnItemClickListener onItemClick() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View holderItemView) {
                // position indexes mData, the same list the adapter draws, so the row and the
                // notification line up.
                goDetailActivityAndSetRead(mData.get(position));
            }
        };
    }

    private com.elnonia.ui.main.OnItemLongClickListener onItemLongClick() {
        return new com.elnonia.ui.main.OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position, View v) {
                // The handle dialog is offered only when the network is available. The method
                // returns true whether or not the dialog shows.
                if (NetUtils.isNetworkAvailable()) {
                    showDialogHandle(position, (ViewGroup) v);
                }
                return true;
            }
        };
    }

    /**
     * Kept in a field so the click listener inside the dialog can cancel its own dialog. It is
     * assigned before any click can reach that listener.
     */
    private AlertDialog dialog_prefs;

    private void showDialogHandle(int position, ViewGroup root) {
        final Notification m = mData.get(position);
        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_longclick, root, false);
        TextView content = (TextView) dialog_view.findViewById(R.id.tv_content);
        content.setText(m.isPending() ? R.string.msg_mark_as_handled : R.string.msg_mark_as_unhandle);
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_prefs.cancel();
                AnalyticsAgent.onLogEvent(EventNames.notice_handle);
                // Order: flip the flag, write it to the cache, rebuild the list from the cache so
                // the row joins or leaves the pending view at once, then tell the server.
                m.setPending(!m.isPending());
                NotificationCenter.getInstance().updateNotificationPendingInCache(m.getNid(), m.isPending());
                fetchDataFromCache(mType);
                httpMarkPending(m.getNid(), m.isPending());
                if (mData.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        });

        dialog_prefs = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.setting)
                .setView(dialog_view)
                .show();
        dialog_prefs.setCanceledOnTouchOutside(true);
    }

    private void changeTypeAndFetchData(@TYPE int type) {
        // mType is set first so the fetch below and any later callbacks use the new filter.
        // Load-more is on only for the paged types.
        mType = type;
        switch (type) {
            case TYPE_UNREAD:
                mTabTitle.setText(getString(R.string.msg_unread));
                mTabInfo.setText(R.string.msg_mark_as_read_all);
                mRecyclerView.setLoadingMoreEnabled(true);
                break;
            case TYPE_PENDING:
                mTabTitle.setText(getString(R.string.msg_pending));
                mTabInfo.setText(R.string.msg_mark_as_handled_all);
                mRecyclerView.setLoadingMoreEnabled(false);
                break;
            case TYPE_READ:
                mTabTitle.setText(getString(R.string.msg_read));
                mTabInfo.setText("");
                mRecyclerView.setLoadingMoreEnabled(true);
                break;
        }
        fetchDataFromCache(type);
    }

    private void showMarkAllReadDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_longclick, null, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.mark_all_read);
        new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setView(view)
                .setTitle(R.string.mark_all_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing happens unless canGetNetData passes. The unread badge is cleared
                        // right away, and the list is redrawn from the cache after the server
                        // confirms.
                        if (NetUtils.canGetNetData(mActivity, true, false)) {
                            mMainActivity.showUnreadMessageCount(false, 0);
                            httpMarkNotificationsAsRead(mType);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPopupWindow() {
        View layout_popupWindow = View.inflate(mActivity, R.layout.layout_msg_type, null);
        // The window is built once and reused. Its click listeners switch the type and dismiss the
        // window.
        if (popupWindow == null) {
            layout_popupWindow.findViewById(R.id.tv_msg_unread).setOnClickListener(onClickPopViews());
            layout_popupWindow.findViewById(R.id.tv_msg_pending).setOnClickListener(onClickPopViews());
            layout_popupWindow.findViewById(R.id.tv_msg_read).setOnClickListener(onClickPopViews());
            popupWindow = new PopupWindow(layout_popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.popAnim);
            popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_popwindow));
            // Elevation exists only from API 21, hence the runtime check next to @TargetApi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                popupWindow.setElevation(getResources().getDimension(R.dimen.popwindow_elevation));
        }
        // Horizontal shift is the gap between the popup's measured width and the title's width.
        // For example, a 300px popup under a 200px title is shown 100px to the right.
        int offsetX = Math.abs(UiUtil.getViewMeasuredWidthAndHeight(layout_popupWindow)[0] - mTabTitle.getWidth());
        popupWindow.showAsDropDown(mTabTitle, offsetX, 0);
        // Whenever the window closes, by a pick or an outside touch, the title's selected state is
        // reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTabTitle.setSelected(false);
            }
        });
    }

    private void dismissPopupWindow() {
        mTabTitle.setSelected(false);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private View.OnClickListener onClickPopViews() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_msg_unread:
                        dismissPopupWindow();
                        changeTypeAndFetchData(TYPE_UNREAD);
                        break;
                    case R.id.tv_msg_pending:
                        dismissPopupWindow();
                        changeTypeAndFetchData(TYPE_PENDING);
                        break;
                    case R.id.tv_msg_read:
                        dismissPopupWindow();
                        changeTypeAndFetchData(TYPE_READ);
                        break;
                }
            }
        };
    }

    private void fetchDataFromCache(@TYPE int type) {
        // Ends any pull-to-refresh spinner, since every refresh callback lands here.
        mRecyclerView.refreshComplete();
        mData.clear();
        switch (type) {
            case TYPE_PENDING:
                mPendingData.clear();
                // The cache returns arrays; each one replaces the type's list wholesale, so any
                // pages loaded earlier are dropped.
                mPendingData.addAll(Arrays.asList(NotificationCenter.getInstance().fetchPendingNotifications()));
                mData.addAll(mPendingData);
                break;
            case TYPE_UNREAD:
                mUnreadData.clear();
                mUnreadData.addAll(Arrays.asList(NotificationCenter.getInstance().fetchNotificationsByRead(false)));
                mData.addAll(mUnreadData);
                break;
            case TYPE_READ:
                mReadData.clear();
                mReadData.addAll(Arrays.asList(NotificationCenter.getInstance().fetchNotificationsByRead(true)));
                mData.addAll(mReadData);
                break;
        }
        mAdapter.notifyDataSetChanged();
        // the next page starts below the oldest row shown
        mSinceTime = 0;
        // The cursor is recomputed from scratch over the rows now shown, because updateSinceTime
        // can only lower a nonzero value.
        updateSinceTime(mData.toArray(new Notification[0]));
        // An empty list hides the tab action and shows the empty image; a non-empty list does the
        // opposite.
        if (mData.isEmpty()) {
            mTabInfo.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mTabInfo.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
    }

    private void loadMoreData(@TYPE int type, Notification[] moreNotis) {
        // A page for a type the user has since left is dropped; only the load-more spinner is
        // stopped.
        if (type != mType) {
            mRecyclerView.loadMoreComplete();
            return;
        }
        // The cursor moves to the oldest row in this page, so the next request continues below it.
        // It is not reset first, so it only moves toward older times.
        updateSinceTime(moreNotis);
        mData.clear();
        switch (type) {
            case TYPE_UNREAD:
                mUnreadData.addAll(Arrays.asList(moreNotis));
                mData.addAll(mUnreadData);
                break;
            case TYPE_READ:
                mReadData.addAll(Arrays.asList(moreNotis));
                mData.addAll(mReadData);
                break;
        }
        mRecyclerView.loadMoreComplete();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the minimum created-at time, with 0 meaning unset. For example, from 0 with rows at
     * 500, 300 and 400 it becomes 500, then 300, and stays at 300. An empty array leaves it
     * unchanged.
     */
    private void updateSinceTime(Notification[] notifis) {
        for (Notification n : notifis) {
            long time = n.getAction().getCreatedAt();
            if (mSinceTime == 0 || mSinceTime > time) {
                mSinceTime = time;
            }
        }
    }

    private void goDetailActivityAndSetRead(Notification notification) {
        Action action = notification.getAction();
        // Marking read happens only for unread rows while online. Offline taps open the detail
        // screen without marking. The cache is updated before the server call, so a redraw
        // reflects it at once.
        if (!notification.isRead() && NetUtils.isNetworkAvailable()) {
            notification.setRead(true);
            // these action types are bundled notifications and are marked read together
            if (action.getType() == 31 || action.getType() == 32 || action.getType() == 29 ||
                    action.getType() == 28 || action.getType() == 30) {
                NotificationCenter.getInstance().updateBundleNotificationsAsReadInCache(notification.getNids(), true);
                httpMarkBundleNotifisRead(notification.getNids());
            } else {
                NotificationCenter.getInstance().updateNotificationReadInCache(notification.getNid(), true);
                httpMarkNotificationRead(notification.getNid());
            }
        }
        // NotifierUtil returns a route code. 0 shows a toast, and 4 and 5 return without
        // navigating when offline. Codes not listed leave goNext null, so nothing opens.
        int type = new NotifierUtil(notification).goNextActivity();
        Intent goNext = null;
        switch (type) {
            case 0:
                ProjectUtil.showToast(mMainActivity, R.string.developing, Toast.LENGTH_SHORT);
                break;
            case 1:
                goNext = new Intent(mMainActivity, ProjectTaskBoardActivity.class);
                goNext.putExtra("projectName", action.getProjectName());
                goNext.putExtra("type", 2);
                break;
            case 2:
                goNext = new Intent(mMainActivity, TaskDetailsActivity.class);
                goNext.putExtra("type", 2);
                goNext.putExtra("taskId", action.getTargetApplicationId());
                break;
            case 4:
                if (NetUtils.isNetworkAvailable()) {
                    goNext = new Intent(mMainActivity, TopicDetailsActivity.class);
                    goNext.putExtra("type", 2);
                    goNext.putExtra("topicId", action.getTargetApplicationId());
                } else {
                    return;
                }
                break;
            case 5:
                if (NetUtils.isNetworkAvailable()) {
                    goNext = new Intent(mMainActivity, DocumentDetailsActivity.class);
                    goNext.putExtra("type", 0);
                    goNext.putExtra("documentId", action.getTargetApplicationId());
                } else {
                    return;
                }
                break;
            case 6:
                goNext = new Intent(mMainActivity, FileDetailsActivity.class);
                goNext.putExtra("type", 1);
                goNext.putExtra("fileId", action.getTargetApplicationId());
                break;
            case 7:
                goNext = new Intent(mMainActivity, EventDetailsActivity.class);
                goNext.putExtra("type", 2);
                goNext.putExtra("eId", action.getTargetApplicationId());
                break;
            case 8:
                goNext = new Intent(mMainActivity, TeamActivity.class);
                goNext.putExtra("teamId", action.getTeamId());
                goNext.putExtra("teamName", action.getTeamName());
                break;
        }
        // Every screen opened here also receives the action's projectId.
        if (goNext != null) {
            goNext.putExtra("projectId", action.getProjectId());
            startActivityAnim(goNext);
        }
    }

    /**
     * Package-private hook that refetches the first page for the current filter.
     */
    void addNotification() {
        httpRefreshData(mType);
    }

    /**
     * The server call's result is ignored. The cache was already updated before the call, so the
     * screen does not wait on it.
     */
    private void httpMarkNotificationRead(String nid) {
        NotificationCenter.getInstance().markNotificationAsRead(nid, new WebApiResponse() {
            @Override
            public void onSuccess() {
            }
        });
    }

    private void httpMarkBundleNotifisRead(String[] nids) {
        NotificationCenter.getInstance().markBundleNotificationsAsRead(nids, new WebApiResponse() {
            @Override
            public void onSuccess() {
            }
        });
    }

    private void httpMarkPending(String nid, boolean pending) {
        NotificationCenter.getInstance().markNotificationAsPendingById(nid, pending, new WebApiResponse() {
            @Override
            public void onSuccess() {
            }

            @Override
            public boolean onFailure(String t) {
                return super.onFailure(t);
            }
        });
    }

    /**
     * Fetches ITEM_COUNT rows from mSinceTime onward, with a different third argument for unread
     * and read. Pending has no case, so it never pages.
     */
    private void httpLoadMoreData(final @TYPE int type) {
        switch (type) {
            case TYPE_UNREAD:
                NotificationCenter.getInstance().getNotifications(mSinceTime, ITEM_COUNT, 0, false, new LoadMoreNotificationsResponse(type));
                break;
            case TYPE_READ:
                NotificationCenter.getInstance().getNotifications(mSinceTime, ITEM_COUNT, 1, false, new LoadMoreNotificationsResponse(type));
                break;
        }
    }

    /**
     * On success the list is redrawn for the type captured when the call was made, not for
     * whatever mType holds then.
     */
    private void httpMarkBundleNotifisPending(final @TYPE int type) {
        NotificationCenter.getInstance().markBundleNotificationsAsPending(new WebApiResponse() {
            @Override
            public void onSuccess() {
                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchDataFromCache(type);
                    }
                });
            }
        });
    }

    private void httpMarkNotificationsAsRead(final @TYPE int type) {
        // Its callback redraws from the cache, as the dialog that calls this has already zeroed
        // the badge.
        NotificationCenter.getInstance().markNotificationsAsRead(false, new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchDataFromCache(type);
                    }
                });
            }
        });
    }

    /**
     * The returned objects are never used; each callback simply redraws from NotificationCenter's
     * cache. Pending has its own call, while unread and read both request from time 0 with
     * ITEM_COUNT rows.
     */
    private void httpRefreshData(final @TYPE int type) {
        switch (type) {
            case TYPE_PENDING:
                NotificationCenter.getInstance().getPendingNotifications(new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchDataFromCache(type);
                            }
                        });
                    }
                });
                break;
            case TYPE_UNREAD:
                NotificationCenter.getInstance().getNotifications(0, ITEM_COUNT, 2, false, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchDataFromCache(type);
                            }
                        });
                    }
                });
                break;
            case TYPE_READ:
                NotificationCenter.getInstance().getNotifications(0, ITEM_COUNT, 2, false, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchDataFromCache(type);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Carries the type that was active when the request went out, so loadMoreData can tell a stale
     * page from a current one.
     */
    class LoadMoreNotificationsResponse extends WebApiWithObjectsResponse {

        private @TYPE
        int type;

        LoadMoreNotificationsResponse(@TYPE int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Object[] objects) {
            // This cast needs the runtime array to be a Notification[]; any other array type
            // throws ClassCastException.
            final Notification[] notifications = (Notification[]) objects;
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreData(type, notifications);
                }
            });
        }

        @Override
        public boolean onFailure(String t) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.loadMoreComplete();
                    ProjectUtil.showToast(mMainActivity, R.string.get_notifies_failed, Toast.LENGTH_SHORT);
                }
            });
            return super.onFailure(t);
        }
    }

}
