/*
 * Drives the task detail list: position 0 is an editable task header (title, description,
 * completion box, badges, labels, members, watchers, to-do checkboxes, due date, reminder and up
 * to three attachment slots), position 1 is a comments header, and later positions are comments,
 * with all but the last three collapsed into zero-height rows until isShowAll is set. Header
 * widgets are found once into fields, and every header render refills them from the current task,
 * checkItems and comments. Header clicks reach onClick, which checks the network, archive state,
 * task lock and project permission before opening a screen, picker or dialog, or sending an edit
 * through TaskManager or CheckItemManager. Most server callbacks post to the UI thread, swap in a
 * new or cached task and call notifyDataSetChanged. Completion and to-do toggles change cache and
 * UI before the request, and a failed completion toggle restores the old state.
 */
package com.elnonia.ui.applicationdetails;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.manager.LabelsManager;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.cache.RemindDataUtil;
import com.elnonia.data.entity.Etask;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.task.LabelsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiGetInfoResponse;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.task.CheckItem;
import com.solrevia.core.task.CheckItemManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Also serves as click listener for the header rows and attachment slots, so one onClick
 * dispatches on the view id.
 */
public class ListViewTaskDetailAdapter extends DetailAdapterBase implements View.OnClickListener {

    /**
     * Task shown in the header, set by setData and replaced by the edit and due-date callbacks;
     * the header is left unfilled while it is null, and title or description commits read it
     * without a check, so setData must run first.
     */
    private Task task;
    /**
     * Host screen supplying projectId, projectName, type, the progress dialog and the cache reload
     * methods used throughout.
     */
    TaskDetailsActivity mActivity;

    /**
     * Header rows registered with this adapter as click listener in findTaskDetailViews; the three
     * att slots are also kept in layout_atts by position.
     */
    private RelativeLayout watchers, labels, members,
            remind, deadline, attachments, layout_att1, layout_att2, layout_att3;
    private FlowLayout lables_;
    private FlowLayout members_;
    private FlowLayout watchers_;
    private TextView tv_remind, tv_date, tv_attach_count, badge_todo, badge_date, badge_attachment,
            badge_comment, tv_projectname;
    private EditText titleEditText;
    private EdittextForMarkdownAndEmoji descriptionEditText;
    private List<CheckItem> checkItems;
    private LinearLayout layout_attachment, layout_todos,
            layout_badge_lock, layout_badge_date, layout_badge_todo, layout_badge_attachment, layout_badge_comment,
            layout_badge_desc;
    /**
     * Attachment slots in display order; index i shows the i-th id of the reversed attachment
     * list.
     */
    private ArrayList<RelativeLayout> layout_atts;
    private View layout_menu;
    private Button badge_date_, badge_todo_;
    private TextView tv_desc;
    private ImageView line_subscribers, cb_complete;
    private File thefile;
    private PopupWindow menu_more;
    /**
     * Attachment id array for which a network fetch was last started, compared with Arrays.equals
     * so one set of ids starts at most one fetch, while any change to the task's attachments
     * allows another.
     */
    private String[] attachmentsFetchedFor;
    /**
     * When true, the next header render rebuilds the member row and then clears the flag; later
     * redraws keep the row already shown until something sets this back to true.
     */
    public boolean isupdateMembers = true;
    /**
     * Same one-shot rule as isupdateMembers, for the watcher row built from getViewingMembers.
     */
    public boolean isupdateWatchers = true;

