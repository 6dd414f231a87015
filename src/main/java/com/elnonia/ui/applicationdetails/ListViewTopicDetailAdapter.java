/*
 * Shows one topic as a list. Row 0 is a header with the title, description, creator, date,
 * watchers and up to three attachments, row 1 is the comment-count row, and each later row maps to
 * one entry of the inherited comments list. While isShowAll is false, every comment except the
 * last three collapses into a zero-height row, and tapping the count row calls showAllComments.
 * The header is filled from the Topic given to setData, so nothing topic-specific shows before
 * that call. Cached users and files are used first, and the network callbacks re-bind the header
 * through notifyDataSetChanged; title and description edits go through TopicManager, and the
 * returned topic replaces the held one.
 */
package com.elnonia.ui.applicationdetails;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.EdittextForMarkdownAndEmoji;
import com.elnonia.core.view.FlowLayout;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.director.Director;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ListViewTopicDetailAdapter extends DetailAdapterBase implements View.OnClickListener {
    /**
     * Supplies the projectId, projectName, type and progress dialog that this adapter reads.
     */
    private TopicDetailsActivity mActivity;

    /**
     * When true, the next header bind draws the watcher avatars and then clears the flag, so
     * watchers are redrawn only when something sets this back to true, not on every bind.
     */
    public boolean isupdateWatchers = true;
    private PopupWindow menu_more;
    private View layout_menu;
    private View theView;

    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_comment_count;
    private TextView tv_projectname;
    /**
     * Set through setData; while it is null the header keeps its inflated layout content and
     * onClick ignores every tap.
     */
    private Topic topic;
    private RelativeLayout watchers;
    private RelativeLayout attachments;
    private FlowLayout watchers_;
    private ImageView line_subscribers;
    private EditText title;
    private EdittextForMarkdownAndEmoji descriptionView;
    private LinearLayout layout_attachment;
    private TextView tv_attach_count;
    private RelativeLayout layout_att1;
    private RelativeLayout layout_att2;
    private RelativeLayout layout_att3;
    /**
     * Holds the three attachment rows in display order, so attachment index i of the topic is
     * drawn into row i by setAttachmentsView.
     */
    private ArrayList<RelativeLayout> layout_atts;

    /**
     * Read by the delete, detail and download cases in onClick.
     */
    private File thefile;
    /**
     * Computed once in the constructor; it gates title and description editing and the attachment
     * long-press dialog, and is passed to the attachment screen as its "curd" extra.
     */
    private boolean hasEditPermission;
    /**
     * Id of the first header attachment that was still not cached after a network fetch;
     * updateAttachments compares against it before starting another request.
     */
    private String unavailableFileId;

    public ListViewTopicDetailAdapter(TopicDetailsActivity context, ArrayList<Comment> data) {
        this.mActivity = context;
        this.comments = data;
        inflater = LayoutInflater.from(mActivity);
        // Permission is read once here, so this adapter does not see a permission change made
        // while it exists.
        hasEditPermission = Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.projectId);
        currentPid = mActivity.projectId;
    }

    public void setData(Topic topic) {
        this.topic = topic;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: 0 topic header, 1 comment-count row, 2 zero-height hidden comment, 3 visible
        // comment, matching getItemViewType and the cases in getView.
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
                // Collapsing keeps only the last three rows as visible comments. Example with 10
                // comments: getCount is 12, positions 2 to 8 (comments 0 to 6) become type 2, and
                // positions 9 to 11 (comments 7 to 9) stay type 3. With three or fewer comments
                // the range is empty, so all comments show.
                if (!isShowAll && position > 1 && position < getCount() - 3) {
                    return 2;
                }
                return 3;
        }
    }

    @Override
    public int getCount() {
        // Two fixed rows, the header and the count row, come before the comments, so an empty
        // comment list still yields two rows.
        return comments.size() + 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header and count rows are not selectable; only comment rows react to list item
        // clicks.
        if (position == 0 || position == 1) {
            return false;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; getView reads the comment itself at position
        // minus two.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Comment comment = null;
        // Comment rows are offset by the two fixed rows, so position 2 maps to comments index 0;
        // for rows 0 and 1 the comment stays null.
        if (position > 1) {
            comment = comments.get(position - 2);
        }

        switch (getItemViewType(position)) {
            case 0:
                // Only the header reuses a recycled view. findViews runs only on a fresh inflate
                // and points every header field at that new view, so the fields always refer to
                // the most recently inflated header.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_details_post, parent, false);
                    findViews(convertView);

                }
                if (topic != null) {
                    setSimpleInfo();
                    if (isupdateWatchers) {
                        this.showMembers(mActivity, watchers_, topic.getViewingMembers());
                        isupdateWatchers = false;
                    }
                    // Runs on every header bind, so the attachment rows follow the held topic
                    // after each notifyDataSetChanged.
                    updateAttachments(true);

                }
                break;
            case 1:
                // The count row and the hidden rows are built fresh on every bind instead of
                // reusing convertView.
                convertView = inflater.inflate(R.layout.listview_comment, parent, false);
                RelativeLayout comment_list = (RelativeLayout) convertView.findViewById(R.id.comment_list);
                // The comment_list part of this layout is hidden; only its count text is used
                // here.
                comment_list.setVisibility(View.GONE);

                TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

                if (comments.size() == 0) {
                    tv_count.setVisibility(View.INVISIBLE);
                } else {
                    tv_count.setVisibility(View.VISIBLE);
                    int cc = comments.size();
                    // With more than three comments while collapsed, the label counts the hidden
                    // ones: 10 comments give 7 in the tap_show_all_comments text. Otherwise the
                    // label shows the plain total in grey.
                    if (cc > 3 && !isShowAll) {
                        tv_count.setText(MessageFormat.format(mActivity.getResources().getString(R.string.tap_show_all_comments), cc - 3));
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.show_all_comments_text));
                        tv_count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAllComments();
                            }
                        });
                    } else {
                        tv_count.setText(cc + "");
                        tv_count.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
                    }
                }

                break;
            case 2:
                // A zero-height placeholder keeps a collapsed comment's position in the list
                // without showing it.
                convertView = new View(mActivity);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                break;

            default:
                // Visible comment rows are built by the inherited getCommentView, which receives
                // the recycled view.
                convertView = getCommentView(convertView, parent, comment);
                break;
        }

        return convertView;
    }

    /**
     * This adapter hands no description views to the base class, so both hooks return null.
     */
    @Override
    public TextView getDescTextView() {
        return null;
    }

    @Override
    public EdittextForMarkdownAndEmoji getDescEditText() {
        return null;
    }

    @Override
    protected DetailBaseActivity getActivity() {
        return mActivity;
    }

    /***
     * set simple info of topic
     */
    private void setSimpleInfo() {
        // Fills the header from the held topic; it runs on every header bind once the topic is
        // set.
        title.setText(topic.getName());
        tv_projectname.setText(mActivity.projectName);
        this.setDescription(topic.getContent(), descriptionView);
        User owner = UserManager.getInstance().fetchUserFromCacheByUid(topic.getCreator());
        if (owner != null) {
            String ownername = owner.getDisplayName();
            tv_name.setText(ownername);
        } else {
            // The creator is not cached yet. This loads the project's members and then, on the UI
            // thread, shows the creator's name if it is now found in the cache.
            UserManager.getInstance().getProjectMembersByProjectId(topic.getProjectId(), new WebApiWithObjectsResponse() {
                @Override
                public void onSuccess(Object[] objects) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            User creator = UserManager.getInstance().fetchUserFromCacheByUid(topic.getCreator());
                            if (creator != null) {
                                tv_name.setText(creator.getDisplayName());
                            }
                        }
                    });
                }

            });
        }
        tv_date.setText(DateUtil.passedTime2(topic.getCreatedAt()));
        // The header count uses the local comments list size at bind time, not a count stored on
        // the topic.
        tv_comment_count.setText(String.valueOf(comments.size()));

    }

    /**
     * update total count of attachment
     */
    private void updateAttachmentsCount() {
        // The count comes from getNumAttachments, while the rows are filled from getAttachments in
        // updateAttachments.
        int count = topic.getNumAttachments();
        // The count chooses how many of the three rows show. At 0 the whole section is hidden, 1
        // to 3 shows that many rows, and above 3 shows all three with a "more" label and makes the
        // section header clickable to open the full list.
        if (count == 0) {
            tv_attach_count.setText("0");
            attachments.setClickable(false);
            attachments.setVisibility(View.GONE);
            layout_att1.setVisibility(View.GONE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 1) {
            tv_attach_count.setText(String.valueOf(topic.getNumAttachments()));
            attachments.setClickable(false);
            attachments.setVisibility(View.VISIBLE);

            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.GONE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 2) {
            tv_attach_count.setText(String.valueOf(topic.getNumAttachments()));
            attachments.setClickable(false);
            attachments.setVisibility(View.VISIBLE);

            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.GONE);
        } else if (count == 3) {
            tv_attach_count.setText(String.valueOf(topic.getNumAttachments()));
            attachments.setClickable(false);
            attachments.setVisibility(View.VISIBLE);

            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        } else {
            tv_attach_count.setText(R.string.more);
            attachments.setClickable(true);
            attachments.setVisibility(View.VISIBLE);

            layout_att1.setVisibility(View.VISIBLE);
            layout_att2.setVisibility(View.VISIBLE);
            layout_att3.setVisibility(View.VISIBLE);
        }

        // The divider and the attachment block follow the same zero or non-zero split.
        if (count == 0) {
            line_subscribers.setVisibility(View.GONE);
            layout_attachment.setVisibility(View.GONE);
        } else {
            line_subscribers.setVisibility(View.VISIBLE);
            layout_attachment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * update count and files
     *
     * @param getFileFromNet whether to load the attachments from the server when one is not cached
     */
    private void updateAttachments(boolean getFileFromNet) {
        updateAttachmentsCount();

        int i = 0;
        // Example with five attachment ids: the loop covers indexes 0 to 2. If index 1 is not
        // cached, row 0 is filled and the loop stops, so rows 1 and 2 keep whatever they showed
        // before this bind.
        int lenth = topic.getAttachments().length;
        while (i < Math.min(3, lenth)) {
            String fileId = topic.getAttachments()[i];
            final File file = FileManager.getInstance().fetchFileFromCacheByFileId(fileId);
            if (file != null) {
                setAttachmentsView(file, i);
            } else {
                // The network callback calls back with false and records the file that is still not
                // cached after the fetch, so later binds do not start another request for it.
                if (!getFileFromNet) {
                    unavailableFileId = fileId;
                } else if (!fileId.equals(unavailableFileId)) {
                    getFiles(topic.getTopicId(), topic.getProjectId());
                }
                // getFiles fetches by topic id rather than by file, so a pass starts at most one
                // request, at its first uncached file.
                break;
            }
            i += 1;
        }
    }

    /**
     * set style for each of attachment
     *
     * @param file
     * @param num
     */
    private void setAttachmentsView(final File file, int num) {
        // num must be 0, 1 or 2 to index layout_atts; updateAttachments keeps it below three.
        RelativeLayout att = layout_atts.get(num);

        ImageView img_icon = (ImageView) att.findViewById(R.id.img_icon);
        TextView tv_name = (TextView) att.findViewById(R.id.tv_name);
        TextView tv_size = (TextView) att.findViewById(R.id.tv_size);
        TextView tv_date = (TextView) att.findViewById(R.id.tv_date);
        // The row's tag carries the File, and the icon's tag_img_url tag carries the tap URL;
        // onClick reads both back.
        att.setTag(file);
        tv_name.setText(file.getName());
        tv_size.setText(FileUtils.getFileSize(file.getSize()));
        tv_date.setText(DateUtil.passedTime_chinese(file.getLastUpdatedAt()));

        String str_icon = FileUtils.getIcon(file.getType(), file.getExtension());
        // When getIcon returns "-1", the cover is built from the file's path and the tap URL is
        // the original-image URL. Otherwise the cover comes from the icon name, and the tap URL is
        // the preview URL for previewable extensions or empty, which makes a tap do nothing.
        String url_cover = FileUtils.getCover("-1".equals(str_icon) ? file.getPath() : str_icon);
        String url_image = "-1".equals(str_icon) ? FileUtils.getImageOriginalUrl(file.getFileId(), file.getProjectId()) :
                FileUtils.hasPreview(file.getExtension()) ? String.format(Constants.url_preview, file.getFileId()) : "";
        img_icon.setTag(R.id.tag_img_url, url_image);
        showIcon(img_icon, url_cover);

        // A long press opens the attachment dialog only with edit permission; returning false
        // otherwise leaves the press unconsumed.
        att.setOnLongClickListener(view -> {
            if (hasEditPermission) {
                showAttachmentHandleDialog(file);
                return true;
            }
            return false;
        });
    }

    private void getFiles(String topicId, String projectId) {
        // Only success is handled, and its work is posted to the UI thread because it touches
        // header views.
        FileManager.getInstance().getAttachmentsByTopicId(topicId, projectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(Object[] objects) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed first. Redrawing happens only if the
                        // activity is not finishing, because the header views belong to it.
                        mActivity.progress.dismiss();
                        if (!mActivity.isFinishing()) {
                            updateAttachments(false);
                            notifyDataSetChanged();
                        }

                    }
                });

            }

        });
    }

    /**
     * find views of the topic header
     *
     * @param convertView
     */
    private void findViews(View convertView) {
        tv_projectname = (TextView) convertView.findViewById(R.id.tv_projectname);
        // The project name opens the project's task board only when the activity's type is not 1;
        // otherwise it is display-only text.
        if (mActivity.type != 1) {
            convertView.findViewById(R.id.tv_projectname).setOnClickListener(this);
        }

        title = (EditText) convertView.findViewById(R.id.et_title);
        // Title and description are read-only without edit permission. With it, focusing either
        // one starts its edit; the commit and cancel methods below clear focus and restore the
        // stored text.
        title.setFocusable(false);
        tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);

        descriptionView = (EdittextForMarkdownAndEmoji) convertView.findViewById(R.id.et_adddescri_);
        descriptionView.setHint("");
        descriptionView.setFocusable(false);
        if (hasEditPermission) {
            title.setOnFocusChangeListener(edittextFocusChange);
            title.setFocusableInTouchMode(true);
            descriptionView.setOnFocusChangeListener(edittextFocusChange);
            descriptionView.setFocusableInTouchMode(true);
        }

        watchers = (RelativeLayout) convertView.findViewById(R.id.layout_subscribers);
        attachments = (RelativeLayout) convertView.findViewById(R.id.layout_attachments);
        // Both section headers route through onClick; for three or fewer attachments,
        // updateAttachmentsCount makes the attachments header unclickable again during the same
        // bind.
        watchers.setOnClickListener(this);
        attachments.setOnClickListener(this);

        watchers_ = (FlowLayout) convertView.findViewById(R.id.layout_subscribers_);
        tv_attach_count = (TextView) convertView.findViewById(R.id.tv_attach);
        line_subscribers = (ImageView) convertView.findViewById(R.id.line_subscribers);
        layout_attachment = (LinearLayout) convertView.findViewById(R.id.layout_taskoption2);
        layout_att1 = (RelativeLayout) convertView.findViewById(R.id.layout_att1);
        layout_att2 = (RelativeLayout) convertView.findViewById(R.id.layout_att2);
        layout_att3 = (RelativeLayout) convertView.findViewById(R.id.layout_att3);
        layout_att1.setOnClickListener(this);
        layout_att2.setOnClickListener(this);
        layout_att3.setOnClickListener(this);
        // A new list is built each time a header is inflated, so layout_atts always refers to the
        // current header's rows.
        layout_atts = new ArrayList<RelativeLayout>();
        layout_atts.add(layout_att1);
        layout_atts.add(layout_att2);
        layout_atts.add(layout_att3);
    }

    @Override
    public void onClick(View v) {
        // All taps are ignored until setData has supplied a topic.
        if (topic == null)
            return;
        switch (v.getId()) {
            // Deletes thefile on the server, then lets the activity refresh after success; nothing
            // happens when thefile is null.
            case R.id.tv_delete:
                AnalyticsAgent.onLogEvent(EventNames.file_delete);
                if (thefile != null) {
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
            case R.id.tv_detail:
                AnalyticsAgent.onLogEvent(EventNames.file_detail);
                Intent intent_detail = new Intent(mActivity, FileDetailsActivity.class);
                intent_detail.putExtra("type", FileDetailsActivity.TYPE_FROM_ATTACHMENT);
                intent_detail.putExtra("fileId", thefile.getFileId());
                intent_detail.putExtra("projectId", thefile.getProjectId());
                intent_detail.putExtra("attfrom", "topic");
                mActivity.startActivityAnim(intent_detail);
                break;
            // The three attachment rows share one flow. A row without a File tag, or with an empty
            // URL, ignores the tap; a previewable extension opens the preview screen with the
            // stored URL; any other file opens the gallery for this topic at that file.
            case R.id.layout_att1: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, topic.getTopicId(), file.getFileId(), 4);
                        }
                    }
                }
                break;
            }
            case R.id.layout_att2: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, topic.getTopicId(), file.getFileId(), 4);
                        }
                    }
                }
                break;
            }
            case R.id.layout_att3: {
                File file = (File) v.getTag();
                if (file != null) {
                    String url = (String) v.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                    if (!"".equals(url)) {
                        if (FileUtils.hasPreview(file.getExtension())) {
                            PreviewActivity.gotoPreview(mActivity, url);
                        } else {
                            FileGalleryActivity.openGallery(mActivity, topic.getTopicId(), file.getFileId(), 4);
                        }
                    }
                }

                break;
            }
            case R.id.tv_download:
                AnalyticsAgent.onLogEvent(EventNames.file_download);
                FileUtils.downloadFile(thefile, mActivity);

                break;
            case R.id.layout_subscribers:
                AnalyticsAgent.onLogEvent(EventNames.post_add_watcher);
                Intent intent = new Intent(mActivity, MembersActivity.class);
                intent.putExtra("type", MembersActivity.TYPE_TOPIC);
                intent.putExtra("topicId", topic.getTopicId());
                intent.putExtra("projectId", mActivity.projectId);
                // The activity receives this screen's result under request code 9, and the
                // attachment screen's result under code 5.
                mActivity.startActivityForResult(intent, 9);
                break;
            case R.id.layout_attachments: {
                AnalyticsAgent.onLogEvent(EventNames.post_attachment);
                Intent intent_att = new Intent(mActivity, AttachmentActivity.class);
                intent_att.putExtra("type", 4);
                intent_att.putExtra("topicId", topic.getTopicId());
                intent_att.putExtra("curd", hasEditPermission);
                mActivity.startActivityAnimforResult(intent_att, 5);
                break;
            }
            case R.id.tv_projectname:
                Intent intent_board = new Intent(mActivity, ProjectTaskBoardActivity.class);
                intent_board.putExtra("type", 3);
                intent_board.putExtra("projectName", mActivity.projectName);
                intent_board.putExtra("projectId", mActivity.projectId);
                mActivity.startActivityAnim(intent_board);
                break;

            default:
                break;
        }

    }

    /**
     * Sends the new title together with the current content; an empty, unchanged or offline title
     * is not sent, and the field is reset to the stored name.
     */
    public void commitEditOnTitle() {
        title.clearFocus();
        hideSoftInput(mActivity, title);
        final String text = title.getText().toString();
        // Example: stored name "Plan" and an empty field mean no request is made, and the field
        // shows "Plan" again.
        if (!TextUtils.isEmpty(text) && !text.equals(topic.getName()) && NetUtils.isNetworkAvailable()) {
            TopicManager.getInstance().editTopicByTopicId(topic.getTopicId(), mActivity.projectId, text, topic.getContent(), new WebApiWithObjectResponse() {
                @Override
                public void onSuccess(Object object) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server's topic replaces the held one, and notifyDataSetChanged
                            // re-binds the header from it.
                            topic = (Topic) object;
                            ((TopicDetailsActivity) getActivity()).progress.dismiss();
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public boolean onFailure(String errorMessage) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a failure the toast shows, but the field keeps the edited
                            // text.
                            ProjectUtil.showToast(mActivity, R.string.edit_topic_failed, Toast.LENGTH_SHORT);
                        }
                    });
                    return super.onFailure(errorMessage);
                }
            });
        } else {
            title.setText(topic.getName());
        }
    }

    /**
     * Drops the edit and shows the stored name again.
     */
    public void cancelEditOnTitle() {
        title.clearFocus();
        hideSoftInput(mActivity, title);
        title.setText(topic.getName());
    }

    public void commitEditOnDesc() {
        descriptionView.clearFocus();
        hideSoftInput(mActivity, descriptionView);
        final String text = descriptionView.getText().toString();
        // Unlike the title, an empty description is sent when it differs from the stored content;
        // only unchanged text or no network restores the stored content.
        if (!text.equals(topic.getContent()) && NetUtils.isNetworkAvailable()) {
            TopicManager.getInstance().editTopicByTopicId(topic.getTopicId(), topic.getProjectId(), topic.getName(), text, new WebApiWithObjectResponse() {
                @Override
                public void onSuccess(Object object) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The returned topic replaces the held one, so later title edits send
                            // this new content.
                            topic = (Topic) object;
                            ((TopicDetailsActivity) getActivity()).progress.dismiss();
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        } else {
            setDescription(topic.getContent(), descriptionView);
        }
    }

    /**
     * Drops the edit and renders the stored content again through setDescription.
     */
    public void cancelEditOnDesc() {
        descriptionView.clearFocus();
        hideSoftInput(mActivity, descriptionView);
        setDescription(topic.getContent(), descriptionView);
    }
}
