/*
 * Runs a detail screen that lists comments and gives the user a comment box. The user can type
 * text, mention project members after an "@", attach uploaded images that appear inline, and send
 * the result through CommentManager. onCreate builds the views, reads the project id, takes the
 * list adapter from the subclass and registers on EventBus, while onStart requests permission 500
 * and, if granted, may pop up the newest device photo for upload. The list uploadToCommentFiles
 * shares state with the comment box: it holds file ids whose text is embedded in the box.
 * deleteTagStr reconciles the two before each send.
 */
package com.elnonia.ui.applicationdetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.permission.RequestPermissionCallback;
import com.elnonia.core.utils.BitmapUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.utils.UiUtil;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.lib.emoji.EmojiMapUtil;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiGetProjectInfoResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.director.Director;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.user.Member;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the adapter, the app type and id that comments attach to, and the handling of
 * attachment deletion; this class owns the comment box, the send path and the latest-photo popup.
 */
public abstract class DetailBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected ImageView btn_add;
    protected TextView tv_unConnect;
    protected ListView listview;
    public String projectId, projectName = "";
    protected RelativeLayout layout_comment;
    public TheProgressDialog progress;
    protected EditText et_comment;
    /**
     * membersId_at holds the uids chosen in the member picker; uploadToCommentFiles holds the file
     * ids inserted into et_comment, each present in the text as its own id string.
     */
    protected ArrayList<String> membersId_at, uploadToCommentFiles;
    /**
     * After httpGetComments this holds only comments whose type is 1, and onItemClick indexes into
     * it.
     */
    protected ArrayList<Comment> data;
    private DetailAdapterBase mAdapter;
    /**
     * Written from a background thread in accessStoragePhotos; after a full cursor pass it
     * describes the most recently modified image.
     */
    protected Photo mLastPhoto;

    /**
     * Projection for the MediaStore query in accessStoragePhotos; both columns are read by name
     * from each row.
     */
    private final static String[] STORE_IMAGES = {
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATA,
    };

    /**
     * Event carrying the id of a file; it is delivered to onDeleteAttachmentEventBase on instances
     * registered with the default EventBus.
     */
    public static class DeleteAttachmentEvent {
        private String mFileId;

        public DeleteAttachmentEvent(String fileId) {
            mFileId = fileId;
        }

        public String getFileId() {
            return mFileId;
        }
    }

    /**
     * Called once in onCreate, after the views and lists exist, so the adapter can be built over
     * data and set on listview.
     */
    public abstract DetailAdapterBase initAdapter();

    public abstract int getAppType();

    /**
     * Used both as the target id of posted and fetched comments and as the "xid" extra passed to
     * UploadActivity.
     */
    public abstract String getAppId();

    public abstract void fetchDataFromCache(boolean init);

    public abstract void onDeleteAttachmentEvent(DeleteAttachmentEvent event);

    /**
     * POSTING mode runs this on the thread that posted the event; the subscription is declared
     * here, and each subclass receives the event through the abstract method.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDeleteAttachmentEventBase(DeleteAttachmentEvent event) {
        onDeleteAttachmentEvent(event);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pans the window instead of resizing it when the keyboard opens, so the focused comment
        // box stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Views must exist before the data and adapter steps, since initAdapter and setAdapter
        // rely on listview being assigned.
        initCommonViews();
        initCommonData();

        mAdapter = initAdapter();
        listview.setAdapter(mAdapter);

        // Registered after setup and unregistered in onDestroy, so events arrive only while the
        // activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the recent-photo check repeats each time the screen becomes
        // visible again.
        initPhoto();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 111 is also used by gotoUploadActivity, so both upload routes return
            // through the same result code.
            case R.id.btn_add:
                Intent uploadIntent = new Intent(mActivity, UploadActivity.class);
                uploadIntent.putExtra("type_from", UploadActivity.TYPE_FROM_COMMENT);
                uploadIntent.putExtra("pid", projectId);
                uploadIntent.putExtra("xid", getAppId());
                uploadIntent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                startActivityAnimforResult(uploadIntent, 111);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initCommonData() {
        projectId = getIntent().getStringExtra("projectId");
        Project p = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
        if (p != null) {
            // projectName stays "" when the project is not in the cache.
            projectName = p.getName();
        }

        data = new ArrayList<>();
        membersId_at = new ArrayList<>();
        uploadToCommentFiles = new ArrayList<>();
    }

    private void initCommonViews() {
        setContentView(R.layout.activity_detail);
        initToolBarAndSetSupportActionBar("", true);

        progress = new TheProgressDialog(mActivity);
        tv_unConnect = (TextView) findViewById(R.id.tv_unconnect);
        listview = (ListView) findViewById(R.id.lv_taskdetails);
        listview.setOnItemClickListener(this);

        layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
        et_comment = (EditText) findViewById(R.id.et_comment);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the text ends with "@" and nothing was replaced. Typing "hi @"
                // opens the picker, but deleting back to a trailing "@" has before of 1 and does
                // not.
                if (s.toString().endsWith("@") && before == 0) {
                    // Clears earlier picks so the picker result describes only this mention.
                    membersId_at.clear();
                    goAtMembers();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action is consumed; other actions return false so the default
                // editor handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment(getAppId(), getAppType());
                    handled = true;
                }
                return handled;
            }
        });

        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }

    private void sendComment(final String appId, final int appType) {
        // Drops file ids whose text the user erased and strips the remaining ids from the box, so
        // the text posted excludes them and the files travel separately as arrCommentIds.
        deleteTagStr(uploadToCommentFiles, et_comment);
        // Checked after the ids are stripped, so a comment holding only images still passes
        // because the file list is not empty.
        if (et_comment.getText().toString().trim().length() == 0
                && uploadToCommentFiles.size() == 0) {
            ProjectUtil.showToast(mActivity, getResources()
                    .getString(R.string.comment_cannot_be_empty), 0);
        } else {
            StringBuffer str_comment = new StringBuffer(et_comment.getText()
                    .toString().trim());
            // The tag set by onItemClick marks the comment being replied to; clearing it here
            // limits it to this one send.
            Comment comment = (Comment) et_comment.getTag();
            et_comment.setTag(null);
            if (comment != null) {
                // The reply suffix is added only while the text still contains the reply prefix,
                // so erasing that prefix turns the reply into a plain comment.
                if (str_comment.toString().contains(
                        getResources().getText(R.string.reply))) {
                    str_comment.append(ProjectUtil.replyComment(comment));
                }
            }

            progress.show();
            // The add button stays disabled until the post completes.
            btn_add.setClickable(false);
            String[] arrCommentIds = uploadToCommentFiles
                    .toArray(new String[uploadToCommentFiles.size()]);
            CommentManager.getInstance()
                    .postComment(
                            EmojiMapUtil.replaceUnicodeEmojis(str_comment
                                    .toString()), arrCommentIds,
                            appType,appId, projectId,
                            new WebApiWithObjectResponse() {
                                @Override
                                public void onSuccess(Object object) {
                                    // Cleared only on success, so after a failure the box text and
                                    // the attached file ids are kept for another try.
                                    uploadToCommentFiles.clear();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            btn_add.setClickable(true);

                                            et_comment.setText("");

                                            // For app type 1 the task board's static ifRefresh
                                            // flag is raised before the comment list is reloaded.
                                            if (appType == 1) {
                                                ProjectTaskBoardActivity.ifRefresh = true;
                                            }
                                            httpGetComments(appId, getAppType());
                                        }
                                    });
                                }

                                @Override
                                public boolean onFailure(String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            btn_add.setClickable(true);
                                        }
                                    });
                                    // The base class result is passed on unchanged after the UI is
                                    // restored.
                                    return super.onFailure(error);
                                }
                            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Comment rows sit two places below their list positions, so position 2 maps to data index
        // 0. Positions 0 and 1 are skipped; only comments of type 1 start a reply.
        int realPosition = position - 2;
        if (position >= 2) {
            if (data.get(realPosition).getType() == 1) {
                StringBuffer strb = new StringBuffer(getResources().getString(
                        R.string.reply));

                // An uncached creator leaves the name empty, giving just the reply prefix followed
                // by " :".
                User creator = UserManager.getInstance()
                        .fetchUserFromCacheByUid(
                                data.get(realPosition).getCreatorUid());
                String creatorName = "";
                if (creator != null) {
                    creatorName = creator.getDisplayName();
                }
                strb.append(creatorName);
                strb.append(" :");
                et_comment.setText(strb);
                et_comment.requestFocus();
                // Moves the cursor to the end so the user types after the "name :" prefix.
                et_comment.setSelection(et_comment.getEditableText().toString()
                        .length());
                // sendComment later reads this tag to append ProjectUtil.replyComment for the
                // chosen comment.
                et_comment.setTag(data.get(realPosition));

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    protected void atMember(Intent data, ArrayList<String> membersId,
                            EditText et) {
        membersId.clear();
        membersId.addAll(data.getStringArrayListExtra("membersId"));
        StringBuffer strb = new StringBuffer();
        strb.append(et.getText().toString());
        for (String id : membersId) {
            Member member = MemberUtils.fetchProjectMemberFromCacheByUid(
                    projectId, id);
            strb.append(member.getUsername());
            strb.append(" ");
            strb.append("@");
        }

        // With no ids nothing was appended, so nothing is deleted and the text is set back
        // unchanged.
        if (membersId.size() != 0) {
            strb.deleteCharAt(strb.length() - 1);
        }
        et.setText(strb);
        et.setSelection(strb.length());
    }

    /**
     * Takes the "fileId" and "selectedPhotoPath" extras and embeds a thumbnail of the photo in the
     * comment box. If the file cannot be decoded, nothing is inserted and the id is not recorded.
     */
    protected void readyToUpload(Intent data) {
        String fileId = data.getStringExtra("fileId");
        String photoPath = data.getStringExtra("selectedPhotoPath");

        Bitmap b = BitmapFactory.decodeFile(photoPath);
        if (b != null) {
            // The scale makes the thumbnail a tenth of the box width. A 1000 px wide box and a
            // 2000 px photo give 0.05, so the thumbnail is 100 px wide.
            Bitmap zoomB = BitmapUtils.zoom(b, (0.1f * et_comment.getWidth())
                    / b.getWidth());
            // The full-size bitmap is freed once the scaled copy exists.
            if (!b.isRecycled()) {
                b.recycle();
            }

            uploadToCommentFiles.add(fileId);
            // The file id becomes the span's text, which is how deleteTagStr later detects whether
            // the image is still in the box.
            SpannableString ss = getBitmapMime(zoomB, fileId);

            insertIntoEditText(ss, et_comment);
        }
    }

    protected void httpGetProject(String pid) {
        httpGetProject(pid, null);
    }

    /**
     * The progress dialog is shown here, but only the default response dismisses it, so a
     * caller-supplied response replaces that handling and the permission saving entirely.
     */
    protected void httpGetProject(String pid, WebApiGetProjectInfoResponse response) {
        progress.show();
        if (response == null) {
            response = new WebApiGetProjectInfoResponse() {

                @Override
                public void onSuccess(Object project, Object[] members,
                                      Object[] labels) {
                    Project pro = (Project) project;

                    // Saves the project's preference permission through Director before the dialog
                    // is dismissed on the UI thread.
                    Permission permission = new Permission(
                            pro.getPreferencePermission(),
                            Permission.Type.PROJECT, pro.getProjectId());
                    Director.getInstance().savePermission(permission);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                }

                @Override
                public boolean onFailure(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            ProjectUtil.showToast(mActivity, getResources()
                                    .getString(R.string.get_project_failed), 0);
                        }
                    });

                    return super.onFailure(error);
                }
            };
        }

        ProjectManager.getInstance().getProjectById(pid, response);
    }

    /**
     * Fetches the comments for the app and project and, on the UI thread, replaces data with the
     * type-1 comments before refreshing the adapter.
     */
    public void httpGetComments(String appId, final int appType) {
        progress.show();
        CommentManager.getInstance().getComments(appType, appId, projectId,
                new WebApiWithObjectsResponse() {
                    @Override
                    public void onSuccess(final Object[] objects) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Comment[] comments = (Comment[]) objects;
                                // A finishing activity skips the update and leaves its views
                                // untouched.
                                if (!isFinishing()) {
                                    progress.dismiss();
                                    data.clear();
                                    for (Comment c : comments) {
                                        if (c.getType() == 1) {
                                            data.add(c);
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean onFailure(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                ProjectUtil.showToast(mActivity, getResources()
                                        .getString(R.string.get_comments_failed), 0);
                            }
                        });

                        return super.onFailure(error);
                    }
                });
    }

    /**
     * Request code 24 starts the member picker, with the current membersId_at passed under
     * "membersId".
     */
    protected void goAtMembers() {
        Intent intent_members = new Intent(mActivity,
                MembersActivity.class);
        intent_members.putExtra("type", MembersActivity.TYPE_AT);
        intent_members.putExtra("projectId", projectId);
        intent_members.putStringArrayListExtra("membersId", membersId_at);
        startActivityForResult(intent_members, 24);
    }

    /**
     * Works in two passes. The first removes from lists each id no longer present in the trimmed
     * text; the second strips the surviving ids out of the text. With lists [F1, F2] and text
     * "look F1", F2 is dropped and the box becomes "look ". A null list leaves the box untouched.
     */
    protected void deleteTagStr(ArrayList<String> lists, EditText et_comment) {
        if (lists != null) {
            String s = et_comment.getText().toString().trim();

            Iterator<String> iterator = lists.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (s.indexOf(str) == -1) {
                    iterator.remove();
                }
            }

            for (String tagStr : lists) {
                s = s.replace(tagStr, "");
            }
            et_comment.setText(s);
        }
    }

    /**
     * The span covers the whole id string, so the image is drawn in place of the id text;
     * exclusive bounds keep characters typed at either edge out of the span.
     */
    protected SpannableString getBitmapMime(Bitmap bitmap, String imageSmile) {
        SpannableString ss = new SpannableString(imageSmile);
        ImageSpan span = new ImageSpan(mActivity, bitmap);
        ss.setSpan(span, 0, imageSmile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Inserts at the cursor position, resets the text, then puts the cursor just past the inserted
     * span.
     */
    protected void insertIntoEditText(final SpannableString ss, final EditText editText) {
        Editable et = editText.getText();
        int start = editText.getSelectionStart();
        et.insert(start, ss);
        editText.setText(et);
        editText.setSelection(start + ss.length());
    }

    /**
     * Holds the path and the modification time, in milliseconds, of the newest photo found.
     */
    class Photo {
        private long modifyDate;
        private String path;

        public void setModifyDate(long modifyDate) {
            this.modifyDate = modifyDate;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public long getModifyDate() {
            return modifyDate;
        }
    }

    private void initPhoto() {
        RequestPermissionCallback callback = new RequestPermissionCallback() {
            @Override
            public void granted() {
                accessStoragePhotos();
            }

            @Override
            public void denied() {

            }
        };
        // Request code 500; a denial does nothing, so no photo popup appears.
        requestPermission(500, callback);
    }

    private void accessStoragePhotos() {
        // Loader id 0; initLoader reuses an existing loader with that id instead of starting a new
        // query.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Sorting by DATE_MODIFIED ascending places the newest image in the last row.
                return new CursorLoader(mActivity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_MODIFIED);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
                // Each load starts a fresh holder; the thread overwrites it row by row, so after
                // the loop it holds the last and newest row. Rows that throw are skipped.
                mLastPhoto = new Photo();
                new Thread() {
                    @Override
                    public void run() {
                        while (cursor.moveToNext()) {
                            try {
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                @SuppressWarnings("deprecation")
                                int date = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                                // DATE_MODIFIED is in seconds; multiplying by 1000L gives
                                // milliseconds as a long, avoiding int overflow and matching
                                // currentTimeMillis.
                                long dateL = date * 1000L;

                                mLastPhoto.setPath(path);
                                mLastPhoto.setModifyDate(dateL);
                            } catch (Exception e) {
                            }
                        }

                        long lastModify = mLastPhoto.getModifyDate();
                        // Only a photo changed within the last 60,000 ms qualifies. A photo 30 s
                        // old shows the popup, one 90 s old does not, and an empty cursor leaves
                        // the time at 0, which never qualifies.
                        if (System.currentTimeMillis() - lastModify < 60 * 1000) {
                            final String photoPath = mLastPhoto.getPath();
                            if (!TextUtils.isEmpty(photoPath)) {
                                int zoomW = getResources().getDimensionPixelSize(R.dimen.pop_latest_photo_w);
                                int zoomH = getResources().getDimensionPixelSize(R.dimen.pop_latest_photo_h);
                                File photo = new File(photoPath);
                                if (photo.exists()) {
                                    // The bitmap is decoded at the popup's dimension sizes off the
                                    // UI thread; only showing the popup is posted to the UI
                                    // thread.
                                    final Bitmap bitmapFromFile = BitmapUtils.getBitmapFromFile(photo, zoomW, zoomH);
                                    if (bitmapFromFile != null) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                popLatestPhoto(bitmapFromFile, photoPath);
                                            }
                                        });
                                    }
                                }
                            }

                        }

                    }
                }.start();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // do nothing
            }
        });
    }


    /**
     * Shows a focusable 74 by 110 dp popup with the photo directly above the add button. With the
     * button at screen y 1800 and a popup height of 330 px, the popup top lands at 1470, so its
     * bottom meets the button.
     */
    private void popLatestPhoto(final Bitmap bitmap, final String path) {
        View addButton = layout_comment.findViewById(R.id.btn_add);
        View popContentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_latestphoto_pop, null);
        ImageView image = (ImageView) popContentView.findViewById(R.id.img_head);
        image.setImageBitmap(bitmap);
        int w = UiUtil.dp2px(mActivity, 74);
        int h = UiUtil.dp2px(mActivity, 110);
        final PopupWindow popupWindow = new PopupWindow(popContentView, w, h, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own handling.
        popupWindow.setTouchInterceptor((v, event) -> false);
        // Tapping the thumbnail opens the upload screen for that photo and closes the popup.
        image.setOnClickListener(v -> {
            gotoUploadActivity(path, getAppId());
            popupWindow.dismiss();
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        int[] location = new int[2];
        addButton.getLocationOnScreen(location);
        popupWindow.showAtLocation(addButton, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
    }

    /**
     * Sends the same extras and request code 111 as the add button, plus "latest_photo_path"
     * naming the photo.
     */
    private void gotoUploadActivity(String photoPath, String xid) {
        Intent uploadIntent = new Intent(mActivity, UploadActivity.class);
        uploadIntent.putExtra("type_from", UploadActivity.TYPE_FROM_COMMENT);
        uploadIntent.putExtra("pid", projectId);
        uploadIntent.putExtra("xid", xid);
        uploadIntent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
        uploadIntent.putExtra("latest_photo_path", photoPath);
        startActivityAnimforResult(uploadIntent, 111);
    }
}
