/*
 * Screen for creating a task: the user enters a title, picks a project (unless started from a
 * project), a list in that project, assignees and a deadline, then submits through
 * TaskManager.createTask. onCreate chooses defaults by the "type_from" extra and reads the
 * project's lists from the ListManager cache. It also starts ProjectUtil.getTasksFromNet, whose
 * NetHandler message calls refreshData to reload those lists. The member, list and project pickers
 * return through onActivityResult under request codes 7, 8 and 19. The chosen list is tracked by
 * the static position_entry index into lists, and theList holds the list whose id is sent on
 * submit.
 */
package com.elnonia.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.ui.main.DashBoardFragment;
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

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 创建任务
 * 
 */

public class AddTaskActivity extends BaseActivity {

    private Button btn_title;
    private ImageView btn_cancle, btn_finish;
    private EditText title;
    private TextView tv_project, tv_date, tv_entry;
    private RelativeLayout layout_header, addmembers, adddeadline, select_entry, select_project;

    private FlowLayout members_;

    private TheProgressDialog progressDialog;

    /**
     * Uids of the chosen assignees, in order. They are shown by setMembers, handed to
     * MembersActivity, replaced wholesale by its result, and converted to an array on submit.
     */
    private ArrayList<String> membersIdSelect = new ArrayList<String>();
    /**
     * Pixel size from the avatar_small dimension, truncated by the int cast. It is used as the max
     * width and height of each avatar view and is passed to BitmapUtils.showAvatar.
     */
    private int avater;

    /**
     * Launch source, one of the TYPE_FROM_* values; a missing extra means TYPE_FROM_MAIN. It
     * decides the preselected project, assignee and deadline, which checks submit applies, and
     * what happens after creation.
     */
    private int type_from;

    /**
     * Lists of the current project copied from the cache. theList is the selected element, and its
     * id is what createTask receives.
     */
    private List<com.solrevia.core.task.List> lists;
    private com.solrevia.core.task.List theList;
    /**
     * Index of the chosen list in lists, with -1 meaning none. Being static, it outlives any one
     * instance, which is why onCreate resets it. onActivityResult case 8 reads it instead of an
     * extra.
     */
    public static int position_entry;

    /**
     * A null projectId means no project is chosen. Submit (for most sources), member selection and
     * list selection then stop with a "select project" toast.
     */
    private String projectId = null;
    private String projectName;
    /**
     * Due date in epoch millis; 0 means none was set, and it is passed to createTask unchanged.
     */
    private Long date_long = 0L;

    /**
     * When true, the next refreshData that finds lists opens the list picker and then clears the
     * flag.
     */
    private boolean isClickSelectEntry = false;
    boolean setedDate = false;

