/*
 * Collects a new calendar event's title, description, project, watchers, start and end times,
 * repeat rule and optional reminder, then submits it through EventManager. The draft lives in
 * fields that onCreate fills and that onClick and onActivityResult change; project, watcher and
 * repeat choices come back from other screens under request codes 16, 17 and 20, while times come
 * from DateTimeSelector callbacks. On a successful save the callback schedules any reminder, may
 * open the event's details, raises refresh flags on other screens and closes; a failure hides the
 * progress dialog and defers to the base handler.
 */
package com.elnonia.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.SkinManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.ProjectsActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddEventActivity extends BaseActivity {
    private Button btn_title;
    private ImageView btn_cancle;
    private ImageView btn_finish;

    private EditText title;
    private EditText desc;
    private FlowLayout members_;
    private RelativeLayout layout_start;
    private RelativeLayout layout_end;
    private RelativeLayout layout_attendees;
    private RelativeLayout layout_projectname;
    private RelativeLayout layout_repeat;
    private RelativeLayout layout_remind;
    private RelativeLayout layout_header;
    private TextView tv_end;
    private TextView tv_start;
    private TextView tv_projectname;
    private TextView tv_repeat;
    private TextView tv_remind;

    /**
     * Values for the type_from extra; only TYPE_FROM_MAIN changes what happens after a save, by
     * opening the new event's details.
     */
    public static final int TYPE_FROM_MAIN = 1, TYPE_FROM_EVENTS = 2, TYPE_FROM_DASHBOARD = 3;
    /**
     * Static, so it outlives a single screen; onCreate resets it to 0 before use. Values 0 to 4
     * stand for none, daily, weekly, monthly and yearly, as onActivityResult labels them.
     */
    public static int position_repeat = 0;
    /**
     * Avatar edge length in pixels, read from a dimension resource in onCreate and used as the
     * maximum width and height of each watcher image.
     */
    private int avater;
    /**
     * Epoch milliseconds; mRemindTime stays 0 until a reminder time is picked.
     */
    private long mStartTime, mEndTime, mRemindTime;
    private User user;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the default event length and the gap applied when a chosen
     * time would put the end before the start.
     */
    private final int HALF_HOUR_MS = 30 * 60 * 1000;

    private int type_from;
    private long time;

    /**
     * Replaced in onCreate by the first project id, then by whatever project comes back from the
     * chooser.
     */
    private String projectId = "";
    private String projectName;

    /**
     * Uids sent as attendees; starts with the creator, and a project change resets it to just the
     * creator.
     */
    private ArrayList<String> membersId_select = new ArrayList<String>();//watchers
    private TheProgressDialog progressDialog;
    /**
     * Becomes true once a nonzero reminder time is picked; nothing in this class sets it back to
     * false.
     */
    private boolean setRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addevent);
        progressDialog = new TheProgressDialog(mActivity);
        findViews();

        Intent intent = getIntent();
        // Resets the shared static so a repeat choice left by an earlier screen does not carry
        // over.
        position_repeat = 0;
        // An intent without an origin counts as coming from the events screen.
        type_from = intent.getIntExtra("type_from", TYPE_FROM_EVENTS);
        time = intent.getLongExtra("time", Calendar.getInstance().getTimeInMillis());
        projectId = ProjectUtil.getFirstProjectId();
        if (!TextUtils.isEmpty(projectId)) {
            Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
            if (project != null) {
                projectName = project.getName();
            }
        }
        // With no cached project, projectName stays null, the label shows empty and the save check
        // blocks submission until a project is picked.
        tv_projectname.setText(projectName);


        // Default range is now to half an hour later, for example 09:00 to 09:30.
        mStartTime = System.currentTimeMillis();
        mEndTime = mStartTime + HALF_HOUR_MS;
        tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mStartTime));

        tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));

        avater = (int) getResources().getDimension(R.dimen.avatar_small);

        // The creator starts as the only watcher.
        user = HbSessionContext.getInstance().getUserMe();
        membersId_select.add(user.getUid());
        setMembers(membersId_select);
    }

    private void findViews() {
        btn_title = (Button) findViewById(R.id.tv_title);
        btn_cancle = (ImageView) findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) findViewById(R.id.btn_finish);
        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.newevent);

        title = (EditText) findViewById(R.id.et_title);
        desc = (EditText) findViewById(R.id.et_desc);
        members_ = (FlowLayout) findViewById(R.id.layout_watchers_);
        layout_start = (RelativeLayout) findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_end = (RelativeLayout) findViewById(R.id.layout_end);
        layout_end.setOnClickListener(this);
        layout_attendees = (RelativeLayout) findViewById(R.id.layout_watchers);
        layout_attendees.setOnClickListener(this);
        layout_projectname = (RelativeLayout) findViewById(R.id.layout_project_name);
        layout_projectname.setOnClickListener(this);
        layout_repeat = (RelativeLayout) findViewById(R.id.layout_repeat);
        layout_repeat.setOnClickListener(this);
        layout_remind = (RelativeLayout) findViewById(R.id.layout_remind);
        layout_remind.setOnClickListener(this);
        layout_header = (RelativeLayout) findViewById(R.id.layout_header);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_projectname = (TextView) findViewById(R.id.tv_projectname);
        tv_repeat = (TextView) findViewById(R.id.tv_repeat);
        tv_remind = (TextView) findViewById(R.id.tv_remind);
    }

    @Override
    public void onSkinUpdate(final int themeIndex) {
        super.onSkinUpdate(themeIndex);
        layout_header.setBackgroundColor(SkinManager.getInstance().getThemeColor(mActivity, themeIndex));

    }

    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishAnim2();
                break;
            case R.id.btn_finish:
                // A title of only spaces counts as empty. The project check reads the label, which
                // is empty whenever no cached project name was found.
                if ("".equals(title.getText().toString().trim())) {
                    Toast.makeText(mActivity, R.string.error_eventnamenull, 0)
                            .show();
                    return;
                }
                if (TextUtils.isEmpty(tv_projectname.getText())) {
                    Toast.makeText(mActivity, R.string.select_project_, 0)
                            .show();
                    return;
                }
                // The watcher list is copied into an array, and the description text is passed as
                // the location argument of httpAddEvent.
                final String[] membersArr = membersId_select.toArray(new String[membersId_select.size()]);
                httpAddEvent(projectId, title.getText().toString(), desc
                                .getText().toString(), membersArr, mStartTime, mEndTime,
                        position_repeat);
                break;
            case R.id.layout_project_name:
                intent = new Intent(mActivity, ProjectsActivity.class);
                intent.putExtra("projectId", projectId);
                // Request code 16 brings the chosen projectId back to onActivityResult.
                startActivityForResult(intent, 16);
                break;
            case R.id.layout_watchers:
                // Only a null projectId stops the member chooser from opening.
                if (null == projectId) {
                    Toast.makeText(mActivity, R.string.select_project_, 1)
                            .show();
                    return;
                }
                goSelectMembers();
                break;
            case R.id.layout_start:
                DateTimeSelector startDateTimeSelector = new DateTimeSelector(mActivity, null);
                startDateTimeSelector.selectDateTime(mStartTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        mStartTime = time;
                        tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mStartTime));
                        // A start at or after the end pushes the end to start plus 30 minutes: end
                        // 10:30 and a new start of 11:00 give an end of 11:30.
                        if (mStartTime >= mEndTime) {
                            mEndTime = mStartTime + HALF_HOUR_MS;
                            tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));
                        }
                    }
                });
                break;
            case R.id.layout_end:
                DateTimeSelector endDateTimeSelector = new DateTimeSelector(mActivity, null);
                endDateTimeSelector.selectDateTime(mEndTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        mEndTime = time;
                        // An end before the start is replaced by start plus 30 minutes, while an
                        // end equal to the start is kept, unlike the start handler.
                        if (mStartTime > mEndTime) {
                            mEndTime = mStartTime + HALF_HOUR_MS;
                        }
                        tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));
                    }
                });
                break;
            case R.id.layout_repeat:
                // Passes the current repeat position so the chooser can show it; the choice
                // returns under request code 20.
                startActivityForResult(new Intent(mActivity,
                                RepeatActivity.class).putExtra("position", position_repeat),
                        20);
                break;
            case R.id.layout_remind:
                DateTimeSelector dateTimeSelector = new DateTimeSelector(mActivity, null);
                // Opens at mRemindTime, which is 0 until a reminder has been chosen once.
                dateTimeSelector.selectDateTime(mRemindTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        mRemindTime = time;
                        tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(
                                mActivity, mRemindTime));
                        // Only a nonzero time turns the reminder on for the save.
                        if (mRemindTime != 0){
                            setRemind = true;
                        }
                    }
                });
                break;

        }
    }

    // 跳转到选择成员的界面
    private void goSelectMembers() {
        Intent intent = new Intent(mActivity, MembersActivity.class);
        // Sends type 9, the current project and the current selection; the chooser's result
        // returns under request code 17.
        intent.putExtra("type", 9);
        intent.putExtra("projectId", projectId);
        intent.putStringArrayListExtra("membersId", membersId_select);
        startActivityForResult(intent, 17);
    }

    private void setMembers(final ArrayList<String> ids) {
        // Clears the row before rebuilding it, so repeated calls with the same list never stack
        // duplicate avatars.
        members_.removeAllViews();
        if (ids.size() != 0) {
            for (String uid : ids) {
                Member u = MemberUtils.fetchProjectMemberFromCacheByUid(projectId, uid);
                // A uid not found among the cached members of the current project gets no avatar
                // but stays in the list that is submitted.
                if (u == null)
                    continue;
                final ImageView img = new ImageView(mActivity);
                img.setBackgroundResource(R.drawable.avatar_default);
                img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                img.setAdjustViewBounds(true);
                img.setMaxHeight(avater);
                img.setMaxWidth(avater);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapUtils.showAvatar(mActivity, img,
                        u.getDisplayName(), u.getAvatarUrl(), avater);
                members_.addView(img);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same closing animation as cancel. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAnim2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //    callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled child screen leaves the draft as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16:// project
                    projectId = data.getStringExtra("projectId");
                    // A null id keeps the earlier project, label and watchers.
                    if (projectId != null) {
                        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
                        if (project != null) {
                            projectName = project.getName();
                        } else {
                            projectName = null;
                        }
                        tv_projectname.setText(projectName);
                        // Watchers are looked up per project, so switching projects resets the
                        // list to just the creator.
                        membersId_select.clear();
                        membersId_select.add(user.getUid());
                        setMembers(membersId_select);
                    }
                    break;
                case 17:// watchers
                    // The chooser's list replaces the current selection entirely.
                    membersId_select = data.getStringArrayListExtra("membersId");
                    setMembers(membersId_select);
                    break;
                case 20:// repeat
                    position_repeat = data.getIntExtra("position", 0);
                    String repeat = "";
                    // A position outside 0 to 4 keeps the empty string, which blanks the label
                    // while the position is still stored and submitted.
                    switch (position_repeat) {
                        case 0:
                            repeat = getResources().getString(R.string.repeat_no);
                            break;
                        case 1:
                            repeat = getResources().getString(R.string.repeat_day);
                            break;
                        case 2:
                            repeat = getResources().getString(R.string.repeat_weekly);
                            break;
                        case 3:
                            repeat = getResources().getString(R.string.repeat_month);
                            break;
                        case 4:
                            repeat = getResources().getString(R.string.repeat_year);
                            break;
                    }
                    tv_repeat.setText(repeat);
                    break;
            }
        }
    }

    private void httpAddEvent(String projectId, String name, String location,
                              String[] attendees, long startAt, long endAt, int repeat) {
        // Shown here and dismissed on both the success and the failure path.
        progressDialog.show();

        EventManager.getInstance().addEvent(projectId, name, location, attendees, startAt, endAt, repeat, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                final Event event = (Event)object;
                // View updates and navigation are posted to the UI thread, since the web callback
                // is not assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Flags the dashboard to reload its data the next time it checks.
                        DashBoardFragment.isReget = true;

                        // The reminder is scheduled only after the save, because its extras need
                        // the event id the server assigned; it fires at mRemindTime with the
                        // event's project, name and repeat value.
                        if (setRemind){
                            Bundle extras = new Bundle();
                            extras.putInt("type", 1);//日程
                            extras.putString("xid", event.getEventId());
                            extras.putString("projectId", event.getProjectId());
                            extras.putString("name", event.getName());
                            extras.putInt("repeat", event.getRepeated());

                            Calendar calendar_remind = Calendar.getInstance();
                            calendar_remind.setTime(new Date(mRemindTime));
                            ProjectUtil.remind(mActivity,calendar_remind, extras);
                        }

                        // Only a launch from the main screen opens the new event's details; the
                        // other origins simply close back to the caller.
                        switch (type_from) {
                            case TYPE_FROM_EVENTS:
                                break;
                            case TYPE_FROM_DASHBOARD:
                                break;
                            case TYPE_FROM_MAIN:
                                startActivityAnim(new Intent(mActivity, EventDetailsActivity.class)
                                        .putExtra("eId", event.getEventId())
                                        .putExtra("projectId", event.getProjectId()));
                                break;
                        }

                        ProjectUtil.showToast(mActivity, R.string.success_addevent, 0);
                        // Both calendar views reload when they next check these flags.
                        EventDayFragment.isRefresh = true;
                        EventMonthFragment.isRefresh = true;
                        finishAnim();
                    }
                });
            }

            @Override
            public boolean onFailure(String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Returns the base handler's result so its own error handling still runs.
                return super.onFailure(err);
            }
        });
    }

}
