/*
 * Feeds an event's detail screen list: row 0 is a header with the event's title, project, repeat,
 * location, description, times, reminder, attendees and up to three attachment slots, row 1 shows
 * the comment count, and each later row is one comment from the list given at construction. The
 * header's views are bound once by findViews and then refilled from the current event on each
 * header bind; setData swaps the event and notifyDataSetChanged redraws it. Edits to title,
 * description, start or end all go through httpEditEvent, which sends the change, reloads the
 * event from the EventManager cache and refreshes the list. Attachment slots read files from the
 * FileManager cache and fall back to one network fetch, after which they redraw. Header clicks are
 * routed to the adapter's own onClick, which drops them while the network is unavailable.
 */
package com.elnonia.ui.applicationdetails;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.elnonia.core.utils.DateTimeSelector;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.data.cache.RemindDataUtil;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.main.DashBoardFragment;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Extends DetailAdapterBase, whose comments list, inflater, isShowAll flag, mEditListener and
 * helpers for comment rows, members, description and attachments are used here; the adapter itself
 * listens for clicks on the header views.
 */
public class ListViewEventDetailAdapter extends DetailAdapterBase implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * Owning screen; it supplies projectId, projectName, the progress dialog and the
     * activity-start helpers used throughout.
     */
    private EventDetailsActivity mActivity;
    /**
     * File that the delete, download and detail actions in onClick operate on; delete does nothing
     * while it is null.
     */
    private File thefile;
    /**
     * Copy of the attachment id array a network fetch was last started for, so repeated header
     * binds with the same cache misses start at most one request per distinct array.
     */
    private String[] attachmentsFetchedFor;

    /**
     * When true, the next header bind redraws the attendee avatars and then clears the flag, so
     * members are not rebuilt on every scroll or refresh; setting it to true again makes the next
     * bind redraw them.
     */
    public boolean isupdateWatchers = true;
    private Event event;
    private EditText title;

    /**
     * Last times picked in the start and end selectors; each is sent with the event's stored value
     * for the other bound.
     */
    private long mStartTime, mEndTime;

    private TextView tv_start, tv_end, tv_repeat, tv_remind, tv_projectname;

    private FlowLayout members_;

    private TextView tv_desc;
    private com.elnonia.core.view.EdittextForMarkdownAndEmoji descriptionEditText;// edittext

    private RelativeLayout layout_remind, layout_start, layout_end, layout_attendees;

    private TextView tv_attach_count;

    private RelativeLayout layout_att1, layout_att2, layout_att3;
    /**
     * The three attachment slots in display order, indexed by updateAttachments.
     */
    private ArrayList<RelativeLayout> layout_atts;
    private TextView tv_location;
    private View layout_menu;
    private PopupWindow menu_more;
    /**
     * Computed once in the constructor from the project's ACCESS_APPLICATIONS permission; it gates
     * attachment long-press, start and end edits, and attendee editing.
     */
    private boolean hasEditPermission;
    private LinearLayout layout_attachments;

    /**
     * Keeps a reference to data rather than copying it, so changes made to that list show after
     * notifyDataSetChanged. No event is set here; setData must run before the header can show
     * anything.
     */
    public ListViewEventDetailAdapter(EventDetailsActivity context, ArrayList<Comment> data) {
        mActivity = context;
        this.comments = data;
        inflater = LayoutInflater.from(mActivity);
        hasEditPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS,
                mActivity.projectId);
        currentPid = mActivity.projectId;
    }

    /**
     * Replaces the event shown by the header; a redraw through notifyDataSetChanged is needed for
     * it to appear.
     */
    public void setData(Event event) {
        this.event = event;
    }

    @Override
    public int getViewTypeCount() {
        // Header, count row, collapsed comment and visible comment.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // 区别position
        switch (position) {
            case 0:
                return 0;// header
            case 1:
                return 1;// 显示评论个数
            default:// 评论
                // With comments collapsed, all but the last three comments become zero-height
                // rows. Example: 5 comments give a count of 7, so positions 2 and 3 (below 4) are
                // type 2 and positions 4 to 6 are shown as type 3.
                if ((!isShowAll && position > 1 && (position < getCount() - 3))) {
                    return 2;
                } else {
                    return 3;
                }
        }
    }

    @Override
    public int getCount() {
        // Header and count row come first, so the comment at index i sits at position i + 2.
        return 2 + comments.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // 去掉头部和评论个数行的点击反馈
        if (position != 0 && position != 1)
            return true;
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object beyond their position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        Comment comment = null;
        // Positions 0 and 1 carry no comment, so comment stays null for them.
        if (position > 1)
            comment = comments.get(position - 2);

        switch (getItemViewType(position)) {

            case 0:// 相当于header
                // Views are looked up and listeners attached only when the header is first
                // inflated; a recycled header keeps the fields bound earlier.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_details_event, parent, false);
                    findViews(convertView);
                }
                // Until setData has supplied an event, the header is returned unfilled.
                if (null != event) {
                    setTitle();

                    if (isupdateWatchers) {
                        showMembers(mActivity, members_, event.getViewingMembers());
                        isupdateWatchers = false;
                    }
                    // Each header bind puts the description back into read mode, so any redraw
                    // ends an in-progress description edit.
                    setDescEditOrShow(true);
                    updateTime();
                    // Passing true may start a network fetch for uncached attachments; the guard
                    // inside keeps repeated binds from refetching.
                    updateAttachments(true);
                }
                break;
            case 1:// 显示评论个数行
                // Inflated anew on every call rather than reusing convertView; the layout's own
                // comment list is hidden because the comments are separate rows here.
                convertView = inflater.inflate(R.layout.listview_comment, parent, false);
                convertView.findViewById(R.id.comment_list).setVisibility(View.GONE);
                TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                if (comments.size() == 0) {
                    tv_count.setVisibility(View.INVISIBLE);
                } else {
                    tv_count.setVisibility(View.VISIBLE);
                    int cc = comments.size();
                    // Collapsed with more than three comments, the text reports how many are
                    // hidden, e.g. 7 comments give 4, and tapping it expands them.
                    if (cc > 3 && !isShowAll) {
                        tv_count.setText(MessageFormat.format(mActivity.getResources().getString(R.string.tap_show_all_comments), (cc - 3)));
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.show_all_comments_text));
                        tv_count.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAllComments();
                            }
                        });
                    } else {
                        // Otherwise the plain total is shown and no click listener is added here.
                        tv_count.setText("" + cc);
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
                    }
                }
                break;
            case 2:// 空白行，不展示
                // Placeholder for a hidden comment, so the positions of the shown comments stay
                // unchanged.
                convertView = new View(mActivity);
                // 设置行高为0
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                convertView.setLayoutParams(params);
                break;
            default:// 评论行
                // Type 3 lands here with the comment for position minus two.
                convertView = getCommentView(convertView, parent, comment);
                break;
        }
        return convertView;
    }

    /**
     * Tapping the read-only description copies the stored text into the editor, switches to edit
     * mode and notifies the edit listener with the same code 1 that the cancel paths use.
     */
    private OnClickListener clickDescTvListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            descriptionEditText.setText(event.getDescription());
            setDescEditOrShow(false);
            descriptionEditText.requestFocus();
            if (mEditListener != null)
                mEditListener.onEdit(1);
        }
    };

    @Override
    public TextView getDescTextView() {
        return tv_desc;
    }

    @Override
    public EdittextForMarkdownAndEmoji getDescEditText() {
        return descriptionEditText;
    }

    @Override
    protected DetailBaseActivity getActivity() {
        return mActivity;
    }

    private void updateTime() {
        // Shows the stored start and end, then looks up the event's reminder in the local reminder
        // table; a database error leaves the reminder label as it was.
        tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, event.getStart()));
        tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, event.getEnd()));

        try {
            RemindDataUtil remindDataUtil = new RemindDataUtil(RemindDataUtil.getHelper(mActivity).getRemindDataDao(),
                    event.getEventId());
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
     * Slots are shown for up to three attachments, and the container is clickable only above
     * three, where the label reads the "more" string and a tap opens the full attachment list.
     * Zero hides the whole section.
     */
    private void updateAttachmentsCount() {
        int attach_count = event.getAttachments().length;
        if (attach_count == 0) {
            tv_attach_count.setText("0");
            layout_attachments.setClickable(false);
            layout_attachments.setVisibility(View.GONE);
            layout_att1.setVisibility(View.GONE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (attach_count == 1) {
            tv_attach_count.setText(attach_count + "");
            layout_attachments.setClickable(false);
            layout_attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (attach_count == 2) {
            tv_attach_count.setText(attach_count + "");
            layout_attachments.setClickable(false);
            layout_attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.GONE);
        } else if (attach_count == 3) {
            tv_attach_count.setText(attach_count + "");
            layout_attachments.setClickable(false);
            layout_attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        } else {
            tv_attach_count.setText(R.string.more);
            layout_attachments.setClickable(true);
            layout_attachments.setVisibility(View.VISIBLE);
            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttachments(boolean getFileFromNet) {
        updateAttachmentsCount();

        // Copied then reversed, so the last id in the event's array fills the first slot, e.g. ids
        // [a, b, c, d] fill the slots with d, c, b.
        List<String> attrIdList = new ArrayList<>();
        attrIdList.addAll(Arrays.asList(event.getAttachments()));
        Collections.reverse(attrIdList);

        int lenth = attrIdList.size();
        final FileManager fileManager = FileManager.getInstance();
        // At most three slots are filled; a fourth or later attachment is reached only through the
        // full list.
        for (int i = 0; i < Math.min(3, lenth); i++) {
            final RelativeLayout att = layout_atts.get(i);
            String fid = attrIdList.get(i);
            final File file = fileManager.fetchFileFromCacheByFileId(fid);

            if (file != null) {

                final ImageView img_icon = (ImageView) att.findViewById(R.id.img_icon);
                final TextView tv_name = (TextView) att.findViewById(R.id.tv_name);
                final TextView tv_size = (TextView) att.findViewById(R.id.tv_size);
                final TextView tv_date = (TextView) att.findViewById(R.id.tv_date);

                // The tag is read back by onClick to open the file.
                att.setTag(file);

                tv_name.setText(file.getName());
                tv_size.setText(FileUtils.getFileSize(file.getSize()));
                tv_date.setText(DateUtil.passedTime_chinese(file.getLastUpdatedAt()));

                // An icon of "-1" marks a file whose own path serves as the cover and whose
                // original image is the open target; other types open their preview URL when one
                // exists, and an empty URL makes a tap on the slot do nothing.
                String str_icon = FileUtils.getIcon(file.getType(), file.getExtension());
                String url_cover = FileUtils.getCover("-1".equals(str_icon) ? file.getPath() : str_icon);
                String url_image;
                if ("-1".equals(str_icon)) {
                    url_image = FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId());
                } else if (FileUtils.hasPreview(file.getExtension())) {
                    url_image = String.format(Constants.url_preview, file.getFileId());
                } else {
                    url_image = "";
                }
                img_icon.setTag(R.id.tag_img_url, url_image);
                showIcon(img_icon, url_cover);

                // Long press offers the attachment actions only with edit permission; returning
                // false otherwise lets the press fall through.
                att.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (hasEditPermission) {
                            showAttachmentHandleDialog(file);
                            return true;
                        }
                        return false;
                    }
                });

            } else {
                // On a cache miss a fetch starts only when allowed and only once per distinct
                // attachment array; the clone keeps the record from changing along with the
                // event's array.
                if (getFileFromNet && !Arrays.equals(event.getAttachments(), attachmentsFetchedFor)) {
                    attachmentsFetchedFor = event.getAttachments().clone();
                    getFiles(event.getEventId(), event.getProjectId());
                }
                // Stops at the first uncached file, leaving later slots as they were until the
                // fetch finishes.
                break;
            }

        }
    }

    private void getFiles(String id, String projectId) {
        // Only success is handled: the callback redraws on the UI thread with fetching turned off,
        // so a file still missing from the cache cannot start another request.
        FileManager.getInstance().getAttachmentsByEventId(id, projectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.progress.dismiss();
                        // Skips the redraw when the screen is closing.
                        if (!mActivity.isFinishing()) {
                            updateAttachments(false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void setTitle() {
        title.setText(event.getName());
        tv_projectname.setText(mActivity.projectName);

        String repeat = "";
        // Repeat codes 0 to 4 map to the none, daily, weekly, monthly and yearly labels; any other
        // code leaves the label empty.
        switch (event.getRepeated()) {
            case 0:
                repeat = mActivity.getResources().getString(R.string.repeat_no);
                break;
            case 1:
                repeat = mActivity.getResources().getString(R.string.repeat_day);
                break;
            case 2:
                repeat = mActivity.getResources().getString(R.string.repeat_weekly);
                break;
            case 3:
                repeat = mActivity.getResources().getString(R.string.repeat_month);
                break;
            case 4:
                repeat = mActivity.getResources().getString(R.string.repeat_year);
                break;
            default:
                break;
        }
        tv_repeat.setText(repeat);

        // 描述
        setDescription(event.getDescription(), tv_desc);

        // The location row is hidden when the location is null or empty.
        if (!TextUtils.isEmpty(event.getLocation())) {
            tv_location.setVisibility(View.VISIBLE);
            tv_location.setText(event.getLocation());
        } else {
            tv_location.setVisibility(View.GONE);
        }

    }

    /**
     * Binds each header view to its field and wires clicks to this adapter; it must run before any
     * method that touches these fields, which is why getView calls it on first inflate. The title
     * and description editors are enabled only with the project's ACCESS_APPLICATIONS permission,
     * checked afresh here.
     */
    private void findViews(View convertView) {

        title = (EditText) convertView.findViewById(R.id.et_title);
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            title.setEnabled(true);
            title.setFocusableInTouchMode(true);
            // Focus changes on the title go to the inherited edittextFocusChange listener.
            title.setOnFocusChangeListener(edittextFocusChange);
        } else {
            title.setEnabled(false);
        }

        tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
        tv_projectname.setOnClickListener(this);
        title.setOnClickListener(this);

        tv_location = (TextView) convertView.findViewById(R.id.tv_location);
        tv_location.setOnClickListener(this);

        tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
        // The description text uses its own listener rather than onClick, so it still reacts while
        // offline.
        tv_desc.setOnClickListener(clickDescTvListener);

        descriptionEditText = (EdittextForMarkdownAndEmoji) convertView.findViewById(R.id.et_adddescri_);
        if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId)) {
            descriptionEditText.setEnabled(true);
            descriptionEditText.setFocusableInTouchMode(true);
        } else {
            descriptionEditText.setEnabled(false);
        }

        layout_start = (RelativeLayout) convertView.findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_remind = (RelativeLayout) convertView.findViewById(R.id.layout_remind);
        layout_remind.setOnClickListener(this);
        layout_end = (RelativeLayout) convertView.findViewById(R.id.layout_end);
        layout_end.setOnClickListener(this);

        layout_attendees = (RelativeLayout) convertView.findViewById(R.id.layout_subscribers);
        layout_attendees.setOnClickListener(this);

        layout_attachments = (LinearLayout) convertView.findViewById(R.id.layout_attachments);
        layout_attachments.setOnClickListener(this);

        tv_start = (TextView) convertView.findViewById(R.id.tv_start);
        tv_end = (TextView) convertView.findViewById(R.id.tv_end);
        tv_repeat = (TextView) convertView.findViewById(R.id.tv_repeat);
        tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);

        members_ = (FlowLayout) convertView.findViewById(R.id.layout_subscribers_);

        tv_attach_count = (TextView) convertView.findViewById(R.id.tv_attach);
        layout_att1 = (RelativeLayout) convertView.findViewById(R.id.layout_att1);
        layout_att2 = (RelativeLayout) convertView.findViewById(R.id.layout_att2);
        layout_att3 = (RelativeLayout) convertView.findViewById(R.id.layout_att3);
        layout_att1.setOnClickListener(this);
        layout_att2.setOnClickListener(this);
        layout_att3.setOnClickListener(this);
        // Order here decides which slot updateAttachments fills first.
        layout_atts = new ArrayList<>();
        layout_atts.add(layout_att1);
        layout_atts.add(layout_att2);
        layout_atts.add(layout_att3);
    }

    @Override
    public void onClick(View v) {

        // With no network, every click routed here is dropped silently.
        if (!NetUtils.isNetworkAvailable())
            return;
        switch (v.getId()) {

            case R.id.layout_attachments: {
                AnalyticsAgent.onLogEvent(EventNames.event_attachment);
                Intent intent = new Intent(mActivity, AttachmentActivity.class);
                // Started for a result with request code 5, passing type 2 and the edit permission
                // as extras.
                intent.putExtra("type", 2);
                intent.putExtra("eventId", event.getEventId());
                intent.putExtra("curd", hasEditPermission);
                mActivity.startActivityAnimforResult(intent, 5);
            }
            break;

            // The slot tag holds the cached File set in updateAttachments; an empty URL leaves the
            // tap with no effect, files with a preview open it by URL, and others open the event's
            // file gallery at this file.
            case R.id.layout_att1: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, event.getEventId(), file.getFileId(), 2);
                        }
                    }
                }
            }
            break;
            // Same handling as the first slot.
            case R.id.layout_att2: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, event.getEventId(), file.getFileId(), 2);
                        }
                    }
                }
            }
            break;
            // Same handling as the first slot.
            case R.id.layout_att3: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, event.getEventId(), file.getFileId(), 2);
                        }
                    }
                }
            }
            break;
            case R.id.tv_delete:
                AnalyticsAgent.onLogEvent(EventNames.file_delete);
                // Delete needs a target file; on success the activity refreshes its attachments on
                // the UI thread.
                if (thefile == null)
                    break;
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
                break;
            case R.id.tv_download:
                AnalyticsAgent.onLogEvent(EventNames.file_download);
                FileUtils.downloadFile(thefile, mActivity);
                break;
            case R.id.tv_detail:
                Intent intent_detail = new Intent(mActivity, FileDetailsActivity.class);
                intent_detail.putExtra("type", FileDetailsActivity.TYPE_FROM_ATTACHMENT);
                intent_detail.putExtra("fileId", thefile.getFileId());
                intent_detail.putExtra("projectId", thefile.getProjectId());
                intent_detail.putExtra("attfrom", "event");
                mActivity.startActivityAnim(intent_detail);
                break;

            case R.id.tv_projectname: {
                Intent intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("projectName", mActivity.projectName);
                intent.putExtra("projectId", mActivity.projectId);
                mActivity.startActivityAnim(intent);
            }
            break;

            case R.id.layout_start:
                AnalyticsAgent.onLogEvent(EventNames.event_start);
                if (hasEditPermission) {
                    if (event != null) {
                        DateTimeSelector selector = new DateTimeSelector(mActivity, null);
                        // The selector opens at the stored start, and the edit keeps the stored
                        // end.
                        selector.selectDateTime(event.getStart(), new DateTimeSelector.SelectedTimeListener() {
                            @Override
                            public void onDetermine(int type, long time) {
                                if (event.getEnd() == 0 || time <= event.getEnd())
                                    tv_start.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, time));
                                mStartTime = time;
                                // The edit is sent only when the picked time differs from the
                                // stored start. The label changes unless the start would fall
                                // after the end.
                                if (event.getStart() != time)
                                    httpEditEvent(event.getEventId(), event.getProjectId(), event.getName(),
                                            event.getLocation(),
                                            event.getDescription(), mStartTime, event.getEnd());
                            }
                        });
                    }
                }
                break;

            case R.id.layout_end:
                AnalyticsAgent.onLogEvent(EventNames.event_end);
                if (hasEditPermission) {
                    if (event != null) {
                        DateTimeSelector selector = new DateTimeSelector(mActivity, null);
                        // The selector opens at the stored end; the label changes only when the
                        // start is unset or the pick is not earlier, and the edit keeps the stored
                        // start.
                        selector.selectDateTime(event.getEnd(), new DateTimeSelector.SelectedTimeListener() {
                            @Override
                            public void onDetermine(int type, long time) {
                                if (event.getStart() == 0 || time >= event.getStart())
                                    tv_end.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, time));
                                mEndTime = time;
                                // 看结束时间是否改变
                                if (event.getEnd() != time)
                                    httpEditEvent(event.getEventId(), event.getProjectId(), event.getName(),
                                            event.getLocation(),
                                            event.getDescription(), event.getStart(), mEndTime);
                            }
                        });
                    }
                }
                break;

            case R.id.layout_remind:
                AnalyticsAgent.onLogEvent(EventNames.remind_event);
                // Unlike start and end, the reminder needs no edit permission; the selector opens
                // at the event's end time.
                if (event != null) {
                    DateTimeSelector selector = new DateTimeSelector(mActivity, null);
                    selector.selectDateTime(event.getEnd(), new DateTimeSelector.SelectedTimeListener() {
                        @Override
                        public void onDetermine(int type, long time) {
                            // Type 1 only asks for an exact time, type 3 schedules the reminder
                            // unless it is already past, and other types are ignored.
                            switch (type) {
                                case 1:
                                    ProjectUtil.showToast(mActivity, R.string.set_exact_remind_time, Toast.LENGTH_SHORT);
                                    break;
                                case 3:
                                    if (time < System.currentTimeMillis()) {
                                        ProjectUtil.showToast(mActivity, R.string.remind_past, Toast.LENGTH_SHORT);
                                        break;
                                    }

                                    tv_remind.setText(DateUtil.parseTimeWithWeekDayForEvent(mActivity, time));

                                    // Reminder extras carry the event id, project, name and repeat
                                    // code, with type 1.
                                    Bundle data = new Bundle();
                                    data.putInt("type", 1);
                                    data.putString("xid", event.getEventId());
                                    data.putString("projectId", event.getProjectId());
                                    data.putString("name", event.getName());
                                    data.putInt("repeat", event.getRepeated());

                                    Calendar calendar_remind = Calendar.getInstance();
                                    calendar_remind.setTime(new Date(time));
                                    ProjectUtil.remind(mActivity, calendar_remind, data);
                                    break;
                            }
                        }
                    }, new DateTimeSelector.SelectedTimeCancelListener() {
                        @Override
                        public void onCancel() {
                            tv_remind.setText(R.string.not_set_remind);
                            ProjectUtil.showToast(mActivity, R.string.remind_cancelled, Toast.LENGTH_SHORT);
                            ProjectUtil.unRemind(mActivity, event.getEventId());
                        }
                    });
                }
                break;

            case R.id.layout_subscribers:
                AnalyticsAgent.onLogEvent(EventNames.event_add_Attendees);
                if (hasEditPermission) {
                    Intent intent = new Intent(mActivity, MembersActivity.class);
                    intent.putExtra("type", MembersActivity.TYPE_EVENT);
                    intent.putExtra("projectId", mActivity.projectId);
                    intent.putExtra("eventId", event.getEventId());
                    // Request code 2; unlike the attachment list, it uses the plain
                    // startActivityForResult.
                    mActivity.startActivityForResult(intent, 2);
                }
                break;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
    }

    /**
     * An empty, unchanged or offline title is reverted to the stored name; otherwise the edit is
     * sent with the other fields unchanged, and the title refreshes when the request succeeds.
     */
    public void commitEditOnTitle() {
        title.clearFocus();
        hideSoftInput(mActivity, title);
        String text = title.getText().toString();
        if (TextUtils.isEmpty(text) || text.equals(event.getName()) || !NetUtils.isNetworkAvailable()) {
            title.setText(event.getName());
        } else {
            httpEditEvent(event.getEventId(), mActivity.projectId, text, event.getLocation(), event.getDescription(),
                    event.getStart(), event.getEnd());
        }
    }

    public void cancelEditOnTitle() {
        title.clearFocus();
        hideSoftInput(mActivity, title);
        title.setText(event.getName());
    }

    /**
     * Unlike the title, an empty description is sent when it differs. The edit listener is told
     * editing ended either way; on a sent edit, the header redraw after success puts the editor
     * back into read mode.
     */
    public void commitEditOnDesc() {
        hideSoftInput(mActivity, descriptionEditText);
        String desc = descriptionEditText.getText().toString();
        if (desc.equals(event.getDescription()) || !NetUtils.isNetworkAvailable()) {
            setDescEditOrShow(true);
        } else {
            httpEditEvent(event.getEventId(), mActivity.projectId, event.getName(), event.getLocation(), desc, event.getStart(),
                    event.getEnd());
        }
        mEditListener.onCancelEdit(1);
    }

    public void cancelEditOnDesc() {
        mEditListener.onCancelEdit(1);
        hideSoftInput(mActivity, descriptionEditText);
        setDescEditOrShow(true);
    }

    /**
     * Each refresh also tells the edit listener that editing ended, matching the header bind that
     * resets the description to read mode.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mEditListener != null)
            mEditListener.onCancelEdit(1);
    }

    /**
     * Single path for all event edits: each caller passes the full set of fields with one of them
     * changed. A zero end is replaced by the start, e.g. a start of 10:00 with end 0 is sent as
     * 10:00 to 10:00.
     */
    private void httpEditEvent(final String eventId, String projectId, final String name, final String location,
            final String description, long startAt, long endAt) {
        if (endAt == 0)
            endAt = startAt;

        if (startAt != 0) {
            // Rejects an end before the start without sending anything, for example a start of
            // 10:00 with an end of 09:00. The pickers leave their labels unchanged in that case.
            if (startAt > endAt) {
                ProjectUtil.showToast(mActivity, R.string.end_cannot_before_start, Toast.LENGTH_SHORT);
                return;
            }
        }

        // Progress is shown before the request and dismissed in both callbacks.
        mActivity.setRefresh();
        mActivity.progress.show();

        EventManager.getInstance()
                .editEventById(eventId, projectId, name, location, description, startAt, endAt, new WebApiResponse() {
                    @Override
                    public void onSuccess() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.progress.dismiss();
                                // The event is replaced by the copy fetched from the EventManager
                                // cache rather than patched locally; then the dashboard is flagged
                                // to refresh and the list is redrawn.
                                setData(EventManager.getInstance().fetchEventFromCacheByEventId(eventId));
                                DashBoardFragment.ifRefresh = true;
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String errorMsg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.progress.dismiss();
                                ProjectUtil.showToast(mActivity, mActivity.getResources().getString(R.string.edit_event_failed),
                                        Toast.LENGTH_SHORT);
                            }
                        });

                        // Returns whatever the base response's onFailure returns.
                        return super.onFailure(errorMsg);
                    }
                });
    }

}