    // 创建任务的来源：1.主页面 2.项目详情页面 3.待办任务页面
    // 4.待办任务页面（今天），5.小部件，6.首页，7.通知
    public static final int TYPE_FROM_MAIN = 1, TYPE_FROM_PROJECT = 2, TYPE_FROM_MYTASKS = 3,
            TYPE_FROM_MYTASKS_TODAY = 4, TYPE_FROM_WIDGET=5, TYPE_FROM_DASHBOARD = 6, TYPE_FROM_NOTIFY=7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtask);
        progressDialog = new TheProgressDialog(mActivity);
        btn_title = (Button) findViewById(R.id.tv_title);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);

        btn_cancle = (ImageView) findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) findViewById(R.id.btn_finish);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        btn_title.setText(R.string.newtask);
        title = (EditText) findViewById(R.id.et_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_entry = (TextView) findViewById(R.id.tv_entry);

        addmembers = (RelativeLayout) findViewById(R.id.layout_addmembers);

        tv_project = (TextView) findViewById(R.id.tv_projectname);
        adddeadline = (RelativeLayout) findViewById(R.id.layout_setdeadline);
        select_entry = (RelativeLayout) findViewById(R.id.layout_select_list);
        select_project = (RelativeLayout) findViewById(R.id.layout_select_project);

        members_ = (FlowLayout) findViewById(R.id.layout_members_);
        addmembers.setOnClickListener(this);
        adddeadline.setOnClickListener(this);
        select_entry.setOnClickListener(this);
        select_project.setOnClickListener(this);

        // Reset before any defaults are chosen, since a previous instance may have left an index
        // behind.
        position_entry = -1;
        avater = (int) this.getResources().getDimension(R.dimen.avatar_small);

        Intent intent = getIntent();
        type_from = intent.getIntExtra("type_from", TYPE_FROM_MAIN);
        if (type_from == TYPE_FROM_NOTIFY) {
            AnalyticsAgent.onLogEvent(EventNames.task_add_notify);
        }
        // From a project screen the project picker and its divider are hidden. The "cur_page"
        // extra selects a list only if it is a valid index; for example, with 3 lists, cur_page 3
        // is ignored and position_entry stays -1, so submit asks for a list.
        if (type_from == TYPE_FROM_PROJECT) {
            select_project.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            projectId = intent.getStringExtra("projectId");
            lists = new ArrayList<com.solrevia.core.task.List>(Arrays.asList(ListManager.getInstance()
                    .fetchListsFromCacheByProjectId(projectId)));
			int cur_page = intent.getIntExtra("cur_page", -1);
			if (cur_page != -1 && cur_page<lists.size()) {
				AddTaskActivity.position_entry = cur_page;
				theList = lists.get(AddTaskActivity.position_entry);
			}
        } else {
            // Other sources default to ProjectUtil.getFirstProjectId. When it is null, lists stays
            // null and nothing is preselected until a project is picked.
            projectId = ProjectUtil.getFirstProjectId();
            if (null != projectId) {
                lists = new ArrayList<com.solrevia.core.task.List>(Arrays.asList(ListManager.getInstance()
                        .fetchListsFromCacheByProjectId(projectId)));

                Project p = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
                if (null != p) {
                    projectName = p.getName();
                }
                tv_project.setText(projectName);
                // The first list is chosen by default. If the cache holds none, theList stays null
                // while position_entry is 0, so submit passes the -1 check but stops on the null
                // theList.
                AddTaskActivity.position_entry = 0;

                if (lists.size() == 0) {
                } else {
                    theList = lists.get(AddTaskActivity.position_entry);
                }

                // Refreshes the project from the network; an OK result reaches refreshData(true)
                // through NetHandler.
                ProjectUtil.getTasksFromNet(new NetHandler(this), projectId);
            }

        }
        if (null != theList) {
            tv_entry.setText(theList.getListName());
        }

        // For these sources the current user is preassigned.
        if (type_from == TYPE_FROM_MYTASKS || type_from == TYPE_FROM_MYTASKS_TODAY
                || type_from==TYPE_FROM_WIDGET || type_from==TYPE_FROM_DASHBOARD || type_from==TYPE_FROM_NOTIFY) {
            addSelf();
        }

        // From the today view or dashboard the deadline defaults to the end of the current day,
        // shown as yyyy-MM-dd.
        if (type_from == TYPE_FROM_MYTASKS_TODAY || type_from==TYPE_FROM_DASHBOARD) {
            date_long = DateUtil.getDayEnd(Calendar.getInstance());
            tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date_long)));
        }

    }

    @Override
    public void onSkinUpdate(int index) {
        super.onSkinUpdate(index);
        layout_header.setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity,
                index));
    }

    /**
     * Appends the current user's uid and redraws the avatars. After a project change it runs only
     * after membersIdSelect is cleared, so the uid is not doubled there.
     */
    private void addSelf() {
        User u = HbSessionContext.getInstance().getUserMe();
        membersIdSelect.add(u.getUid());
        setMembers(membersIdSelect);
    }

    /**
     * Reloads the cache into the same lists object and reselects position_entry; after a project
     * change that index is 0, so the first list is picked. An empty result blanks the list label,
     * and the "create a list" toast appears only when the reload follows a network fetch.
     */
    private void refreshData(boolean isFromNet) {
        if (null == lists) {
            lists = new ArrayList<com.solrevia.core.task.List>();
        }
        lists.clear();
        lists.addAll(Arrays.asList(ListManager.getInstance().fetchListsFromCacheByProjectId(
                projectId)));

        if (lists.size() == 0) {
            tv_entry.setText("");
            if (isFromNet) {
                Toast.makeText(mActivity, R.string.create_a_list, Toast.LENGTH_LONG).show();
            }
        } else {
            theList = lists.get(AddTaskActivity.position_entry);
            tv_entry.setText(theList.getListName());

            if (isClickSelectEntry) {
                goSelectEntry_project();
                isClickSelectEntry = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

        case R.id.btn_cancel:
            finishAnim2();
            break;
        case R.id.btn_finish:
            // Only the trimmed title is checked for emptiness; the untrimmed text is what gets
            // sent.
            if ("".equals(title.getText().toString().trim())) {
                ProjectUtil.showToast(mActivity, R.string.empty_task, 0);
                return;
            }

            // Only these four sources require a project here. The project, widget and notify
            // sources go straight on to the list checks.
            if ((type_from == TYPE_FROM_MAIN || type_from == TYPE_FROM_DASHBOARD ||
                    type_from == TYPE_FROM_MYTASKS || type_from == TYPE_FROM_MYTASKS_TODAY) && projectId == null) {
                ProjectUtil.showToast(mActivity, R.string.select_project, 0);
                return;
            }

            if (position_entry != -1) {

            } else {
                ProjectUtil.showToast(mActivity, R.string.select_task_entry, 0);
				return;
            }
            if (null == theList) {
                ProjectUtil.showToast(mActivity, R.string.select_task_entry, 0);
                return;
            }
            // addFront is passed as true. The screen is closed right after the request starts,
            // without waiting for the response, and the project is recorded as the recent active
            // one.
            httpAddTask(theList.getListId(), projectId,
                    membersIdSelect.toArray(new String[membersIdSelect.size()]), title.getText()
                            .toString(), date_long, true);
            finishAnim2();
            ProjectUtil.setRecentActiveProjectId(projectId);
            break;
        case R.id.layout_addmembers:
            if (projectId == null) {
                ProjectUtil.showToast(mActivity, R.string.select_project, 0);
                return;
            }
            // 转向选择成员
            goSelectMembers();

            break;
        case R.id.layout_select_list:
            // Inside a project the picker opens directly, with no cache or network check.
            if (type_from == TYPE_FROM_PROJECT) {
                // 转向选择入口/项目
                goSelectEntry_project();
                return;
            }
            if (projectId == null) {
                ProjectUtil.showToast(mActivity, R.string.select_project, 0);
                return;
            }
            // With no cached lists, the lists are fetched from the server first. On success the UI
            // thread reloads lists from the cache instead of using the returned objects, selects
            // position_entry (0 on this path) and opens the picker. An empty response only shows
            // the "create a list" toast.
            if (lists.size() == 0) {
                ListManager.getInstance().getListsByProjectId(projectId, new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (objects.length == 0) {
                                    ProjectUtil.showToast(mActivity, R.string.create_a_list, 0);
                                } else {
                                    lists.clear();
                                    lists.addAll(Arrays.asList(ListManager.getInstance()
                                            .fetchListsFromCacheByProjectId(projectId)));
                                    theList = lists.get(position_entry);
                                    tv_entry.setText(theList.getListName());

                                    goSelectEntry_project();
                                }
                            }
                        });
                    }
                });
            } else {
                // 转向选择入口/项目
                goSelectEntry_project();
            }
            break;
        case R.id.layout_select_project:
            intent = new Intent(mActivity, ProjectsActivity.class);
            intent.putExtra("projectId", projectId);

            // Request code 19 is handled in onActivityResult, which resets the list, assignees and
            // lists for the new project.
            startActivityForResult(intent, 19);

            break;
        case R.id.layout_setdeadline:
            // The selector is given tv_date. The listener only stores the chosen millis in
            // date_long, which submit later sends.
            DateTimeSelector dts = new DateTimeSelector(mActivity,tv_date);
            dts.selectDateTime(date_long, new DateTimeSelector.SelectedTimeListener() {
                @Override
                public void onDetermine(int type, long dateTime) {
                    date_long = dateTime;
                }
            });
            break;
        }
    }

    /**
     * Opens MembersActivity with type 3, the project id and the current selection. Its result
     * comes back under request code 7 as the "membersId" string list.
     */
    private void goSelectMembers() {
        Intent intent = new Intent(mActivity, MembersActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("projectId", projectId);
        intent.putExtra("membersId", membersIdSelect);
        startActivityForResult(intent, 7);
    }

    /**
     * Opens ListActivity in new-task mode for the current project; the result is handled under
     * request code 8.
     */
    private void goSelectEntry_project() {
        Intent intent = new Intent(mActivity, ListActivity.class);
        intent.putExtra("type", ListActivity.TYPE_NEWTASK);
        intent.putExtra("projectId", projectId);
        startActivityForResult(intent, 8);
    }

    /**
     * Rebuilds the avatar row from scratch, one ImageView per uid in list order. Each view has the
     * default avatar background and is capped at avater pixels square before
     * BitmapUtils.showAvatar fills it.
     */
    private void setMembers(ArrayList<String> membersId) {
        members_.removeAllViews();
        if (membersId.size() != 0) {
            for (String memberId : membersId) {
                ImageView view = new ImageView(mActivity);
                view.setBackgroundResource(R.drawable.avatar_default);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setAdjustViewBounds(true);
                view.setMaxHeight(avater);

                view.setMaxWidth(avater);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Member m = MemberUtils
                        .fetchProjectMemberFromCacheByUid(projectId, memberId);

                // A member id missing from the project cache is skipped, so that id gets no
                // avatar.
                if (null == m)
                    continue;
                String name = m.getDisplayName();
                String avatar = m.getAvatarUrl();
                BitmapUtils.showAvatar(mActivity, view, name, avatar, avater);
                members_.addView(view);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAnim2();
            return true;
        }
        // Back is consumed and closes the screen through finishAnim2. Other keys reach default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

            case 7:
                // The returned list replaces the old selection entirely, including any self entry
                // added earlier.
                membersIdSelect = data.getStringArrayListExtra("membersId");
                setMembers(membersIdSelect);
                break;
            case 8:
                // No extras are read; the selection comes from position_entry. The bounds check
                // ignores an index outside lists, for example -1 or a value equal to the list
                // count.
                if (position_entry >= 0 && position_entry < lists.size()) {
                    theList = lists.get(position_entry);
                    tv_entry.setText(theList.getListName());
                }
                break;
            case 19:
                // A null project id in the result still overwrites projectId, so later actions ask
                // for a project again, while the label and lists stay as they were.
                projectId = data.getStringExtra("projectId");
                if (null == projectId) {

                } else {
                    Project p = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(
                            projectId);
                    if (null != p) {
                        projectName = p.getName();
                    }

                    tv_project.setText(projectName);
                    // On a new project the first list is selected, the cache is reloaded and
                    // refreshed from the network, and all assignees are dropped. Self is re-added
                    // only for the my-tasks and dashboard sources, unlike onCreate, which also did
                    // so for widget and notify.
                    position_entry = 0;
                    refreshData(false);
                    ProjectUtil.getTasksFromNet(new NetHandler(this), projectId);
                    members_.removeAllViews();
                    membersIdSelect.clear();
                    if (type_from == TYPE_FROM_MYTASKS || type_from == TYPE_FROM_MYTASKS_TODAY || type_from ==TYPE_FROM_DASHBOARD) {
                        addSelf();
                    }
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Static with a weak reference, so a pending message does not keep the activity alive.
     * Messages arriving after the target is gone or finishing are dropped.
     */
    static class NetHandler extends Handler {
        private final WeakReference<AddTaskActivity> mTarget;

        NetHandler(AddTaskActivity target) {
            mTarget = new WeakReference<AddTaskActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            AddTaskActivity tar = mTarget.get();
            if (null != tar && !tar.isFinishing()) {
                // msg.obj is taken as a result-code String; only HbResultCode.OK triggers a
                // reload, which also shows the "create a list" toast when the project has no
                // lists.
                String resCode = (String) msg.obj;
                if (HbResultCode.OK.equals(resCode)) {
                    tar.refreshData(true);
                }
            }

        }
    }

    /**
     * The finish button is made unclickable to block a second submit, and only the failure
     * callback makes it clickable again.
     */
    private void httpAddTask(final String listId, final String projectId,
                             final String[] assignToUids, final String taskName, long dueDate, boolean addFront) {
        btn_finish.setClickable(false);

        TaskManager.getInstance().createTask(listId, projectId, assignToUids, taskName, dueDate, addFront, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(Object o) {
                Task t = (Task) o;
                // Sets DashBoardFragment.isReget on every success, whatever the source.
                DashBoardFragment.isReget = true;
                String projectId = t.getProjectId();
                String taskId = t.getTaskId();
                switch (type_from) {
                    // From the main screen the new task's detail page opens with type 2 and the
                    // returned project and task ids, and the success toast is posted to the UI
                    // thread.
                    case TYPE_FROM_MAIN:
                        startActivityAnim(new Intent(mActivity, TaskDetailsActivity.class)
                                .putExtra("type", 2)
                                .putExtra("projectId", projectId).putExtra("taskId", taskId));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProjectUtil.showToast(mActivity, R.string.success_addtask, 0);
                            }
                        });
                        break;
                    case TYPE_FROM_PROJECT:
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        });
                        break;
                    // From the dashboard a "dashboard_fragment_refresh" broadcast is sent; the
                    // project, my-tasks, widget and notify sources take no further action.
                    case TYPE_FROM_DASHBOARD:
                        sendBroadcast(new Intent("dashboard_fragment_refresh"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onFailure(String error) {
                btn_finish.setClickable(true);
                ProjectUtil.showToast(mActivity,
                        getResources().getString(R.string.add_task_failed), 0);
                return super.onFailure(error);
            }
        });
    }
}