    // switches the description into edit mode
    private View.OnClickListener clickDescTvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap from a user the task lock bars is ignored and the description stays in display
            // mode.
            if (!task.canEditIfLocked(HbSessionContext.getInstance().getUserMe().getUid())) {
                return;
            }
            // The editor is loaded from the stored task description rather than from what tv_desc
            // shows.
            descriptionEditText.setText(task.getDescription());
            setDescEditOrShow(false);
            descriptionEditText.requestFocus();
            if (mEditListener != null) {
                // Edit type 1 marks description editing; the same code goes to onCancelEdit
                // whenever that edit ends.
                mEditListener.onEdit(1);
            }
        }
    };

    /**
     * Project permission read once at construction; only the attachment long-press uses it, while
     * the other paths ask Director again each time.
     */
    private boolean hasEditPermission;

    /**
     * Keeps the comment and to-do lists by reference and takes projectId from the activity, so the
     * activity must have it set before building the adapter.
     */
    public ListViewTaskDetailAdapter(TaskDetailsActivity context, ArrayList<Comment> data,
                                     ArrayList<CheckItem> checkItems) {
        mActivity = context;
        inflater = LayoutInflater.from(mActivity);
        comments = data;
        this.checkItems = checkItems;
        hasEditPermission = Director.getInstance().hasPermission(
                Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId);
        this.currentPid = mActivity.projectId;
    }

    /**
     * Only stores the task; the header shows it after the next notifyDataSetChanged.
     */
    public void setData(Task task) {
        this.task = task;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: task header, comments header, collapsed placeholder and comment row.
        // ListView recycles views only within a type, so zero-height placeholders are never handed
        // back as comment rows.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                // Collapsed mode keeps only the last three comments. With 5 comments getCount is
                // 7, so positions 2 and 3 (below 7 - 3 = 4) become placeholders and positions 4 to
                // 6 show comments 2 to 4; with three or fewer comments no position qualifies.
                return !isShowAll && position > 1 && position < getCount() - 3 ? 2 : 3;
        }
    }

    @Override
    protected DetailBaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public int getCount() {
        // Two fixed rows precede the comments, so an empty comment list still yields the task
        // header and the comments header.
        return comments.size() + 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The two header rows are not selectable list items; their own child views still receive
        // clicks.
        if (position == 0 || position == 1) {
            return false;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not a Comment; callers index comments themselves, offset by two.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = null;
        // Comment rows start at position 2, so position p shows comments.get(p - 2).
        if (position > 1) {
            comment = comments.get(position - 2);
        }

        switch (getItemViewType(position)) {
            case 0:
                // Widgets are looked up only when a header is inflated; a recycled header keeps
                // the fields already bound to it.
                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_details_task, parent, false);
                    findTaskDetailViews(convertView);
                }

                // With no task yet the inflated layout is returned unfilled.
                if (task != null) {
                    setNameAndDescAndcomp();
                    setBadges();
                    setLabels();
                    setCheckItems();
                    if (isupdateMembers) {
                        showMembers(mActivity, members_, task.getSubscribers());
                        isupdateMembers = false;
                    }

                    if (isupdateWatchers) {
                        showMembers(mActivity, watchers_, task.getViewingMembers());
                        isupdateWatchers = false;
                    }
                    setDateAndTodoCount();
                    // true lets a slot whose file is missing from the cache start a network fetch.
                    updateAttachments(true);
                }
                break;
            case 1:
                // The comments header takes the first comment for its avatar and name.
                if (comments.size() != 0) {
                    comment = comments.get(position - 1);
                }

                // Inflated on every call regardless of convertView, with the comment body of the
                // layout hidden so only the count line shows.
                convertView = inflater.inflate(R.layout.listview_comment, parent, false);
                RelativeLayout comment_list = (RelativeLayout) convertView.findViewById(R.id.comment_list);
                comment_list.setVisibility(View.GONE);
                TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

                // INVISIBLE hides the count but keeps its space in the layout.
                if (comments.size() == 0) {
                    tv_count.setVisibility(View.INVISIBLE);
                } else {
                    tv_count.setVisibility(View.VISIBLE);
                    int cc = comments.size();
                    // More than three comments while collapsed turns the count into a tap target;
                    // with 7 comments the message is formatted with 4, the number hidden.
                    if (cc > 3 && !isShowAll) {
                        tv_count.setText(MessageFormat.format(mActivity.getResources().getString(R.string.tap_show_all_comments), (cc - 3)));
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.show_all_comments_text));
                        tv_count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAllComments();
                            }
                        });
                    } else {
                        // Otherwise the plain count, plus the first comment's creator avatar and
                        // name when found in the user cache; a cache miss leaves them as inflated.
                        tv_count.setText("" + cc);
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
                        ImageView header = (ImageView) convertView.findViewById(R.id.img_head);
                        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        if (comment != null) {
                            User creator = UserManager.getInstance().fetchUserFromCacheByUid(comment.getCreatorUid());
                            if (creator != null) {
                                BitmapUtils.showAvatar(getActivity(), header, creator.getDisplayName(), creator.getAvatarUrl(), avater);
                                tv_name.setText(creator.getDisplayName());
                            }
                        }
                    }
                }
                break;
            case 2:
                // Each placeholder is a fresh zero-height view, so hidden comments take no space.
                convertView = new View(mActivity);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                break;
            default:
                // The convertView passed here can only be a recycled comment row, because
                // recycling matches view types.
                convertView = getCommentView(convertView, parent, comment);
                break;
        }
        return convertView;
    }

    /**
     * Exposes the description view bound by findTaskDetailViews; null until a header has been
     * inflated.
     */
    @Override
    public TextView getDescTextView() {
        return tv_desc;
    }

    @Override
    public EdittextForMarkdownAndEmoji getDescEditText() {
        return descriptionEditText;
    }

    /**
     * Refills title, project name, description and completion look from the task, ending with
     * setDescEditOrShow(true), the same call used when a description edit is cancelled.
     */
    private void setNameAndDescAndcomp() {
        // When the lock bars the current user, title and description become non-focusable and the
        // description hint is removed.
        if (!task.canEditIfLocked(HbSessionContext.getInstance().getUserMe().getUid())) {
            titleEditText.setFocusable(false);
            tv_desc.setFocusable(false);
            tv_desc.setHint(null);
        }

        titleEditText.setText(task.getTaskName());
        tv_projectname.setText(mActivity.projectName);
        // Archived tasks show when they were archived in place of the description, in the archived
        // colour, with title and description locked against editing.
        if (task != null && task.isArchived()) {
            tv_desc.setText(MessageFormat.format(mActivity.getResources().getString(R.string.task_is_archived_at), DateUtil.passedTime_chinese(task.getLastUpdatedAt())));
            tv_desc.setTextColor(mActivity.getResources().getColor(R.color.archived_tasks_text));
            titleEditText.setFocusable(false);
            tv_desc.setFocusable(false);
            tv_desc.setEnabled(false);
        } else {
            setDescription(task.getDescription(), tv_desc);
        }
        if (task.isCompleted()) {
            titleEditText.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
            // OR adds only the strike-through bit and keeps the other paint flags; the else branch
            // removes it with AND NOT, only when it is set.
            titleEditText.setPaintFlags(titleEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            cb_complete.setImageResource(R.drawable.checkbox_yes);
        } else {
            titleEditText.setTextColor(mActivity.getResources().getColor(R.color.text));
            if ((titleEditText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                titleEditText.setPaintFlags((titleEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            cb_complete.setImageResource(R.drawable.checkbox_no);
        }

        setDescEditOrShow(true);
    }

    private void setDateAndTodoCount() {
        // A due value of 0 means no due date and shows an empty label.
        if (task.getDue() == 0) {
            tv_date.setText("");
        } else {
            // Same short exact format as the date badge.
            String date = DateUtil.passedTime_short_exact(task.getDue());
            tv_date.setText(date);
        }

        try {
            // Reminder state is read per task id from the local reminder database; on SQLException
            // the trace is printed and tv_remind keeps its previous text.
            RemindDataUtil remindDataUtil = new RemindDataUtil(RemindDataUtil.getHelper(mActivity).getRemindDataDao(), task.getTaskId());
            if (remindDataUtil.ifRemind()) {
                tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, remindDataUtil.getRemindTime()));
            } else {
                tv_remind.setText(R.string.not_set_remind);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the title only when it is non-empty, differs from the stored name and the network is
     * up; every other case reverts the field to the stored name. The current description is sent
     * unchanged, so only the name is edited.
     */
    public void commitEditOnTitle() {
        titleEditText.clearFocus();
        hideSoftInput(mActivity, titleEditText);
        String text = titleEditText.getText().toString();
        if (!TextUtils.isEmpty(text) && !text.equals(task.getTaskName()) && NetUtils.isNetworkAvailable()) {
            httpEditTask(task.getTaskId(), task.getProjectId(), text, task.getDescription());
        } else {
            titleEditText.setText(task.getTaskName());
        }
    }

    /**
     * Drops the typed title and shows the stored name again.
     */
    public void cancelEditOnTitle() {
        titleEditText.clearFocus();
        hideSoftInput(mActivity, titleEditText);
        titleEditText.setText(task.getTaskName());
    }

    /**
     * Unlike the title, an empty description is sent, so a description can be cleared. Unchanged
     * text or no network returns to display mode without a request. onCancelEdit is called with no
     * null check, so an edit listener must be set beforehand.
     */
    public void commitEditOnDesc() {
        hideSoftInput(mActivity, descriptionEditText);
        String desc = descriptionEditText.getText().toString();
        if (!desc.equals(task.getDescription()) && NetUtils.isNetworkAvailable()) {
            httpEditTask(task.getTaskId(), task.getProjectId(), task.getTaskName(), desc);
        } else {
            setDescEditOrShow(true);
        }
        mEditListener.onCancelEdit(1);
    }

    /**
     * Same listener precondition as commitEditOnDesc; nothing is sent.
     */
    public void cancelEditOnDesc() {
        mEditListener.onCancelEdit(1);
        hideSoftInput(mActivity, descriptionEditText);
        setDescEditOrShow(true);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mEditListener != null) {
            mEditListener.onCancelEdit(1);
        }
    }

    private void httpEditTask(String tid, String pid, String name, String desc) {
        // Progress is shown before the request and dismissed in both callbacks.
        mActivity.progress.show();
        mActivity.setRefresh();
        TaskManager.getInstance().editTask(tid, pid, name, desc, new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(final Object object) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.progress.dismiss();
                        // The server's returned Task replaces the local one, so the redraw shows
                        // the saved name and description.
                        ListViewTaskDetailAdapter.this.task = (Task) object;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public boolean onFailure(String errorMessage) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.progress.dismiss();
                        // The redraw refills title and description from the unchanged task,
                        // dropping the rejected text.
                        ListViewTaskDetailAdapter.this.notifyDataSetChanged();
                        ProjectUtil.showToast(mActivity, mActivity.getResources().getString(R.string.edit_task_failed), Toast.LENGTH_SHORT);
                    }
                });
                // Passes on the base handler's result after scheduling the UI reset.
                return super.onFailure(errorMessage);
            }
        });

    }

    /**
     * Binds every header widget to a field and wires its listener; the fields always refer to the
     * most recently inflated header.
     */
    private void findTaskDetailViews(View convertView) {
        layout_todos = (LinearLayout) convertView.findViewById(R.id.layout_todos);
        titleEditText = (EditText) convertView.findViewById(R.id.et_title);
        // Without project permission the title is disabled; with it, focus changes go to
        // edittextFocusChange.
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            titleEditText.setEnabled(true);
            titleEditText.setOnFocusChangeListener(edittextFocusChange);
            titleEditText.setFocusableInTouchMode(true);
        } else {
            titleEditText.setEnabled(false);
        }
        descriptionEditText = (EdittextForMarkdownAndEmoji) convertView.findViewById(R.id.et_adddescri_);
        // The editor is always touch-focusable; entry into it goes through clickDescTvListener on
        // tv_desc.
        descriptionEditText.setFocusableInTouchMode(true);
        tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            // Tapping the description enters edit mode only with project permission.
            tv_desc.setOnClickListener(clickDescTvListener);
        }
        tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
        // The project name link is not wired when the activity's type is 1.
        if (mActivity.type != 1) {
            convertView.findViewById(R.id.tv_projectname).setOnClickListener(this);
        }
        cb_complete = (ImageView) convertView.findViewById(R.id.cb_complete);
        // The completion box always gets the listener; permission is checked inside onClick.
        cb_complete.setOnClickListener(this);
        remind = (RelativeLayout) convertView.findViewById(R.id.layout_remind);
        labels = (RelativeLayout) convertView.findViewById(R.id.layout_labels);
        members = (RelativeLayout) convertView.findViewById(R.id.layout_members);
        watchers = (RelativeLayout) convertView.findViewById(R.id.layout_subscribers);
        deadline = (RelativeLayout) convertView.findViewById(R.id.layout_deadline);
        attachments = (RelativeLayout) convertView.findViewById(R.id.layout_attachments);
        remind.setOnClickListener(this);
        labels.setOnClickListener(this);
        members.setOnClickListener(this);
        watchers.setOnClickListener(this);
        deadline.setOnClickListener(this);
        attachments.setOnClickListener(this);
        tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
        lables_ = (FlowLayout) convertView.findViewById(R.id.layout_labels_);
        members_ = (FlowLayout) convertView.findViewById(R.id.layout_members_);
        watchers_ = (FlowLayout) convertView.findViewById(R.id.layout_subscribers_);
        badge_date = (TextView) convertView.findViewById(R.id.btn_date);
        badge_todo = (TextView) convertView.findViewById(R.id.btn_todo);
        badge_attachment = (TextView) convertView.findViewById(R.id.btn_attachment);
        badge_comment = (TextView) convertView.findViewById(R.id.btn_comment);
        badge_date_ = (Button) convertView.findViewById(R.id.btn_date_);
        badge_todo_ = (Button) convertView.findViewById(R.id.btn_todo_);
        layout_badge_lock = (LinearLayout) convertView.findViewById(R.id.layout_lock);
        layout_badge_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
        layout_badge_todo = (LinearLayout) convertView.findViewById(R.id.layout_todo);
        layout_badge_attachment = (LinearLayout) convertView.findViewById(R.id.layout_attachment);
        layout_badge_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
        layout_badge_desc = (LinearLayout) convertView.findViewById(R.id.layout_desc);
        tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        line_subscribers = (ImageView) convertView.findViewById(R.id.line_subscribers);

        layout_attachment = (LinearLayout) convertView.findViewById(R.id.layout_taskoption2);
        tv_attach_count = (TextView) convertView.findViewById(R.id.tv_attach);
        layout_att1 = (RelativeLayout) convertView.findViewById(R.id.layout_att1);
        layout_att2 = (RelativeLayout) convertView.findViewById(R.id.layout_att2);
        layout_att3 = (RelativeLayout) convertView.findViewById(R.id.layout_att3);
        layout_att1.setOnClickListener(this);
        layout_att2.setOnClickListener(this);
        layout_att3.setOnClickListener(this);
        // List order fixes which slot shows which attachment: slot 0 takes the first id after
        // reversal.
        layout_atts = new ArrayList<>();
        layout_atts.add(layout_att1);
        layout_atts.add(layout_att2);
        layout_atts.add(layout_att3);
    }

    /**
     * Shows as many slots as there are attachments, capped at three. Only at four or more does the
     * count label switch to the "more" text and the attachments row become clickable, e.g. 5
     * attachments show three slots and the row opens AttachmentActivity.
     */
    private void updateAttachmentsCount() {
        int count = task.getAttachments().length;

        if (count == 0) {
            tv_attach_count.setText("" + 0);
            attachments.setClickable(false);
            attachments.setVisibility(View.GONE);
            layout_att1.setVisibility(View.GONE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 1) {
            tv_attach_count.setText("" + count);
            attachments.setClickable(false);
            attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 2) {
            tv_attach_count.setText("" + count);
            attachments.setClickable(false);
            attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 3) {
            tv_attach_count.setText("" + count);
            attachments.setVisibility(View.VISIBLE);
            attachments.setClickable(false);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        } else {
            attachments.setVisibility(View.VISIBLE);
            tv_attach_count.setText(R.string.more);
            attachments.setClickable(true);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        }

        // The separator and the whole attachment section are hidden together when there are none.
        if (count == 0) {
            line_subscribers.setVisibility(View.GONE);
            layout_attachment.setVisibility(View.GONE);
        } else {
            line_subscribers.setVisibility(View.VISIBLE);
            layout_attachment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills slots from the file cache and stops at the first id the cache lacks, leaving that slot
     * and later ones as they were; that miss may start one fetch, and getFiles then calls this
     * again with fetching turned off.
     */
    final void updateAttachments(boolean getFileFromNet) {
        updateAttachmentsCount();
        List<String> attrIdList = new ArrayList<>();
        attrIdList.addAll(Arrays.asList(task.getAttachments()));
        // Reversed so the last id in the task's array fills the first slot; for ids [a, b, c, d]
        // the slots show d, c and b.
        Collections.reverse(attrIdList);
        int size = attrIdList.size();
        // Only three slots exist, so n is min(3, size).
        for (int i = 0, n = Math.min(3, size); i < n; i++) {
            final RelativeLayout att = layout_atts.get(i);
            String fid = attrIdList.get(i);
            File file = FileManager.getInstance().fetchFileFromCacheByFileId(fid);
            if (file != null) {
                ImageView img_icon = (ImageView) att.findViewById(R.id.img_icon);
                TextView tv_name = (TextView) att.findViewById(R.id.tv_name);
                TextView tv_size = (TextView) att.findViewById(R.id.tv_size);
                TextView tv_date = (TextView) att.findViewById(R.id.tv_date);

                // onClick reads this File tag when the slot is tapped.
                att.setTag(file);
                tv_name.setText(file.getName());
                tv_size.setText(FileUtils.getFileSize(file.getSize()));
                tv_date.setText(DateUtil.passedTime_chinese(file.getLastUpdatedAt()));

                String str_icon = FileUtils.getIcon(file.getType(), file.getExtension());
                // When getIcon returns "-1", the cover comes from the file's path and the tap URL
                // is the original image URL; otherwise the cover is the icon and the tap URL is
                // the preview URL if the extension has one, or empty, which makes a tap do
                // nothing.
                String url_cover = FileUtils.getCover("-1".equals(str_icon) ? file.getPath() : str_icon);

                String url_image = "-1".equals(str_icon) ? FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId()) :
                        FileUtils.hasPreview(file.getExtension()) ? String.format(Constants.url_preview, file.getFileId()) : "";
                img_icon.setTag(R.id.tag_img_url, url_image);
                showIcon(img_icon, url_cover);

                // Consumes the long press and opens the attachment dialog only with edit
                // permission; without it false lets the press go on as normal.
                att.setOnLongClickListener(v -> {
                    boolean needHandle = false;
                    if (hasEditPermission) {
                        showAttachmentHandleDialog(file);
                        needHandle = true;
                    }
                    return needHandle;
                });
            } else {
                // The clone is recorded before the request starts, so a redraw during the request
                // with the same ids does not send a second one.
                if (getFileFromNet && !Arrays.equals(task.getAttachments(), attachmentsFetchedFor)) {
                    attachmentsFetchedFor = task.getAttachments().clone();
                    getFiles(task.getTaskId(), task.getProjectId());
                }
                // A cache miss ends the loop, so later slots are not filled on this pass.
                break;
            }
        }
    }

    /**
     * The returned objects are not read; the slots are refilled by reading FileManager's cache
     * again.
     */
    private void getFiles(String taskId, String projectId) {
        FileManager.getInstance().getAttachmentsByTaskId(taskId, projectId, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(Object[] objects) {
                mActivity.runOnUiThread(() -> {
                    mActivity.progress.dismiss();
                    // Nothing is updated once the activity is finishing.
                    if (!mActivity.isFinishing()) {
                        // A file still missing after the fetch cannot start another fetch for the
                        // same attachment ids, so the request cannot repeat endlessly.
                        updateAttachments(false);
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every checkbox from checkItems on each header render, so state and listeners always
     * match the current list.
     */
    private void setCheckItems() {
        layout_todos.removeAllViews();
        for (CheckItem checkItem : checkItems) {
            CheckBox box = new CheckBox(mActivity);
            box.setTag(checkItem);
            box.setText(checkItem.getCheckItemName());
            // Checked state is set before the change listener is attached, so filling the box does
            // not fire an update.
            box.setChecked(checkItem.isChecked());
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.check_box_small);
            box.setButtonDrawable(drawable);
            box.setGravity(Gravity.TOP);
            // Adds 20 px to the left padding and removes 5 px from the top.
            box.setPadding(box.getPaddingLeft() + 20, box.getPaddingTop() - 5, box.getPaddingRight(),
                    box.getPaddingBottom());
            // Archived tasks show their to-dos read-only.
            if (task != null && task.isArchived()) {
                box.setEnabled(false);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 0);
            layout_todos.addView(box, layoutParams);

            // Without permission the box is disabled, so neither listener below reacts to touches.
            if (!Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                box.setClickable(false);
                box.setEnabled(false);
                box.setLongClickable(false);
            }

            // The cache is updated first; only if that succeeds does the screen reload to-dos from
            // cache, redraw, and then send the change to the server.
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CheckItem item = (CheckItem) buttonView.getTag();
                boolean flag = CheckItemManager.getInstance().updateCheckItemChecked(item.getCheckItemId(), isChecked);
                if (flag) {
                    mActivity.updateCheckItemsFromCache();
                    notifyDataSetChanged();
                    httpCompleteCheckItem(isChecked, item.getCheckItemId(), task.getTaskId(), task.getProjectId());
                }
            });

            // Returns true, so the long press is consumed and no click follows on release.
            box.setOnLongClickListener(v -> {
                // The item is read from the tag, as in the change listener, rather than from the
                // loop variable.
                CheckItem item = (CheckItem) v.getTag();
                if (item != null) {
                    showDialog_edit(item);
                }
                return true;
            });
        }
    }

    /**
     * Each badge appears only when it has content: lock, due date, to-do progress, attachment
     * count, comment count and a non-empty description.
     */
    private void setBadges() {

        if (task.isLocked()) {
            layout_badge_lock.setVisibility(View.VISIBLE);
        } else {
            layout_badge_lock.setVisibility(View.GONE);
        }

        if (task.getDue() != 0) {
            layout_badge_date.setVisibility(View.VISIBLE);
            String date = DateUtil.passedTime_short_exact(task.getDue());
            // An open task due at or before DateUtil.getLastDayEnd() gets the overdue style, one
            // due by the end of today the near style, and completed tasks or later dates the
            // default; the overdue test runs first, so an older due date never gets the near
            // style.
            if (task.getDue() <= DateUtil.getLastDayEnd() && !task.isCompleted()) {
                layout_badge_date.setBackgroundResource(R.drawable.badge_overdue);
                badge_date.setTextColor(Constants.color_text_overdue);
                badge_date_.setBackgroundResource(R.drawable.badge_date_overdue);
            } else if (task.getDue() <= DateUtil.getTodayEnd() && !task.isCompleted()) {
                layout_badge_date.setBackgroundResource(R.drawable.badge_near);
                badge_date.setTextColor(Constants.color_text_near);
                badge_date_.setBackgroundResource(R.drawable.badge_date_near);
            } else {
                layout_badge_date.setBackgroundResource(0);
                badge_date.setTextColor(Constants.color_text_default);
                badge_date_.setBackgroundResource(R.drawable.badge_date);
            }
            badge_date.setText(date);
        } else {
            layout_badge_date.setVisibility(View.GONE);
        }
        if (checkItems.size() != 0) {
            layout_badge_todo.setVisibility(View.VISIBLE);
            // Shows checked over total, e.g. 2 of 5 checked gives "2/5"; when all are checked the
            // done style is used.
            badge_todo.setText(getCheckItemCheckedCount() + "/" + checkItems.size());
            if (getCheckItemCheckedCount() == checkItems.size()) {
                layout_badge_todo.setBackgroundResource(R.drawable.badge_done);
                badge_todo.setTextColor(Constants.color_text_todo_done);
                badge_todo_.setBackgroundResource(R.drawable.badge_todo_complete);
            } else {
                layout_badge_todo.setBackgroundResource(0);
                badge_todo.setTextColor(Constants.color_text_default);
                badge_todo_.setBackgroundResource(R.drawable.badge_todo_uncomplete);
            }
        } else {
            layout_badge_todo.setVisibility(View.GONE);
        }
        // This badge counts getNumAttachments, while the slots use the length of getAttachments().
        if (task.getNumAttachments() != 0) {
            layout_badge_attachment.setVisibility(View.VISIBLE);
            badge_attachment.setText(String.valueOf(task.getNumAttachments()));
        } else {
            layout_badge_attachment.setVisibility(View.GONE);
        }
        if (comments.size() != 0) {
            layout_badge_comment.setVisibility(View.VISIBLE);
            badge_comment.setText(String.valueOf(comments.size()));
        } else {
            layout_badge_comment.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(task.getDescription())) {
            layout_badge_desc.setVisibility(View.GONE);
        } else {
            layout_badge_desc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears chips from the previous render before LabelsManager fills the layout again for the
     * task wrapped as an Etask.
     */
    private void setLabels() {
        lables_.removeAllViews();
        LabelsManager.showDetailLabels(mActivity, lables_, new Etask(task));
    }

    /**
     * Counts checked items by a full scan; setBadges calls it twice per update.
     */
    private int getCheckItemCheckedCount() {
        int i = 0;
        for (CheckItem c : checkItems) {
            if (c.isChecked()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Every header click is ignored when offline, without a task or for an archived task, and a
     * lock that bars the current user shows a toast instead; most branches then also require
     * project permission.
     */
    @Override
    public void onClick(View v) {
        if (NetUtils.isNetworkAvailable() && task != null && !task.isArchived()) {
            if (!task.canEditIfLocked(HbSessionContext.getInstance().getUserMe().getUid())) {
                ProjectUtil.showToast(mActivity, mActivity.getString(R.string.task_islocked_cant_edit), Toast.LENGTH_SHORT);
                return;
            }

            Intent intent;
            switch (v.getId()) {
                case R.id.cb_complete:
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                        // Optimistic toggle: checkbox image, title style, task cache and task
                        // change before the request, and httpCompleteTask flips them back if the
                        // server refuses; ifRefresh marks the dashboard for reload.
                        if (!task.isCompleted()) {
                            AnalyticsAgent.onLogEvent(EventNames.task_com);
                            cb_complete.setImageResource(R.drawable.checkbox_yes);
                            titleEditText.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
                            titleEditText.setPaintFlags(titleEditText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            TaskManager.getInstance().updateCompleteInCache(task.getTaskId(), true);
                            DashBoardFragment.ifRefresh = true;
                            task.setCompleted(true);
                            notifyDataSetChanged();
                            httpCompleteTask(true, task.getTaskId(), task.getProjectId());
                        } else {
                            AnalyticsAgent.onLogEvent(EventNames.task_uncom);
                            titleEditText.setTextColor(mActivity.getResources().getColor(R.color.text));
                            if ((titleEditText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                                titleEditText.setPaintFlags((titleEditText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                            cb_complete.setImageResource(R.drawable.checkbox_no);
                            TaskManager.getInstance().updateCompleteInCache(task.getTaskId(), false);
                            DashBoardFragment.ifRefresh = true;
                            task.setCompleted(false);
                            notifyDataSetChanged();
                            httpCompleteTask(false, task.getTaskId(), task.getProjectId());
                        }
                    }
                    break;
                case R.id.layout_deadline:
                    // The picker opens at the current due time, or at now when none is set.
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId) && task != null) {
                        new DateTimeSelector(mActivity, tv_date)
                                .selectDateTime(task.getDue() == 0 ? System.currentTimeMillis()
                                                : task.getDue(),
                                        new DateTimeSelector.SelectedTimeListener() {
                                            @Override
                                            public void onDetermine(int type, long time) {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTimeInMillis(time);
                                                // Case 1 has no break, so after pinning the time it
                                                // falls through to default and is saved, keeping the
                                                // picked seconds and milliseconds. Type 2 saves
                                                // nothing; any other type saves the picked time
                                                // unchanged.
                                                switch (type) {
                                                    case 1:
                                                        // date only: due at the end of that day
                                                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                                                        calendar.set(Calendar.MINUTE, 59);
                                                    default:
                                                        httpSetDueDate(calendar.getTimeInMillis(),
                                                                task.getTaskId(), task.getProjectId());
                                                        AnalyticsAgent.onLogEvent(EventNames.task_set_expire);
                                                        break;
                                                    case 2:
                                                        break;
                                                }
                                            }
                                        }, new DateTimeSelector.SelectedTimeCancelListener() {
                                            @Override
                                            public void onCancel() {
                                                // Cancelling the picker clears the due date by
                                                // sending 0, the value shown as no due date.
                                                httpSetDueDate(0, task.getTaskId(),
                                                        task.getProjectId());
                                            }
                                        });

                    }
                    break;
                case R.id.layout_labels:
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                        AnalyticsAgent.onLogEvent(EventNames.task_set_label);
                        intent = new Intent(mActivity, LabelsActivity.class);
                        intent.putExtra("projectId", mActivity.projectId);
                        intent.putExtra("type", 0);
                        intent.putExtra("taskId", task.getTaskId());
                        mActivity.startActivityAnim(intent);
                    }
                    break;
                case R.id.layout_members:
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                        AnalyticsAgent.onLogEvent(EventNames.task_assign_member);
                        intent = new Intent(mActivity, MembersActivity.class);
                        intent.putExtra("type", MembersActivity.TYPE_TASK_MEMBER);
                        intent.putExtra("projectId", mActivity.projectId);
                        intent.putExtra("taskId", task.getTaskId());
                        // Request code 2 keeps this result apart from watchers (3) and attachments
                        // (5).
                        mActivity.startActivityForResult(intent, 2);
                    }
                    break;
                case R.id.layout_remind:
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                        AnalyticsAgent.onLogEvent(EventNames.remind_event);
                        if (task != null) {
                            // now is fixed when the picker opens and is the earliest time a
                            // reminder may have.
                            final long now = System.currentTimeMillis();
                            new DateTimeSelector(mActivity, null)
                                    .selectDateTime(now, new DateTimeSelector.SelectedTimeListener() {
                                        @Override
                                        public void onDetermine(int type, long time) {
                                            switch (type) {
                                                // A date-only pick is refused with a toast, so only
                                                // a full date and time (type 3) sets a reminder.
                                                case 1:
                                                    ProjectUtil.showToast(mActivity, R.string.set_exact_remind_time, Toast.LENGTH_SHORT);
                                                    break;
                                                case 3:
                                                    // Times before the picker opened are rejected;
                                                    // picking 09:00 after opening at 09:30 shows the
                                                    // past-reminder toast and schedules nothing.
                                                    if (time < now) {
                                                        ProjectUtil.showToast(mActivity, R.string.remind_past, Toast.LENGTH_SHORT);
                                                        break;
                                                    }
                                                    tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(
                                                            mActivity, time));
                                                    // The bundle identifies the task by type 2, id,
                                                    // project and name for ProjectUtil.remind.
                                                    Bundle data = new Bundle();
                                                    data.putInt("type", 2);
                                                    data.putString("xid", task.getTaskId());
                                                    data.putString("projectId",
                                                            task.getProjectId());
                                                    data.putString("name", task.getTaskName());
                                                    Calendar calendar_remind = Calendar.getInstance();
                                                    calendar_remind.setTime(new Date(time));
                                                    ProjectUtil.remind(mActivity, calendar_remind, data);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }, new DateTimeSelector.SelectedTimeCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            // Cancelling clears the reminder stored for this task
                                            // id and resets the label.
                                            tv_remind.setText(R.string.not_set_remind);
                                            ProjectUtil.showToast(mActivity, R.string.remind_cancelled, Toast.LENGTH_SHORT);
                                            ProjectUtil.unRemind(mActivity, task.getTaskId());
                                        }
                                    });
                        }

                    }
                    break;
                case R.id.layout_subscribers:
                    if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
                        AnalyticsAgent.onLogEvent(EventNames.task_add_watcher);
                        intent = new Intent(mActivity, MembersActivity.class);
                        intent.putExtra("type", MembersActivity.TYPE_TASK_WATCHER);
                        intent.putExtra("projectId", mActivity.projectId);
                        intent.putExtra("taskId", task.getTaskId());
                        mActivity.startActivityForResult(intent, 3);
                    }
                    break;
                case R.id.layout_attachments:
                    AnalyticsAgent.onLogEvent(EventNames.task_attachment);
                    intent = new Intent(mActivity, AttachmentActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("taskId", task.getTaskId());
                    // Not gated by permission; the curd extra carries the current project
                    // permission instead.
                    intent.putExtra("curd", Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId));
                    mActivity.startActivityAnimforResult(intent, 5);
                    break;
                case R.id.tv_download:
                    FileUtils.downloadFile(thefile, mActivity);
                    break;
                // All three slots behave alike: an empty URL tag does nothing, previewable
                // extensions open PreviewActivity with that URL, and others open the task's
                // gallery at this file.
                case R.id.layout_att1:
                    File file = (File) v.getTag();
                    if (file != null) {
                        String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                        if (!"".equals(url)) {
                            if (FileUtils.hasPreview(file.getExtension())) {
                                PreviewActivity.gotoPreview(mActivity, url);
                            } else {
                                FileGalleryActivity.openGallery(mActivity, task.getTaskId(), file.getFileId(), 1);
                            }
                        }
                    }
                    break;
                case R.id.layout_att2:
                    File file1 = (File) v.getTag();
                    if (file1 != null) {
                        String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                        if (!"".equals(url)) {
                            if (FileUtils.hasPreview(file1.getExtension())) {
                                PreviewActivity.gotoPreview(mActivity, url);
                            } else {
                                FileGalleryActivity.openGallery(mActivity, task.getTaskId(), file1.getFileId(), 1);
                            }
                        }
                    }
                    break;
                case R.id.layout_att3:
                    File file2 = (File) v.getTag();
                    if (file2 != null) {
                        String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                        if (!"".equals(url)) {
                            if (FileUtils.hasPreview(file2.getExtension())) {
                                PreviewActivity.gotoPreview(mActivity, url);
                            } else {
                                FileGalleryActivity.openGallery(mActivity, task.getTaskId(), file2.getFileId(), 1);
                            }
                        }
                    }
                    break;

                case R.id.tv_detail:
                    Intent intent_detail = new Intent(mActivity, FileDetailsActivity.class);
                    intent_detail.putExtra("type", FileDetailsActivity.TYPE_FROM_ATTACHMENT);
                    intent_detail.putExtra("fileId", thefile.getFileId());
                    intent_detail.putExtra("projectId", thefile.getProjectId());
                    intent_detail.putExtra("attfrom", "task");
                    mActivity.startActivityAnim(intent_detail);
                    break;
                case R.id.tv_delete:
                    if (thefile != null) {
                        // On success the activity's refreshDeleteAttr runs on the UI thread;
                        // failures use the default handling.
                        httpDeleteAttc(thefile.getProjectId(), thefile.getFileId(), new WebApiResponse() {

                            @Override
                            public void onSuccess() {
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mActivity.refreshDeleteAttr();
                                    }
                                });

                            }
                        });
                    }
                    break;
                case R.id.tv_projectname:
                    // Opens the task board, type 3, for the project named in the header.
                    intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("projectName", mActivity.projectName);
                    intent.putExtra("projectId", mActivity.projectId);
                    mActivity.startActivityAnim(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The positive button is labelled cancel and does nothing; the negative one is labelled finish
     * and saves; both close the dialog. An empty name shows a toast and opens a fresh dialog,
     * which starts again from the item's stored name.
     */
    private void showDialog_edit(final CheckItem checkItem) {
        View dialog = View.inflate(mActivity, R.layout.dialog_edittodo, null);
        final EditText title = (EditText) dialog.findViewById(R.id.et_title);
        title.setText(checkItem.getCheckItemName());
        ImageButton delete = (ImageButton) dialog.findViewById(R.id.btn_delete);

        final AlertDialog d = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(R.string.edittodo)
                .setView(dialog)
                .setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (TextUtils.isEmpty(title.getText().toString())) {
                            ProjectUtil.showToast(mActivity, R.string.empty_todo, Toast.LENGTH_SHORT);
                            showDialog_edit(checkItem);
                        } else {
                            httpEditCheckItem(checkItem.getCheckItemId(), task.getTaskId(), task.getProjectId(), title.getText().toString());
                        }
                    }
                }).create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Raises the keyboard once the dialog is visible and puts the cursor after the
                // name.
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
                title.setSelection(title.length());
            }
        });
        d.show();
        // Widens the dialog window to full width once it is shown.
        d.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete sends the request and closes the dialog at once, without waiting for the
                // result.
                if (task != null) {
                    httpDeleteCheckItem(checkItem.getCheckItemId(), task.getTaskId(), task.getProjectId());
                }
                d.cancel();
            }
        });
    }

    /**
     * On success the activity reloads from cache; with no failure override, a failed delete leaves
     * the list as it was.
     */
    private void httpDeleteCheckItem(String checkitemId, String taskId, String projectId) {
        CheckItemManager.getInstance().deleteCheckItem(checkitemId, taskId, projectId, new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.fetchDataFromCache(true);
                    }
                });
            }
        });
    }

    /**
     * Due 0 clears the date. On success the task is read back from TaskManager's cache rather than
     * from a response object and the dashboard is flagged; on failure only the progress dialog
     * closes and the header stays as it was.
     */
    private void httpSetDueDate(long due, final String taskId, final String projectId) {
        mActivity.setRefresh();
        mActivity.progress.show();
        TaskManager.getInstance().editDueDate(due, taskId, projectId, new WebApiResponse() {

            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.progress.dismiss();
                        DashBoardFragment.ifRefresh = true;
                        setData(TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId));
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public boolean onFailure(String errorMessage) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.progress.dismiss();
                    }
                });
                return super.onFailure(errorMessage);
            }
        });
    }

    /**
     * Runs after onClick has applied the new state, so success needs no work. On failure cache and
     * task flip back to !completed and the header redraws, e.g. a task just marked done returns to
     * open.
     */
    private void httpCompleteTask(boolean completed, String taskId, String projectId) {
        mActivity.setRefresh();
        TaskManager.getInstance().markTaskAsCompleted(completed, taskId, projectId, new WebApiResponse() {

            @Override
            public void onSuccess() {
            }

            @Override
            public boolean onFailure(String errorMessage) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a failure the previous state is restored and the list redraws.
                        TaskManager.getInstance().updateCompleteInCache(taskId, !completed);
                        task.setCompleted(!completed);
                        DashBoardFragment.ifRefresh = true;
                        notifyDataSetChanged();
                    }
                });
                return super.onFailure(errorMessage);
            }
        });
    }

    /**
     * Runs after the cache change and redraw; only success marks the activity for refresh.
     */
    private void httpCompleteCheckItem(boolean checked, String checkitemId, String taskId,
                                       String projectId) {
        CheckItemManager.getInstance().markCheckItemAsChecked(checked, checkitemId, taskId,
                projectId, new WebApiResponse() {

                    @Override
                    public void onSuccess() {
                        mActivity.setRefresh();

                    }
                });
    }

    /**
     * Refresh is marked before the request. After the edit succeeds the full task detail is
     * fetched again, and only then does the activity reload from cache, redraw and show the
     * success toast; the detail callback's arguments are not read.
     */
    private void httpEditCheckItem(final String checkItemId, final String taskId, final String projectId, final String checkItemName) {
        mActivity.setRefresh();
        CheckItemManager.getInstance().editCheckItem(checkItemId, taskId, projectId, checkItemName, new WebApiWithObjectResponse() {

            @Override
            public void onSuccess(Object object) {
                TaskManager.getInstance().getTaskDetailByTaskId(taskId, projectId, new WebApiGetInfoResponse() {

                    @Override
                    public void onSuccess(Object task1, Object[] checkItemArray,
                                          Object[] objects2) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.fetchDataFromCache(true);
                                notifyDataSetChanged();
                                ProjectUtil.showToast(mActivity, mActivity.getResources().getString(R.string.edit_checkitem_success), Toast.LENGTH_SHORT);
                            }
                        });
                    }

                });
            }

            // Returns the base handler's result with no UI change.
            public boolean onFailure(String errorMessage) {
                return super.onFailure(errorMessage);
            }
        });
    }

}
