/*
 * Builds a screen for creating a calendar event with a title, description, project, attendees,
 * start and end times, a repeat choice and an optional local reminder. onViewCreated reads the
 * launch arguments, picks the first project and a default half-hour slot, then wires up the views.
 * onClick handles taps by opening date pickers, or the project and member pickers whose results
 * come back through onActivityResult. The chosen values stay in fields until the finish button
 * sends them through EventManager.addEvent. On success the reminder is scheduled, the launching
 * screens are refreshed or the new event is opened, and the fragment closes.
 */
package com.elnonia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.elnonia.ui.event.EventDayFragment;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.event.EventMonthFragment;
import com.elnonia.ui.event.EventsActivity;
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

public class AddEventFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Thirty minutes in milliseconds (1000 * 60 * 30 = 1,800,000). It is the default event length
     * and the gap used whenever the end time has to be pushed past the start.
     */
    private final int HALF_HOUR_MS = 1000 * 60 * 30;
    /**
     * Launch-source values read from the "type_from" argument. They decide how the start time is
     * seeded and what happens after a successful save.
     */
    public final static int TYPE_FROM_MAIN = 1, TYPE_FROM_EVENTS = 2;
    private BaseActivity mActivity;
    /**
     * All four hold epoch milliseconds. time is the day passed in the "time" argument, and
     * mRemindTime stays 0 until a reminder is accepted.
     */
    private long mStartTime, mEndTime, mRemindTime, time;
    private int type_from;
    private String projectId = "";
    /**
     * Uids of the chosen attendees. The list starts with the current user's uid and is replaced
     * wholesale by the member picker's result.
     */
    private ArrayList<String> membersId_select = new ArrayList<>();
    /**
     * Static, so the last repeat choice carries over to the next instance of this screen in the
     * same process. It is also the index of the checked radio button and the repeat value sent to
     * the server.
     */
    public static int position_repeat = 0;
    private EditText title, desc;
    private Button btn_title;
    private ImageView btn_cancle, btn_finish;
    private FlowLayout members_;
    private RelativeLayout layout_header, layout_projectname, layout_start, layout_end, layout_attendees, layout_repeat, layout_remind;
    private TextView tv_projectname, tv_repeat, tv_start, tv_end, tv_remind;
    private RadioGroup mRepeatGroup;
    /**
     * setRemind becomes true only after a future reminder time is accepted. mRgExpand tracks
     * whether the repeat options are currently expanded.
     */
    private boolean setRemind = false, mRgExpand = false;
    private String projectName;
    private User user;
    private TheProgressDialog progressDialog;
    /**
     * Full measured height of the repeat RadioGroup, taken before the group is collapsed to zero
     * and reused by every expand and collapse.
     */
    private int mRgHeight;

    public static AddEventFragment newInstance() {
        return new AddEventFragment();
    }

    public AddEventFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a BaseActivity for the dialogs, toasts and pickers; the cast throws
        // ClassCastException if the host is any other kind of activity.
        mActivity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addevent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new TheProgressDialog(mActivity);
        findViews(view);
        Bundle bundle = getArguments();
        // Missing arguments default to TYPE_FROM_EVENTS and the current moment. getArguments()
        // must be non-null here, because bundle is used without a check.
        type_from = bundle.getInt("type_from", TYPE_FROM_EVENTS);
        time = bundle.getLong("time", Calendar.getInstance().getTimeInMillis());
        // Default project. When the id is empty or not cached, projectName stays null and the
        // project label is blank, which the finish check then rejects.
        projectId = ProjectUtil.getFirstProjectId();
        if (!TextUtils.isEmpty(projectId)) {
            Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
            if (project != null) {
                projectName = project.getName();
            }
        }
        tv_projectname.setText(projectName);
        layout_header.setBackgroundColor(SkinManager.getInstance().getCurrentThemeColor(mActivity));

        switch (type_from) {
            case TYPE_FROM_MAIN:
                mStartTime = System.currentTimeMillis();
                break;
            case TYPE_FROM_EVENTS:
                Calendar now = Calendar.getInstance();
                Calendar timeC = Calendar.getInstance();
                timeC.setTimeInMillis(time);
                // Keeps the passed-in day but takes the current hour and minute. For example, if
                // time falls on a Friday and it is now 14:25, the event starts Friday 14:25 and
                // ends at 14:55. Seconds and milliseconds come from time.
                timeC.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                timeC.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                mStartTime = timeC.getTimeInMillis();
                break;
        }
        mEndTime = mStartTime + HALF_HOUR_MS;
        tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mStartTime));
        tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));
        user = HbSessionContext.getInstance().getUserMe();
        // The current user is the first attendee by default.
        membersId_select.add(user.getUid());
        // Fills the repeat label from the static choice. initRepeat then collapses the option list
        // and restores the checked button.
        showRepeat();
        initRepeat();
        setMembers(membersId_select);
    }

    private void findViews(View container) {
        // Binds the views and registers this fragment as click listener on the header buttons and
        // on each row. layout_header gets no listener and is only recoloured.
        btn_title = (Button) container.findViewById(R.id.tv_title);
        btn_cancle = (ImageView) container.findViewById(R.id.btn_cancel);
        btn_finish = (ImageView) container.findViewById(R.id.btn_finish);

        btn_cancle.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_title.setText(R.string.newevent);
        title = (EditText) container.findViewById(R.id.et_title);
        desc = (EditText) container.findViewById(R.id.et_desc);
        members_ = (FlowLayout) container.findViewById(R.id.layout_subscribers_);

        layout_start = (RelativeLayout) container.findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_end = (RelativeLayout) container.findViewById(R.id.layout_end);
        layout_end.setOnClickListener(this);
        layout_attendees = (RelativeLayout) container.findViewById(R.id.layout_subscribers);
        layout_attendees.setOnClickListener(this);
        layout_projectname = (RelativeLayout) container.findViewById(R.id.layout_project_name);
        layout_projectname.setOnClickListener(this);
        layout_repeat = (RelativeLayout) container.findViewById(R.id.layout_repeat);
        layout_repeat.setOnClickListener(this);
        layout_remind = (RelativeLayout) container.findViewById(R.id.layout_remind);
        layout_remind.setOnClickListener(this);

        layout_header = (RelativeLayout) container.findViewById(R.id.layout_header);

        tv_end = (TextView) container.findViewById(R.id.tv_end);
        tv_start = (TextView) container.findViewById(R.id.tv_start);
        tv_projectname = (TextView) container.findViewById(R.id.tv_projectname);
        tv_repeat = (TextView) container.findViewById(R.id.tv_repeat);

        tv_remind = (TextView) container.findViewById(R.id.tv_remind);

        mRepeatGroup = (RadioGroup) container.findViewById(R.id.rg_repeat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishFromTop();
                break;
            case R.id.btn_finish:
                // The title must be non-blank after trimming, but the untrimmed text is what gets
                // sent.
                if ("".equals(title.getText().toString().trim())) {
                   Toast.makeText(mActivity, R.string.error_eventnamenull, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks the label rather than projectId, so a project whose name was never
                // resolved from cache blocks saving.
                if (TextUtils.isEmpty(tv_projectname.getText())) {
                    Toast.makeText(mActivity, R.string.select_project_, Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] membersArr = membersId_select.toArray(new String[membersId_select.size()]);
                // The repeat value is the index of the checked radio button, 0 to 4 as labelled in
                // showRepeat.
                httpAddEvent(projectId, title.getText().toString(), desc.getText().toString(), membersArr, mStartTime, mEndTime, position_repeat);
                break;
            case R.id.layout_remind:
                // The picker opens at the current reminder time, which is 0 before one is set.
                new DateTimeSelector(mActivity, null).selectDateTime(mRemindTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        // Type 1 only shows a hint, and type 3 is accepted unless it is in the
                        // past. Any other type is ignored and leaves the reminder unchanged.
                        switch (type) {
                            case 1:
                                ProjectUtil.showToast(mActivity, R.string.set_exact_remind_time, Toast.LENGTH_SHORT);
                                break;

                            case 3:
                                // A past time is rejected with a toast and leaves mRemindTime and
                                // setRemind as they were.
                                if (time < System.currentTimeMillis()) {
                                    ProjectUtil.showToast(mActivity, R.string.remind_past, Toast.LENGTH_SHORT);
                                    break;
                                }
                                mRemindTime = time;
                                tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mRemindTime));
                                if (mRemindTime != 0)
                                    setRemind = true;
                                break;
                        }
                    }
                });
                break;

            case R.id.layout_repeat:
                // Toggles the option list between zero and its measured height. The label's
                // selected state mirrors whether the list is expanded.
                if (mRgExpand) {
                    UiUtil.collapse(mRepeatGroup, mRgHeight);
                    mRgExpand = false;
                } else {
                    UiUtil.expand(mRepeatGroup, mRgHeight);
                    mRgExpand = true;
                }
                tv_repeat.setSelected(mRgExpand);
                break;
            case R.id.layout_project_name:
                Intent intent = new Intent(mActivity, ProjectsActivity.class);
                intent.putExtra("projectId", projectId);
               // Request code 16 is the project picker; its result is handled in onActivityResult.
               startActivityForResult(intent, 16);
                break;
            case R.id.layout_subscribers:
                if (projectId != null)
                    goSelectMembers();
                else {
                  Toast.makeText(mActivity, R.string.select_project_, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.layout_start:
                new DateTimeSelector(mActivity, null).selectDateTime(mStartTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        mStartTime = time;
                        tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mStartTime));
                        // A start at or after the end moves the end to the start plus thirty
                        // minutes. For example, with the end at 15:00, a new start of 15:10 gives
                        // an end of 15:40, while a start of 14:00 leaves the end at 15:00.
                        if (mStartTime >= mEndTime) {
                            mEndTime = mStartTime + HALF_HOUR_MS;
                            tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));
                        }
                    }
                });
                break;
            case R.id.layout_end:
                new DateTimeSelector(mActivity, null).selectDateTime(mEndTime, new DateTimeSelector.SelectedTimeListener() {
                    @Override
                    public void onDetermine(int type, long time) {
                        mEndTime = time;
                        // An end before the start is replaced by the start plus thirty minutes,
                        // but an end equal to the start is kept. For example, with the start at
                        // 14:00, a picked end of 13:30 becomes 14:30.
                        if (mStartTime > mEndTime) {
                            mEndTime = mStartTime + HALF_HOUR_MS;
                        }
                        tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, mEndTime));
                    }
                });
                break;
        }
    }

    @Override
    protected void onBackPressed() {
        // Lets the base class handle the back press, then closes through the same path as the
        // cancel button.
        super.onBackPressed();
        finishFromTop();
    }

    @Override
    protected void finishFromTop() {
        // Dismisses any progress dialog and hides the keyboard from whichever text field has focus
        // before the base class closes the screen.
        progressDialog.dismiss();
        if (title.isFocused()) UiUtil.hideSoftInput(mActivity, title);
        else if (desc.isFocused()) UiUtil.hideSoftInput(mActivity, desc);
        super.finishFromTop();
    }

    private void goSelectMembers() {
        Intent intent = new Intent(mActivity, MembersActivity.class);
        // Type 9 and the current selection go to the member picker. It answers under request code
        // 17 with a "membersId" list.
        intent.putExtra("type", 9);
        intent.putExtra("projectId", projectId);
        intent.putStringArrayListExtra("membersId", membersId_select);
        startActivityForResult(intent, 17);
    }

    private void setMembers(ArrayList<String> membersId) {
        // Rebuilds the avatar row from scratch. Uids not found among the cached members of
        // projectId are skipped, so the row can show fewer avatars than there are selected ids.
        members_.removeAllViews();
        if (membersId.size() != 0) {
            for (String memberId : membersId) {
                Member member = MemberUtils.fetchProjectMemberFromCacheByUid(projectId, memberId);
                if (member == null) continue;
                members_.addView(CustomViewFactory.makeNewAvatarSmall(mActivity, member.getDisplayName(), member.getAvatarUrl()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                    // The picker's list replaces the selection object, and it is this list that is
                    // later turned into the attendees array.
                    membersId_select = data.getStringArrayListExtra("membersId");
                    setMembers(membersId_select);
                    break;
                case 16:
                    projectId = data.getStringExtra("projectId");
                    if (projectId != null) {
                        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
                        if (project != null) {
                            projectName = project.getName();
                        }
                        tv_projectname.setText(projectName);
                        // Changing project resets the attendees to just the current user, because
                        // setMembers looks ids up among the new project's members.
                        membersId_select.clear();
                        membersId_select.add(user.getUid());
                        setMembers(membersId_select);
                    }
                    break;
            }
        }
    }

    private void initRepeat() {
        // Index 1 of the returned pair is the height. It is recorded before the group is forced to
        // height 0, so expand knows how tall to grow.
        mRgHeight = UiUtil.getViewMeasuredWidthAndHeight(mRepeatGroup)[1];
        mRepeatGroup.getLayoutParams().height = 0;
        mRepeatGroup.requestLayout();
        // A gray menu icon, sized to show_popwindow_drawable_wh, is set as the label's right-hand
        // drawable.
        int dwh = (int) mActivity.getResources().getDimension(R.dimen.show_popwindow_drawable_wh);
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.btn_msg_menu_gray);
        drawable.setBounds(0, 0, dwh, dwh);
        int drawablePadding = (int) getResources().getDimension(R.dimen.margin_xsmall);
        tv_repeat.setCompoundDrawablePadding(drawablePadding);
        tv_repeat.setCompoundDrawables(null, null, drawable, null);

        int count = mRepeatGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton button = (RadioButton) mRepeatGroup.getChildAt(i);
            // Renumbers each radio button's id to its child index, so checkedId maps straight onto
            // position_repeat and the cases in showRepeat.
            button.setId(i);
        }
        // Restores the previous choice. check runs before the listener is set, so it does not
        // trigger a collapse.
        mRepeatGroup.check(position_repeat);
        mRepeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking an option collapses the list, stores the index in the static field and
                // refreshes the label.
                UiUtil.collapse(mRepeatGroup, mRgHeight);
                mRgExpand = false;
                position_repeat = checkedId;
                tv_repeat.setSelected(mRgExpand);
                showRepeat();
            }
        });
    }

    private void showRepeat() {
        String repeat = "";
        // Values outside 0 to 4 leave the label empty.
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
    }

    /**
     * The description text arrives in the parameter named location and is passed on as is. The
     * progress dialog stays up until success closes the screen or failure dismisses it.
     */
    private void httpAddEvent(final String projectId, String name, String location,
                              String[] attendees, long startAt, long endAt, final int repeat) {
        progressDialog.show();
        EventManager.getInstance().addEvent(projectId, name, location, attendees, startAt, endAt, repeat, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                // All follow-up is skipped when the fragment is no longer attached. The UI work is
                // posted to the UI thread with runOnUiThread.
                if (isAdded()) {
                    final Event event = (Event) object;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Flags the dashboard to reload.
                            DashBoardFragment.ifRefresh = true;
                            // A local reminder is scheduled only when one was accepted. Its bundle
                            // carries the new event's id, project, name and repeat value.
                            if (setRemind) {
                                Bundle data = new Bundle();
                                data.putInt("type", 1);
                                data.putString("xid", event.getEventId());
                                data.putString("projectId", event.getProjectId());
                                data.putString("name", event.getName());
                                data.putInt("repeat", event.getRepeated());
                                Calendar calendar_remind = Calendar.getInstance();
                                calendar_remind.setTime(new Date(mRemindTime));
                                ProjectUtil.remind(mActivity, calendar_remind, data);
                            }
                            switch (type_from) {
                                // From the main screen, the new event's details open. From the
                                // events screen, the host is cast to EventsActivity, and both the
                                // day and month views are flagged and refreshed if they are
                                // attached.
                                case TYPE_FROM_MAIN:
                                    startActivityAnim(new Intent(mActivity, EventDetailsActivity.class).putExtra("eId", event.getEventId()).putExtra("projectId", event.getProjectId()));
                                    break;
                                case TYPE_FROM_EVENTS:
                                    EventDayFragment.isRefresh = true;
                                    EventMonthFragment.isRefresh = true;
                                    EventDayFragment dayFragment = ((EventsActivity) mActivity).getFragmentDay();
                                    if (dayFragment != null && dayFragment.isAdded()) {
                                        dayFragment.refreshData();
                                    }
                                    EventMonthFragment monthFragment = ((EventsActivity) mActivity).getFragmentMonth();
                                    if (monthFragment != null && monthFragment.isAdded()) {
                                        monthFragment.refreshData();
                                    }
                                    break;
                            }
                            // The event's project becomes the recent active project before the
                            // success toast is shown and the screen closes.
                            ProjectUtil.setRecentActiveProjectId(projectId);
                            ProjectUtil.showToast(mActivity, R.string.success_addevent, Toast.LENGTH_SHORT);
                            finishFromTop();
                        }
                    });
                }
            }

            @Override
            public boolean onFailure(String error) {
                // Failures are left to the base response handler. The progress dialog is
                // dismissed on the UI thread so the user can retry.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                return super.onFailure(error);
            }
        });
    }
}
