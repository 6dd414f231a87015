/*
 * Collects a new task's title, project, list, assignees, due date and optional reminder, then
 * submits it through TaskManager.createTask. onViewCreated picks the starting project (the first
 * project, or the pid and uid passed as arguments), fills lists from the ListManager cache, and
 * starts a network refresh that rereads that cache through refreshData. The member, list and
 * project pickers are launched with request codes 7, 8 and 19, and onActivityResult folds their
 * results back in. projectId, lists, theList and position_entry form the shared selection state
 * that the handlers read, and the finish button validates that state before httpAddTask runs.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.CustomViewFactory;
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.task.ListActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.ProjectsActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.task.ListManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddTaskFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for the "type_from" argument. TYPE_FROM_MAIN is also the default when there are no
     * arguments or no such key, and it is the only value that opens the task details screen after
     * creation.
     */
    public static final int TYPE_FROM_MAIN = 1;
    public static final int TYPE_FROM_PROFILE = 2;

    private BaseActivity mActivity;

    private Button btn_title;
    private ImageView btn_cancle, btn_finish;
    private EditText title;
    private RelativeLayout layout_header;
    private RelativeLayout adddeadline, addmembers;
    private TextView tv_date, tv_entry, tv_project;
    private String projectName;
    private RelativeLayout select_entry, select_project;
    private FlowLayout members_;
    /**
     * Uids of the chosen assignees, sent as the assignee array on submit. The member picker's
     * result replaces the whole list, and it is cleared when the project changes.
     */
    private ArrayList<String> membersIdSelect = new ArrayList<String>();
    /**
     * Null until a project is known; each action that needs a project checks it first and shows
     * the select_project toast instead.
     */
    private String projectId = null;
    /**
     * Holds the lists of the current project. clear and addAll are called on it, so it must stay a
     * mutable list.
     */
    private List<com.solrevia.core.task.List> lists = new ArrayList<com.solrevia.core.task.List>();
    private com.solrevia.core.task.List theList;
    /**
     * Index into lists of the chosen list. Because it is public static, all instances share it and
     * other classes can reach it; onViewCreated resets it to -1 (none) and sets it to 0 once a
     * project is known.
     */
    public static int position_entry;
    /**
     * Due date handed to createTask; it stays 0 when the user never picks one.
     */
    private Long date_long = 0L;
    private boolean isClickSelectEntry = false;

    private RelativeLayout addRemindLayout;
    private TextView tv_remind;
    /**
     * Reminder time in milliseconds, 0 until a future time is accepted from the selector.
     */
    private long mRemindTime;

    private TheProgressDialog progressDialog;

    /**
     * Turns true only when a non-zero future reminder time is accepted; the reminder is scheduled
     * after creation only when this is set.
     */
    private boolean setRemind = false;

    private int type_from;

    public static AddTaskFragment newInstance() {
        return new AddTaskFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addtask, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new TheProgressDialog(mActivity);

        btn_title = (Button) view.findViewById(R.id.tv_title);
        layout_header = (RelativeLayout) view.findViewById(R.id.layout_header);
        btn_cancle = (ImageView) view.findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) view.findViewById(R.id.btn_finish);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.newtask);
        title = (EditText) view.findViewById(R.id.et_title);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_entry = (TextView) view.findViewById(R.id.tv_entry);
        addmembers = (RelativeLayout) view.findViewById(R.id.layout_addmembers);
        tv_project = (TextView) view.findViewById(R.id.tv_projectname);
        adddeadline = (RelativeLayout) view.findViewById(R.id.layout_setdeadline);

        select_entry = (RelativeLayout) view.findViewById(R.id.layout_select_list);
        select_project = (RelativeLayout) view.findViewById(R.id.layout_select_project);
        members_ = (FlowLayout) view.findViewById(R.id.layout_members_);

        addRemindLayout = (RelativeLayout) view.findViewById(R.id.layout_remind);
        tv_remind = (TextView) view.findViewById(R.id.tv_remind);

        addmembers.setOnClickListener(this);
        adddeadline.setOnClickListener(this);
        select_entry.setOnClickListener(this);
        select_project.setOnClickListener(this);
        addRemindLayout.setOnClickListener(this);
        layout_header.setBackgroundColor(SkinManager.getInstance()
                .getCurrentThemeColor(mActivity));

        // -1 means no list is chosen, and the finish handler refuses to submit while it stays -1.
        position_entry = -1;

        Bundle bundle = getArguments();
        if (bundle == null) {
            type_from = AddTaskFragment.TYPE_FROM_MAIN;
        } else {
            type_from = bundle.getInt("type_from", AddTaskFragment.TYPE_FROM_MAIN);
        }

        switch (type_from) {
            case AddTaskFragment.TYPE_FROM_MAIN:
                projectId = ProjectUtil.getFirstProjectId();
                break;
            case AddTaskFragment.TYPE_FROM_PROFILE:
                // bundle is non-null here, because type_from can only be TYPE_FROM_PROFILE when it
                // was read from the arguments.
                String uid = bundle.getString("uid");
                projectId = bundle.getString("pid");
                // An entry from a profile pre-selects that user as an assignee; an empty or
                // missing uid leaves no assignee.
                if (!TextUtils.isEmpty(uid)) {
                    membersIdSelect.add(uid);
                    setMembers(membersIdSelect);
                }
                break;
        }

        // lists is filled from the cache here only when a project is known.
        if (projectId != null) {
            // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and refreshData
            // later clears and refills this list.
            lists = new ArrayList<com.solrevia.core.task.List>(Arrays.asList(ListManager.getInstance()
                    .fetchListsFromCacheByProjectId(projectId)));

            Project projectFromCache = ProjectManager.getInstance()
                    .fetchProjectFromCacheByProjectId(projectId);

            if (projectFromCache != null) {
                projectName = projectFromCache.getName();
                tv_project.setText(projectName);
            }

            // Defaults to the first list. If the cache holds no lists, theList stays null and the
            // finish button reports select_task_entry.
            position_entry = 0;

            if (lists.size() != 0) {
                theList = lists.get(position_entry);
            }

            // Refreshes lists and tasks over the network; once both calls succeed, refreshData
            // rereads the cache and updates the list label.
            getTasksFromNet(projectId);
        } else {
            ProjectUtil.showToast(mActivity, R.string.no_project, Toast.LENGTH_SHORT);
        }

        if (theList != null) {
            tv_entry.setText(theList.getListName());
        }

    }

    private void addSelf() {
        User u = HbSessionContext.getInstance().getUserMe();

        membersIdSelect.add(u.getUid());

        setMembers(membersIdSelect);
    }

    /**
     * Rebuilds lists from the cache for the current projectId and shows the list at
     * position_entry. An empty cache blanks the label but leaves theList as it was. isFromNet is
     * not read.
     */
    private void refreshData(boolean isFromNet) {
        lists.clear();

        lists.addAll(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)));

        if (lists.size() == 0) {
            tv_entry.setText("");
        } else {
            theList = lists.get(position_entry);
            tv_entry.setText(theList.getListName());

            if (isClickSelectEntry) {
                goSelectEntry_project();
                isClickSelectEntry = false;
            }
        }
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        finishFromTop();
    }

    @Override
    protected void finishFromTop() {
        // Hides the keyboard opened for the title field before leaving, so it does not stay over
        // the next screen.
        UiUtil.hideSoftInput(mActivity, title);
        super.finishFromTop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishFromTop();
                break;
            case R.id.btn_finish:
                // Checks run in order and stop at the first failure. For example, a title of "   "
                // trims to empty and shows empty_task before the project is checked. Only when
                // every check passes is the task sent, at the bottom of the chosen list, with
                // date_long as its due date.
                if ("".equals(title.getText().toString().trim())) {
                    ProjectUtil.showToast(mActivity, R.string.empty_task, Toast.LENGTH_SHORT);
                } else if (projectId == null) {
                    ProjectUtil.showToast(mActivity, R.string.select_project, Toast.LENGTH_SHORT);
                } else if (position_entry == -1) {
                    ProjectUtil.showToast(mActivity, R.string.select_task_entry, Toast.LENGTH_SHORT);
                } else if (theList == null) {
                    ProjectUtil.showToast(mActivity, R.string.select_task_entry, Toast.LENGTH_SHORT);
                } else if (lists.size() == 0) {
                    ProjectUtil.showToast(mActivity, R.string.create_a_list, Toast.LENGTH_SHORT);
                } else {
                    httpAddTask(theList.getListId(), projectId, membersIdSelect.toArray(new String[membersIdSelect.size()]), title.getText()
                            .toString(), date_long, true);
                }
                break;
            case R.id.layout_addmembers:
                if (projectId == null) {
                    ProjectUtil.showToast(mActivity, R.string.select_project, Toast.LENGTH_SHORT);
                } else {
                    goSelectMembers();
                }
                break;
            case R.id.layout_remind:
                // The selector gets no target view, so the label is set here only after a time is
                // accepted. A type 1 result only shows a toast asking for an exact time. A type 3
                // result is accepted unless it is earlier than now; a time one minute in the past
                // shows remind_past and keeps the old mRemindTime.
                DateTimeSelector selector = new DateTimeSelector(mActivity, null);
                selector.selectDateTime(mRemindTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        switch (type) {
                            case 1:
                                ProjectUtil.showToast(mActivity, R.string.set_exact_remind_time, Toast.LENGTH_SHORT);
                                break;
                            case 3:
                                if (time < System.currentTimeMillis()) {
                                    ProjectUtil.showToast(mActivity, R.string.remind_past, Toast.LENGTH_SHORT);
                                } else {
                                    mRemindTime = time;
                                    tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mRemindTime));

                                    if (mRemindTime != 0) {
                                        setRemind = true;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.layout_select_list:
                if (projectId == null) {
                    ProjectUtil.showToast(mActivity, R.string.select_project, Toast.LENGTH_SHORT);
                } else {
                    // With no cached lists, fetches them first. If the server returns none, the
                    // user is told to create a list; otherwise lists is reloaded from the cache,
                    // the list at position_entry is shown, and the picker opens.
                    if (lists.size() == 0) {
                        ListManager.getInstance().getListsByProjectId(projectId, new WebApiWithObjectsResponse() {
                            @Override
                            public void onSuccess(final Object objects[]) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (objects.length == 0) {
                                            ProjectUtil.showToast(mActivity, R.string.create_a_list, Toast.LENGTH_SHORT);
                                        } else {
                                            lists.clear();
                                            lists.addAll(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(projectId)));

                                            theList = lists.get(position_entry);
                                            tv_entry.setText(theList.getListName());

                                            goSelectEntry_project();
                                        }
                                    }
                                });

                            }
                        });
                    } else {
                        goSelectEntry_project();
                    }
                }
                break;
            case R.id.layout_select_project:
                // Passes the current projectId to the project picker; its answer comes back as
                // request 19.
                Intent intent_project = new Intent(mActivity, ProjectsActivity.class);
                intent_project.putExtra("projectId", projectId);
                startActivityForResult(intent_project, 19);
                break;
            case R.id.layout_setdeadline:
                // Here the selector is given tv_date to display the choice, and the callback
                // stores the time in date_long whatever the type.
                DateTimeSelector selector1 = new DateTimeSelector(mActivity, tv_date);
                selector1.selectDateTime(date_long, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        date_long = time;
                    }
                });
                break;
        }
    }

    /**
     * Opens the member picker (request 7) with the current selection; the uid list it returns
     * replaces membersIdSelect.
     */
    private void goSelectMembers() {
        Intent intent_members = new Intent(mActivity, MembersActivity.class);
        intent_members.putExtra("type", 3);
        intent_members.putExtra("projectId", projectId);
        intent_members.putExtra("membersId", membersIdSelect);
        startActivityForResult(intent_members, 7);
    }

    /**
     * Opens the list picker for this project (request 8); onActivityResult then reads
     * position_entry to choose the list.
     */
    private void goSelectEntry_project() {
        Intent intent_toentry = new Intent(mActivity, ListActivity.class);
        intent_toentry.putExtra("type", ListActivity.TYPE_NEWTASK);
        intent_toentry.putExtra("projectId", projectId);
        startActivityForResult(intent_toentry, 8);
    }

    /**
     * Redraws the avatar row from scratch. A uid with no cached member of projectId is skipped:
     * with ["a","b"] where only "a" is cached, one avatar shows, but both uids stay selected and
     * are sent on submit.
     */
    private void setMembers(ArrayList<String> membersId) {
        members_.removeAllViews();
        if (membersId.size() != 0) {
            for (String memberId : membersId) {

                Member memberFromCache = MemberUtils.fetchProjectMemberFromCacheByUid(projectId, memberId);
                if (memberFromCache == null) continue;

                String displayName = memberFromCache.getDisplayName();
                String avatar = memberFromCache.getAvatarUrl();

                members_.addView(
                        CustomViewFactory.makeNewAvatarSmall(mActivity, displayName, avatar)
                );
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, since every branch below needs RESULT_OK and its
        // data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    membersIdSelect = data
                            .getStringArrayListExtra("membersId");
                    setMembers(membersIdSelect);
                    break;
                case 8:
                    // The bounds check stops an unset or stale position_entry, such as -1, from
                    // selecting a list; the previous choice is kept then.
                    if (position_entry >= 0 && position_entry < lists.size()) {
                        theList = lists.get(position_entry);
                        tv_entry.setText(theList.getListName());
                    }
                    break;
                case 19:
                    // A new project resets everything tied to the old one: the list index goes
                    // back to 0, lists are reloaded from the cache and the network, and assignees
                    // are cleared.
                    projectId = data.getStringExtra("projectId");
                    if (projectId != null) {

                        Project projectFromCache = ProjectManager.getInstance()
                                .fetchProjectFromCacheByProjectId(projectId);

                        if (projectFromCache != null) {
                            projectName = projectFromCache.getName();
                        }
                        // If the new project is not in the cache, projectName still holds the
                        // previous project's name.
                        tv_project.setText(projectName);
                        position_entry = 0;
                        refreshData(false);

                        getTasksFromNet(projectId);

                        members_.removeAllViews();
                        membersIdSelect.clear();

                    }
                    break;
            }
        }
    }

    /**
     * Disables the finish button and shows the progress dialog while the request runs. The button
     * is re-enabled only on failure, because success closes the screen.
     */
    private void httpAddTask(String listId, final String project_id, String[] assignToUids,
                             final String taskName, long dueDate, boolean atBottom) {
        btn_finish.setClickable(false);
        progressDialog.show();

        TaskManager.getInstance().createTask(listId,
                project_id, assignToUids, taskName, dueDate, atBottom,
                new WebApiWithObjectResponse() {

            @Override
            public void onSuccess(Object object) {

                Task task = (Task) object;

                // Flags the dashboard so that it reloads and shows the new task.
                DashBoardFragment.ifRefresh = true;

                final String pid = task.getProjectId();
                final String tid = task.getTaskId();

                // remind
                if (setRemind) {
                    Bundle data = new Bundle();
                    data.putInt("type", 2);
                    data.putString("xid", tid);
                    data.putString("projectId", pid);
                    data.putString("name", taskName);
                    data.putInt("repeat", 0);
                    Calendar calendar_remind = Calendar.getInstance();
                    calendar_remind.setTime(new Date(mRemindTime));
                    ProjectUtil.remind(mActivity, calendar_remind, data);
                }

                // Only an entry from TYPE_FROM_MAIN continues to the new task's details; an entry
                // from a profile just closes.
                switch (type_from) {
                    case AddTaskFragment.TYPE_FROM_MAIN:
                        startActivityAnim(new Intent(mActivity, TaskDetailsActivity.class)
                                .putExtra("type", 5)
                                .putExtra("projectId", pid)
                                .putExtra("taskId", tid));
                        break;
                    default:
                        break;
                }

                // Dismissing the dialog, closing, and recording the recent project are posted with
                // runOnUiThread, which runs them at once if already on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        finishFromTop();
                        ProjectUtil.setRecentActiveProjectId(project_id);
                    }
                });
            }

            @Override
            public boolean onFailure(String errorMsg) {
                btn_finish.setClickable(true);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.add_task_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(errorMsg);
            }
        });
    }

    /**
     * Chains two requests, first the project's lists and then its tasks, and rereads the cache
     * through refreshData on the UI thread only after both succeed. The response arrays are not
     * used directly, and the callbacks capture the parameter, so the task request targets the
     * project the call began with.
     */
    private void getTasksFromNet(final String projectId) {
        ListManager.getInstance().getListsByProjectId(projectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                TaskManager.getInstance().getTasksByProjectId(projectId, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(Object[] objects) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshData(true);
                            }
                        });
                    }
                });
            }

            @Override
            public boolean onFailure(String errorMsg) {
                return super.onFailure(errorMsg);
            }
        });
    }
}
