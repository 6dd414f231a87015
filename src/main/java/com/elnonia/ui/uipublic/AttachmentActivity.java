/*
 * Lists the file attachments of a task, event, topic, document or comment, chosen by the "type"
 * extra (1, 2, 4, 5 or 8). getDataFromNet fetches the first four from the server, while comment
 * attachments are looked up in the file cache. Both paths end in refreshData, which refills the
 * list the adapter shares. The static isRefresh flag decides whether onStart reloads; it is set on
 * creation and whenever an upload starts from the add submenu. The add menu reaches onClickSubMenu
 * through AddActionProvider, and leaving with back or home returns the attachment count as the
 * result.
 */
package com.elnonia.ui.uipublic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.TheProgressBar;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.file.File;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.topic.Topic;
import com.solrevia.core.topic.TopicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttachmentActivity extends BaseActivity {

    private ListView lv_attachment;
    private List<File> files;
    private ListViewAttachmentAdapter adapter;
    private int type;
    private String projectId;
    private String appId;
    private TheProgressBar progress;
    /**
     * Static, so all instances share it; onStart clears it after loading.
     */
    public static boolean isRefresh = false;
    private Task task;
    private Event event;
    private Topic topic;
    private Document document;
    private Comment comment;

    private ImageView empty;
    /**
     * When false, the add menu item is hidden and the adapter is told through setCurd.
     */
    public boolean curd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onStart so that the first start always loads.
        isRefresh = true;
        setContentView(R.layout.activity_listview);
        empty = (ImageView) findViewById(R.id.img_empty);
        empty.setImageResource(R.drawable.empty_attachment);
        initToolBarAndSetSupportActionBar(R.string.attachments, true);

        // Defaults to 1, a task, when the extra is absent.
        type = getIntent().getIntExtra("type", 1);

        curd = getIntent().getBooleanExtra("curd", true);

        // Each lookup must find the item in its cache, or reading its project id throws. For type
        // 8 only the comment is kept, and appId and projectId stay null. Any other type leaves all
        // of them null, and getData later shows the empty image.
        switch (type) {
            case 1:
                appId = getIntent().getStringExtra("taskId");
                task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(appId);
                projectId = task.getProjectId();
                break;
            case 2:
                appId = getIntent().getStringExtra("eventId");
                event = EventManager.getInstance().fetchEventFromCacheByEventId(appId);
                projectId = event.getProjectId();
                break;
            case 4:
                appId = getIntent().getStringExtra("topicId");
                topic = TopicManager.getInstance().fetchTopicFromCacheByTopicId(appId);
                projectId = topic.getProjectId();
                break;
            case 5:
                appId = getIntent().getStringExtra("documentId");
                document = DocumentManager.getInstance().fetchDocumentFromCacheByDocumentId(appId);
                projectId = document.getProjectId();
                break;
            case 8:
                String commentId = getIntent().getStringExtra("commentId");
                comment = CommentManager.getInstance().fetchCommentFromCacheById(commentId);
                break;
        }
        files = new ArrayList<File>();
        lv_attachment = (ListView) findViewById(R.id.lv);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.layout_header);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progress = new TheProgressBar(mActivity, R.id.layout_main, params);
        // The adapter gets the same list object that refreshData clears and refills.
        adapter = new ListViewAttachmentAdapter(this, type, (ArrayList) files);

        View view = getLayoutInflater().inflate(R.layout.layout_more_attachment,
                lv_attachment, false);

        adapter.setId(appId);

        // The footer is added as not selectable and then hidden, so it takes up space but cannot
        // be tapped.
        lv_attachment.addFooterView(view, null, false);
        view.setVisibility(View.INVISIBLE);

        lv_attachment.setAdapter(adapter);

        adapter.setCurd(curd);

        lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final File file = files.get(position);
                // The icon view carries the file's URL as a tag; when that URL is empty, the tap
                // does nothing.
                String url = (String) view.findViewById(R.id.img_icon).getTag(R.id.tag_img_url);
                if (!"".equals(url)) {
                    // Files with a supported preview open in PreviewActivity; the rest open in the
                    // gallery for this item.
                    if (FileUtils.hasPreview(files.get(position).getExtension())) {
                        mActivity.startActivity(new Intent(mActivity, PreviewActivity.class).putExtra("url", url));
                    } else {
                        FileGalleryActivity.openGallery(mActivity, appId, file.getFileId(), type);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only when the flag is set, so returning from a screen that did not set it keeps
        // the current list.
        if (isRefresh) {
            getData();
            isRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        // Closes the adapter's menu before the activity pauses.
        adapter.dismissMenu();
        super.onPause();
    }

    private void getData() {
        switch (type) {
            case 1:
            case 2:
            case 4:
            case 5:
                getDataFromNet();
                break;
            case 8:
                // Only cached files are listed: with three ids and one of them missing from the
                // cache, two rows appear.
                String[] fids = comment.getAttachments();
                List<File> files = new ArrayList<File>();
                for (String fid : fids) {
                    File file = FileManager.getInstance().fetchFileFromCacheByFileId(fid);
                    if (file != null) files.add(file);
                }
                refreshData(files);
                break;
            default:
                empty.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void refreshData(List<File> files) {
        this.files.clear();
        this.files.addAll(files);
        // Checks the incoming list, which is the same size as the refilled one.
        if (files.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Comment attachments have no add menu
        if (type != 8) {
            // The provider is given this activity so that its submenu entries call onClickSubMenu.
            getMenuInflater().inflate(R.menu.actionbar_item_attachment, menu);
            MenuItem actionItem_more = menu.findItem(R.id.actionbar_add);
            AddActionProvider actionProvider_more = (AddActionProvider) MenuItemCompat.getActionProvider(actionItem_more);
            actionProvider_more.setActivity(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult();
                finishAnim();
                break;
        }
        // Returns true for every item, whether or not it was handled.
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!curd) {
            MenuItem menuAdd = menu.findItem(R.id.actionbar_add);
            // The null check covers type 8, where no menu was inflated and the item does not
            // exist.
            if (menuAdd != null) {
                menuAdd.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void onClickSubMenu(int menuId) {
        Intent intent = new Intent(mActivity, UploadActivity.class);
        intent.putExtra("attachment", true);
        intent.putExtra("type_from", type);
        intent.putExtra("pid", projectId);
        intent.putExtra("xid", appId);
        // Only the two known ids start UploadActivity, but isRefresh is set either way, so the
        // list reloads on the next start.
        switch (menuId) {
            case R.id.actionbar_add_newpicture:
                intent.putExtra("type_to", UploadActivity.TYPE_TO_CAMERA);
                startActivity(intent);
                break;
            case R.id.actionbar_add_picture:
                intent.putExtra("type_to", UploadActivity.TYPE_TO_ALBUM);
                startActivity(intent);
                break;
        }
        isRefresh = true;
    }

    private void setResult() {
        // Reports how many files are listed right now, under the extra "attchment_count".
        setResult(RESULT_OK, new Intent().putExtra("attchment_count", files.size()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getDataFromNet() {
        ApplicationType applicationType;
        // Any type other than 1, 2, 4 and 5 maps to UNKNOWN, though getData calls this method only
        // for those four.
        switch (type) {
            case 1:
                applicationType = ApplicationType.TASK;
                break;
            case 2:
                applicationType = ApplicationType.EVENT;
                break;
            case 4:
                applicationType = ApplicationType.TOPIC;
                break;
            case 5:
                applicationType = ApplicationType.DOCUMENT;
                break;
            default:
                applicationType = ApplicationType.UNKNOWN;
        }
        FileManager.getInstance().getAttachmentsByApplicationType(applicationType, appId, projectId, new WebApiWithObjectsResponse() {
            @Override
            public void onSuccess(final Object[] objects) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is dismissed on success and on failure alike.
                        progress.dismiss();
                        // Skips the update once the activity is finishing; otherwise the objects
                        // must be a File array for the cast below.
                        if (!isFinishing())
                            refreshData(Arrays.asList((File[]) objects));
                    }
                });
            }

            @Override
            public boolean onFailure(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.get_attachment_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(error);
            }
        });
    }
}
