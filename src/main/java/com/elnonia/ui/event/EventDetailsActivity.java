/*
 * Shows one calendar event's details, comments and attachments in a list. From here the user can
 * edit the title or description inline, change the viewing members, upload attachments, or move
 * the event to trash. onCreate first renders cached data, then requests the event, its comments
 * and its project from the server; a successful event fetch re-renders from the cache through
 * fetchDataFromCache. Inline editing is tracked by isEdit and editType, which the adapter
 * callbacks set, and invalidating the options menu swaps between the edit bar and the normal
 * detail menu. Changes set static refresh flags so the day, month and dashboard screens reload.
 */
package com.elnonia.ui.event;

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
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.data.cache.RemindDataUtil;
import com.elnonia.ui.applicationdetails.DetailAdapterBase;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.applicationdetails.ListViewEventDetailAdapter;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.message.NotifierUtil;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class EventDetailsActivity extends DetailBaseActivity {
    /**
     * Taken from the "eId" intent extra; also returned by getAppId.
     */
    private String eventId;
    /**
     * Launch source, one of the TYPE_FROM_ constants. It defaults to TYPE_FROM_EVENTLIST when the
     * extra is absent.
     */
    public int type;
    /**
     * Copied from the cached event each time it loads in fetchDataFromCache.
     */
    public int repeatType;
    public final static int TYPE_FROM_EVENTLIST = 1;
    public final static int TYPE_FROM_MSG = 2;
    public final static int TYPE_FROM_NOTIFY = 3;
    public final static int TYPE_FROM_DASHBOARD = 4;

    private Event event;

    private boolean isEdit = false;
    /**
     * 0 means the title is being edited and 1 the description. The menu, back-key and commit code
     * match no other value.
     */
    private int editType;
    private ListViewEventDetailAdapter adapter;
    /**
     * Static, so it is shared across instances. When true, the next onStart refetches the event
     * from the server and then clears it.
     */
    public static boolean isUpdateFiles = false;
    /**
     * editEvent sends an edit only while this is true, and resets it afterwards.
     */
    public boolean isEventEdit = false;

    @Override
    public String getAppId() {
        return this.eventId;
    }

    @Override
    public int getAppType() {
        // The same value 2 is passed to httpGetComments and used as the "type_from" extra in
        // onClickSubMenu.
        return 2;
    }

    @Override
    public DetailAdapterBase initAdapter() {
        // data is inherited from the base activity.
        adapter = new ListViewEventDetailAdapter(this, data);
        adapter.setEditTitleAndDescListener(new DetailAdapterBase.EditTitleAndDescListener() {

            @Override
            public void onEdit(int type) {
                // Entering edit mode and invalidating the menu makes onPrepareOptionsMenu rebuild
                // the bar with a cancel indicator and an OK item.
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
        AnalyticsAgent.onLogEvent(EventNames.event_detail);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_FROM_EVENTLIST);
        eventId = intent.getStringExtra("eId");

        // Launches from a message or the dashboard request the project when online. A notification
        // launch marks the notification from the "nid" extra as read. The calls after the switch
        // run for every source.
        switch (type) {
            case TYPE_FROM_EVENTLIST:
                break;
            case TYPE_FROM_MSG:
                if (NetUtils.isNetworkAvailable())
                    httpGetProject(projectId);
                break;
            case TYPE_FROM_NOTIFY:
                String nid = intent.getStringExtra("nid");
                NotifierUtil.httpMarkNotificationAsRead(nid);
                break;
            case TYPE_FROM_DASHBOARD:
                if (NetUtils.isNetworkAvailable())
                    httpGetProject(projectId);
                break;
        }

        // The first render uses the cache with isLastest false, so a deleted event does not raise
        // the dialog until fresher data arrives from the server.
        fetchDataFromCache(false);
        httpGetEvent(eventId, projectId);
        httpGetComments(eventId, 2);
        httpGetProject(projectId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Online, the offline banner is hidden. The event is refetched from the server if files
        // changed; otherwise the cache is re-rendered with the deleted-event check enabled.
        // Offline, the banner shows and only the cache is used.
        if (NetUtils.isNetworkAvailable()) {
            tv_unConnect.setVisibility(View.INVISIBLE);
            if (isUpdateFiles) {
                httpGetEvent(eventId, projectId);
                isUpdateFiles = false;
            } else
                fetchDataFromCache(true);
        } else {
            tv_unConnect.setVisibility(View.VISIBLE);
            fetchDataFromCache(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void fetchDataFromCache(boolean isLastest) {
        // If the project is not cached, projectName keeps its previous value. If the event is not
        // cached, the adapter is left as it was.
        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
        if (project != null) {
            projectName = project.getName();
        }
        event = EventManager.getInstance().fetchEventFromCacheByEventId(eventId);
        if (event != null) {
            adapter.setData(event);
            adapter.isupdateWatchers = true;
            adapter.notifyDataSetChanged();

            // check if the event is deleted
            if (event.isDeleted()) {
                // The deleted-event dialog is shown only when isLastest is true, that is after a
                // server response, in onStart or after a member update. Its OK button closes the
                // screen.
                if (isLastest) {
                    int strid = R.string.event_dialog_delete;
                    showDialog_error(strid);
                }
            }

            repeatType = event.getRepeated();
        }
    }

    @Override
    public void onDeleteAttachmentEvent(DeleteAttachmentEvent event) {
        // The attachment is detached on the server, and on success the list is re-rendered from
        // the cache on the UI thread.
        EventManager.getInstance().detachAttachment(event.getFileId(), this.eventId, projectId, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchDataFromCache(false);

                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While editing, Home cancels the edit of whichever field is open. Otherwise it
                // closes the screen.
                if (isEdit) {
                    if (adapter != null) {
                        if (editType == 0)
                            adapter.cancelEditOnTitle();
                        else if (editType == 1)
                            adapter.cancelEditOnDesc();
                    }

                } else
                    finishAnim();
                break;
            case R.id.actionbar_more:
                break;
            case R.id.actionbar_ok:
                // OK commits the field given by editType: 0 for the title, 1 for the description.
                if (adapter != null) {
                    if (editType == 0)
                        adapter.commitEditOnTitle();
                    else if (editType == 1)
                        adapter.commitEditOnDesc();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActionBar actionbar = getSupportActionBar();
        // In edit mode the menu is replaced by a single OK item, the title names the field being
        // edited, and the up indicator becomes a cancel icon. It returns true without calling
        // super.
        if (isEdit) {
            menu.clear();
            if (editType == 0)
                actionbar.setTitle(R.string.edit_name);
            else if (editType == 1)
                actionbar.setTitle(R.string.edit_desc);
            actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.actionbar_cancel));
            getMenuInflater().inflate(R.menu.actionbar_item_ok, menu);
            return true;
        } else {
            // Normal mode clears the title and indicator, inflates the detail menu, and hands both
            // action providers this activity.
            menu.clear();
            actionbar.setHomeAsUpIndicator(null);
            actionbar.setTitle("");
            getMenuInflater().inflate(R.menu.actionbar_item_detail_event, menu);
            MoreActionProvider_Detail moreActionProvider = (MoreActionProvider_Detail) MenuItemCompat.getActionProvider(menu.findItem(R.id.actionbar_more));
            moreActionProvider.setActivity(this);

            UploadAttachmentActionProvider uploadProvider = (UploadAttachmentActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.actionbar_upload));
            uploadProvider.setActivity(this);
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During an edit, Back cancels it and consumes the key, even when editType is neither
            // 0 nor 1.
            if (isEdit && adapter != null) {
                if (editType == 0) {
                    adapter.cancelEditOnTitle();
                    return true;
                } else if (editType == 1) {
                    adapter.cancelEditOnDesc();
                    return true;
                }
                return true;
            } else if (event != null) {
                editEvent(event.getEventId(), event.getProjectId(), event.getName(), event.getLocation(), event.getDescription(), event.getStart(), event.getEnd());
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RemindDataUtil.releaseHelper();
    }

    public void setRefresh() {
        // These static flags are read by the other screens to decide whether to reload after this
        // screen changed an event.
        EventDayFragment.isRefresh = true;
        EventMonthFragment.isRefresh = true;
        DashBoardFragment.ifRefresh = true;
    }

    private void editEvent(String eventId, String pid, String name, String location, String desc, long start, long end) {
        if (isEventEdit) {
            httpEditEvent(eventId, pid, name, location, desc, start, end);
            isEventEdit = false;
            setRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request 2 returns picked member ids in "membersId", which are
        // set as viewing members before re-rendering from the cache. Request 24 returns mentioned
        // members for the comment box, and request 111 returns attachments to upload. super is
        // called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: {
                    ArrayList<String> membersId = data.getStringArrayListExtra("membersId");
                    String[] uids = membersId.toArray(new String[membersId.size()]);
                    // event must already be loaded here, since its id and project id are read
                    // directly.
                    EventManager.getInstance().setViewingMembers(uids, event.getEventId(), event.getProjectId(), new WebApiResponse() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDataFromCache(true);
                                }
                            });
                        }
                    });
                }
                break;
                case 24:
                    atMember(data, membersId_at, et_comment);
                    break;
                case 111:
                    readyToUpload(data);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDialog_error(int strid) {
        // The event's last-update time is formatted and substituted as argument 0 into the message
        // by MessageFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月dd日 HH:mm");
        String date = sdf.format(event.getLastUpdatedAt());
        String text = getString(strid);
        text = MessageFormat.format(text, date);

        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.tips).setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAnim();
                    }
                }).create();
        // The dialog cannot be cancelled, so its OK button, which closes the screen, is the only
        // way out. It is not shown while the activity is finishing.
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showProjectErrorDialog(int titleid) {
        // Same as the deleted-event dialog, but the message is the plain resource string with no
        // substitution.
        String text = getResources().getString(titleid);
        AlertDialog dialog = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.tips).setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finishAnim();
                    }
                }).create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 添加附件或删除日程
     *
     * @param menuId
     */
    public void onClickSubMenu(int menuId) {
        // Every branch shares these extras. Camera and album start UploadActivity with the
        // matching target; the delete items ignore the intent.
        Intent intent = new Intent(mActivity, UploadActivity.class);
        intent.putExtra("type_from", 2);
        intent.putExtra("pid", projectId);
        intent.putExtra("xid", eventId);
        switch (menuId) {
            case R.id.actionbar_add_newpicture:
                intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                startActivity(intent);
                break;
            case R.id.actionbar_add_picture:
                intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                startActivity(intent);
                break;
            case R.id.actionbar_delete:
            case R.id.actionbar_delete_event1:
                // The three delete items differ only in the type argument passed to
                // moveEventToTrash (1, 2 or 3), together with the recurrence id and start time.
                // Local reminders are cancelled right away, before the server answers.
                if (event == null)
                    break;
                AnalyticsAgent.onLogEvent(EventNames.event_more_delete);
                httpMoveEventToTrash(eventId, projectId, event.getRecurrenceId(), event.getStart(), 1);
                ProjectUtil.unRemind(mActivity, event.getEventId());
                break;
            case R.id.actionbar_delete_event2:
                if (event == null)
                    break;
                AnalyticsAgent.onLogEvent(EventNames.event_more_delete);
                httpMoveEventToTrash(eventId, projectId, event.getRecurrenceId(), event.getStart(), 2);
                ProjectUtil.unRemind(mActivity, event.getEventId());
                break;
            case R.id.actionbar_delete_event3:
                if (event == null)
                    break;
                AnalyticsAgent.onLogEvent(EventNames.event_more_delete);
                httpMoveEventToTrash(eventId, projectId, event.getRecurrenceId(), event.getStart(), 3);
                ProjectUtil.unRemind(mActivity, event.getEventId());
                break;
            default:
                break;
        }
    }

    public void refreshDeleteAttr() {
        // Refetches the event from the server, which re-renders from the cache on success.
        httpGetEvent(eventId, projectId);
    }

    private void httpGetEvent(String eId, String pId) {
        // The progress dialog is dismissed in both callbacks. On failure a toast is shown and the
        // existing view stays as it is.
        progress.show();
        EventManager.getInstance().getEventById(eId, pId, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        fetchDataFromCache(true);
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_events_failed), Toast.LENGTH_SHORT);

                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpEditEvent(String eId, String pId, String name, String location, String desc, long start, long end) {
        // The refresh flags are set before the request is sent, so they are set even if the edit
        // fails. No progress dialog is shown.
        setRefresh();
        EventManager.getInstance().editEventById(eId, pId, name, location, desc, start, end, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.edit_event_success), Toast.LENGTH_SHORT);
                        fetchDataFromCache(true);
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.edit_event_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });
    }

    private void httpMoveEventToTrash(String eId, String pId, String rId, long start, int type) {
        // Success shows a toast and closes the screen. Failure shows a toast and leaves the screen
        // open.
        progress.show();
        setRefresh();
        EventManager.getInstance().moveEventToTrash(eId, pId, rId, start, type, new WebApiResponse() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_event_success), Toast.LENGTH_SHORT);
                        finishAnim();
                    }
                });
            }

            @Override
            public boolean onFailure(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_event_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });

    }

}
