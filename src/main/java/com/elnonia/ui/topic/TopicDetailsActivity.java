/*
 * Shows the detail screen for one topic and lets the user edit its title or description, add
 * attachments, share it, delete it, pick viewing members and comment. The topic comes first from
 * the TopicManager cache and is then fetched once from the server. The "type" intent extra picks
 * the entry path: the topic-list path reads the cached topic right away, while the message and
 * notification paths load the project first. Adapter callbacks set the edit state (isEdit,
 * editType), which then drives the action bar, the home button and the back key. Network callbacks
 * hand their UI work back through runOnUiThread.
 */
package com.elnonia.ui.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.AppsUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.applicationdetails.DetailAdapterBase;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.applicationdetails.ListViewTopicDetailAdapter;
import com.elnonia.ui.message.NotifierUtil;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TopicDetailsActivity extends DetailBaseActivity {
    /**
     * Created in initAdapter and then used without null checks, except in the menu and key
     * handlers.
     */
    ListViewTopicDetailAdapter adapter;
    private String mTopicId;
    /**
     * 0 means the title is being edited and 1 means the description; any other value matches no
     * branch in the handlers below.
     */
    private int editType;
    private Topic topic;
    private Menu menu_actionbar;
    /**
     * Entry path, one of the TYPE_FROM_ constants, read from the intent in onCreate.
     */
    public int type;

    public static final int TYPE_FROM_TOPICLIST = 1;
    public static final int TYPE_FROM_MSG = 2;
    public static final int TYPE_FROM_NOTIFY = 3;
    /**
     * Stays true until the first onStart fetches from the server, so later onStart calls only
     * reread the cache.
     */
    private boolean getDataFromNet = true;
    private boolean isEdit = false;

    @Override
    public String getAppId() {
        return mTopicId;
    }

    @Override
    public int getAppType() {
        // The same value 4 is passed to httpGetComments and sent as "type_from" to the upload
        // screen.
        return 4;
    }

    @Override
    public DetailAdapterBase initAdapter() {
        adapter = new ListViewTopicDetailAdapter(this, data);
        // The adapter reports when the user starts or cancels an edit, and invalidating the menu
        // makes onPrepareOptionsMenu rebuild the action bar for the new state.
        adapter.setEditTitleAndDescListener(new DetailAdapterBase.EditTitleAndDescListener() {

            @Override
            public void onEdit(int type) {
                isEdit = true;
                editType = type;
                invalidateOptionsMenu();
            }

            @Override
            public void onCancelEdit(int type) {
                isEdit = false;
                editType = type;
                invalidateOptionsMenu();

            }

        });
        return adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onLogEvent(EventNames.post_detail);
        Intent intent = getIntent();
        // With no "type" extra, the screen behaves as if it was opened from the topic list.
        type = intent.getIntExtra("type", TYPE_FROM_TOPICLIST);
        mTopicId = intent.getStringExtra("topicId");
        uploadToCommentFiles = new ArrayList<>();

        switch (type) {
            case TYPE_FROM_TOPICLIST:
                // Reads the same extra as mTopicId; if the topic is cached, mTopicId and projectId
                // are replaced with the cached topic's values.
                String topicId = intent.getStringExtra("topicId");
                topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(topicId);
                if (topic != null) {
                    projectId = topic.getProjectId();
                    mTopicId = topic.getTopicId();
                    adapter.setData(topic);
                    adapter.notifyDataSetChanged();
                }
                break;

            case TYPE_FROM_NOTIFY:
                String nid = intent.getStringExtra("nid");
                // The notification is marked read, and the code then continues into the message
                // case below.
                NotifierUtil.httpMarkNotificationAsRead(nid);
                // falls through: a notification also needs the project loaded
            case TYPE_FROM_MSG:
                // Permissions depend on the project, so on success the cache is reread and menu
                // visibility is recomputed; this is the only place these two paths call
                // updateActionbarMenu.
                httpGetProject(projectId, new WebApiGetProjectInfoResponse() {
                    @Override
                    public void onSuccess(Object project, Object[] members, Object[] labels) {
                        runOnUiThread(() -> {
                            fetchDataFromCache(false);
                            updateActionbarMenu();
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(() -> {
                            ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_project_failed), 0);
                        });
                        // Returning the base result keeps the response's default failure handling
                        // after the toast.
                        return super.onFailure(error);
                    }
                });
                break;
        }
        // Comments are requested for every entry path, whether or not the topic was cached.
        httpGetComments(mTopicId, 4);
    }

    /**
     * Static, so it is shared by every instance: when it is set, the next fetchDataFromCache also
     * refetches from the server and then clears the flag.
     */
    public static boolean isUpdateFiles = false;

    @Override
    public void fetchDataFromCache(boolean isLatest) {
        // If the topic is not cached, the adapter keeps its previous data but is still notified
        // below.
        topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(mTopicId);
        if (topic != null) {
            projectId = topic.getProjectId();
            adapter.setData(topic);
        }
        if (isUpdateFiles) {
            httpGetTopic();
            isUpdateFiles = false;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteAttachmentEvent(DetailBaseActivity.DeleteAttachmentEvent event) {
        // After a successful detach, the cache is reread so the list drops the attachment; a
        // failure only gets the response's default handling.
        TopicManager.getInstance().detachAttachment(event.getFileId(), mTopicId, projectId, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    fetchDataFromCache(false);
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cached copy shows at once, and the server copy then replaces it on the first start
        // only.
        fetchDataFromCache(false);
        if (getDataFromNet) {
            httpGetTopic();
            getDataFromNet = false;
        }


    }

    /**
     * Reloads the topic from the server.
     */
    public void refreshDeleteAttr() {
        httpGetTopic();
    }

    private void httpGetTopic() {
        TopicManager.getInstance().getTopicByTopicId(mTopicId, projectId, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        topic = (Topic) object;
                        // For a topic deleted on the server, a blocking dialog that closes the
                        // screen is shown instead of the data.
                        if (topic.isDeleted()) {
                            showDialog_error(R.string.post_dialog_delete);
                        } else {
                            adapter.setData(topic);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_topic_failed), 0);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that updateActionbarMenu can change item visibility later; until this runs, it
        // is null and updateActionbarMenu does nothing.
        menu_actionbar = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        ActionBar actionBar = getSupportActionBar();
        if (isEdit) {
            // Each branch inflates a full menu, so clearing first stops items from piling up on
            // each invalidateOptionsMenu.
            menu.clear();
            if (editType == 0) {
                actionBar.setTitle(R.string.edit_name);
            } else if (editType == 1) {
                actionBar.setTitle(R.string.edit_desc);
            }
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.actionbar_cancel));
            getMenuInflater().inflate(R.menu.actionbar_item_ok, menu);

        } else {
            menu.clear();
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
            getMenuInflater().inflate(R.menu.actionbar_item_detail_post, menu);
            MenuItem actionItem_more = menu.findItem(R.id.actionbar_more);
            // Both action providers need this activity; if the menu resource lacked either item,
            // the casts below would get null and setActivity would throw.
            MoreActionProvider topicMoreProvider = (MoreActionProvider) MenuItemCompat
                    .getActionProvider(actionItem_more);
            topicMoreProvider.setActivity(this);

            UploadAttachmentActionProvider provider = (UploadAttachmentActionProvider) MenuItemCompat
                    .getActionProvider(menu.findItem(R.id.actionbar_upload));
            provider.setActivity(this);
            // Only the list path has its project ready here; the other paths update visibility
            // after httpGetProject succeeds.
            if (type == TYPE_FROM_TOPICLIST) {
                updateActionbarMenu();
            }
            result = super.onPrepareOptionsMenu(menu);

        }
        return result;
    }

    final void updateActionbarMenu() {
        if (menu_actionbar != null) {
            // One permission controls both the more and upload items; a separate comment
            // permission controls the comment box.
            if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(true);
                menu_actionbar.findItem(R.id.actionbar_upload).setVisible(true);

            } else {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(false);
                menu_actionbar.findItem(R.id.actionbar_upload).setVisible(false);
            }


            if (!Director.getInstance().hasPermission(Permission.Project.COMMENT, projectId)) {
                // INVISIBLE hides the box but keeps its space in the layout.
                layout_comment.setVisibility(View.INVISIBLE);
            } else {
                layout_comment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // OK commits the current edit; isEdit is cleared only through the adapter's
            // onCancelEdit callback, not here.
            case R.id.actionbar_ok:
                if (adapter != null) {
                    if (editType == 0) {
                        adapter.commitEditOnTitle();
                    } else if (editType == 1) {
                        adapter.commitEditOnDesc();
                    }
                }
                break;
            case android.R.id.home:
                // During an edit, home acts as cancel; otherwise it closes the screen.
                if (isEdit) {
                    if (adapter != null) {
                        if (editType == 0) {
                            adapter.cancelEditOnTitle();
                        } else if (editType == 1) {
                            adapter.cancelEditOnDesc();
                        }
                    }
                } else {
                    finishAnim();
                }
                break;
        }
        // Returns true for every item, handled or not, so the base onOptionsItemSelected is never
        // called.
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back during an edit cancels it and consumes the key; every other key, and back outside
        // an edit, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdit && adapter != null) {
            if (editType == 0) {
                adapter.cancelEditOnTitle();
            } else if (editType == 1) {
                adapter.cancelEditOnDesc();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent ALL activityresult process here
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on, but super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9:
                    // The chosen member ids become the viewing list; for example ["a","b"] becomes
                    // a two-element array.
                    ArrayList<String> uids = data.getStringArrayListExtra("membersId");
                    String[] viewingMembers = uids.toArray(new String[uids.size()]);
                    TopicManager.getInstance().setViewingMembers(viewingMembers, mTopicId, projectId,
                            new WebApiResponse() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(() -> {
                                        // Flags the adapter and the topics list to refresh
                                        // watchers, then rereads the cache.
                                        adapter.isupdateWatchers = true;
                                        TopicsFragment.isRefresh = true;
                                        fetchDataFromCache(false);
                                    });
                                }
                            });
                    break;
                case 111:
                    // An upload result is handed to readyToUpload.
                    readyToUpload(data);
                    break;
                case 0:
                    // Marks the topics list for refresh and redraws this list.
                    TopicsFragment.isRefresh = true;
                    adapter.notifyDataSetChanged();
                    break;
                case 24:
                    // Puts the chosen member mention into the comment field.
                    atMember(data, membersId_at, et_comment);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDialog_error(int titleid)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月dd日 HH:mm");
        // Reads topic without a null check, so the caller must have set it; httpGetTopic always
        // does before calling this.
        String date = format.format(topic.getLastUpdatedAt());
        // The formatted last-update date fills the placeholder of the given string resource.
        String title = MessageFormat.format(getString(titleid), date);

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.tips)
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAnim();
                    }
                })
                .create();
        // Not cancelable, so OK is the only way out, and OK closes the screen; the dialog is
        // skipped if the activity is already finishing.
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void onClickSubMenu(int menuId) {
        switch (menuId) {
            case R.id.actionbar_add_picture:
            case R.id.actionbar_add_newpicture:
                // Both picture items need the loaded topic for its project and topic ids; with no
                // topic, nothing happens.
                if (topic == null) {
                    break;
                }
                Intent intent = new Intent(mActivity, UploadActivity.class);
                // Marks the upload as coming from a topic, the same 4 as getAppType.
                intent.putExtra("type_from", 4);
                // This relies on topic being loaded, which is checked above.
                intent.putExtra("pid", topic.getProjectId());
                intent.putExtra("xid", topic.getTopicId());
                AnalyticsAgent.onLogEvent(EventNames.topic_add_attachment);
                // The two picture items differ only in "type_to": album or camera.
                if (menuId == R.id.actionbar_add_picture) {
                    intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                    startActivity(intent);
                } else {
                    intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                    startActivity(intent);
                }
                break;
            case R.id.actionbar_share:
                AnalyticsAgent.onLogEvent(EventNames.topic_share);
                // Sharing needs the topic name, so it is skipped when no topic is loaded, although
                // the event is still logged.
                if (topic != null) {
                    AppsUtils.shareAppWithPassword(mActivity, ApplicationType.TOPIC.getValue(),
                            mTopicId, projectId, topic.getName(), R.id.layout_main);
                }
                break;
            case R.id.actionbar_delete:
                AnalyticsAgent.onLogEvent(EventNames.post_more_delete);
                deleteTopic();
                break;

        }
    }

    private void deleteTopic() {
        // The progress dialog is dismissed in both callbacks; on success a toast is shown and the
        // screen closes.
        progress.show();
        TopicManager.getInstance().removeTopicByTopicId(mTopicId, projectId, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.topic_deleted), 0);
                        finishAnim();
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_topic_failed), 0);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

}
