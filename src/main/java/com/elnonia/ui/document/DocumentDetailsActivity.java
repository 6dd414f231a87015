/*
 * Shows one document's details through a list adapter, loads it from the server once, and offers
 * delete, share and viewer-member changes. onCreate reads the launch type, document id and
 * notification id from the intent. onStart fills the adapter from the local cache and, on the
 * first start only, requests the document; that request's success reads the cache again and then
 * loads comments. Each request method defined here shows the shared progress indicator and
 * dismisses it on the UI thread whether the call succeeds or fails. Successful deletes and viewer
 * changes set DocumentsFragment.isRefresh so the list reloads on its next start.
 */
package com.elnonia.ui.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.utils.AppsUtils;
import com.elnonia.core.utils.DateUtil;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.applicationdetails.DetailAdapterBase;
import com.elnonia.ui.applicationdetails.DetailBaseActivity;
import com.elnonia.ui.applicationdetails.ListViewDocumentDetailAdapter;
import com.elnonia.ui.message.NotifierUtil;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.ApplicationType;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;

import java.text.MessageFormat;
import java.util.ArrayList;

public class DocumentDetailsActivity extends DetailBaseActivity {

    /**
     * Values of the "type" intent extra that say where the screen was opened from; a missing extra
     * counts as TYPE_FROM_DOCUMENTLIST, and DocumentsFragment passes the literal 2 for it.
     */
    public final static int TYPE_FROM_MSG = 0;
    public final static int TYPE_FROM_NOTIFY = 1;
    public final static int TYPE_FROM_DOCUMENTLIST = 2;

    /**
     * Chooses the extra work done in onCreate and whether onCreateOptionsMenu applies
     * permission-based visibility.
     */
    public int type;
    String documentId;
    ListViewDocumentDetailAdapter adapter;
    Document mDocument;

    /**
     * Notification id, used only for TYPE_FROM_NOTIFY launches to mark that notification as read.
     */
    private String nid;
    /**
     * Limits the server fetch to the first onStart of this instance; later starts, such as
     * returning from a picker, only reread the cache.
     */
    private boolean isFirstTime = true;

    @Override
    public DetailAdapterBase initAdapter() {
        // Kept in a field so fetchDataFromCache and the request callbacks can push a new document
        // into the same adapter.
        adapter = new ListViewDocumentDetailAdapter(this, data);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onLogEvent(EventNames.page_detail);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", TYPE_FROM_DOCUMENTLIST);
        documentId = intent.getStringExtra("documentId");
        nid = intent.getStringExtra("nid");
        // A message launch also fetches the project, a notification launch marks the notification
        // read, and a list launch does neither.
        switch (type) {
            case TYPE_FROM_MSG:
                httpGetProject(projectId);
                break;
            case TYPE_FROM_NOTIFY:
                NotifierUtil.httpMarkNotificationAsRead(nid);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading the cache before the fetch lets stored data appear at once; the fetch's success
        // reads the cache again.
        fetchDataFromCache(false);
        if (isFirstTime) {
            httpGetDocument(documentId, projectId);
            isFirstTime = false;
        }
        // The offline banner is checked on every start, so it reflects connectivity at the time
        // the screen returns.
        if (NetUtils.isNetworkAvailable()) {
            tv_unConnect.setVisibility(View.INVISIBLE);
        } else {
            tv_unConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays null until onCreateOptionsMenu runs, and updateActionbarMenu does nothing while it is
     * null.
     */
    private Menu menu_actionbar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu_actionbar = menu;
        getMenuInflater().inflate(R.menu.actionbar_item_detail_page, menu);
        MenuItem actionItem_more = menu.findItem(R.id.actionbar_more);
        // The cast expects the menu resource to bind a MoreActionProvider to actionbar_more; the
        // provider is then given this activity.
        MoreActionProvider actionProvider_more = (MoreActionProvider) MenuItemCompat
                .getActionProvider(actionItem_more);
        actionProvider_more.setActivity(this);
        // Only list launches apply permission rules; other launches leave the menu and the comment
        // box as inflated.
        if (type == TYPE_FROM_DOCUMENTLIST) {
            updateActionbarMenu();
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            default:
                break;

        }
        // Returns true for every item, so unhandled ids are also reported as consumed.
        return true;
    }

    @Override
    public void onDeleteAttachmentEvent(DeleteAttachmentEvent event) {

    }

    @Override
    public int getAppType() {
        return 5;
    }

    @Override
    public String getAppId() {
        // The document id serves as the application id for the base class.
        return documentId;
    }

    @Override
    public void fetchDataFromCache(boolean isLatest) {
        // The project name changes only when the project is in the cache; otherwise it keeps its
        // earlier value.
        Project project = ProjectManager.getInstance().fetchProjectFromCacheByProjectId(projectId);
        if (project != null) {
            projectName = project.getName();
        }
        mDocument = DocumentManager.getInstance().fetchDocumentFromCacheByDocumentId(documentId);
        //判断文档是否删除
        if (mDocument != null) {
            // A deleted document opens a dialog that closes the screen, but the document is still
            // handed to the adapter below.
            if (mDocument.isDeleted()) {
                showDialog_error(R.string.page_dialog_delete);
            }
        }
        // mDocument is null when the document is not yet cached, and that null is passed to the
        // adapter as is.
        adapter.setData(mDocument);
        adapter.notifyDataSetChanged();
    }

    private void updateActionbarMenu() {
        if (menu_actionbar != null) {
            // ACCESS_APPLICATIONS decides the "more" menu and COMMENT decides the comment box,
            // each checked against the current projectId.
            if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, projectId)) {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(true);
            } else {
                menu_actionbar.findItem(R.id.actionbar_more).setVisible(false);
            }
            if(!Director.getInstance().hasPermission(Permission.Project.COMMENT, projectId)){
                // INVISIBLE keeps the comment box's space in the layout instead of collapsing it.
                layout_comment.setVisibility(View.INVISIBLE);
            }else{
                layout_comment.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; super still receives every result, cancelled ones
        // included.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 24 sends the result to mention handling in the comment box, 111 to
                // an upload, and 10 to the viewer-member update.
                case 24:
                    atMember(data, membersId_at, et_comment);
                    break;
                case 111:
                    readyToUpload(data);
                    break;
                case 10:
                    // Expects the result to carry a membersId list; a list of three ids becomes a
                    // String array of length three.
                    ArrayList<String> membersId = data.getStringArrayListExtra("membersId");
                    String[] uids = membersId.toArray(new String[membersId.size()]);
                    httpSetDocumentViewingMembers(uids);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void httpGetDocument(String docId, String pid) {
        // The returned object is not used; the screen is rebuilt from the cache, then comments are
        // requested with 5 as the second argument.
        progress.show();
        DocumentManager.getInstance().getDocumentById(docId, pid, new WebApiWithObjectResponse() {

            @Override
            public void onSuccess(Object object) {
                DocumentDetailsActivity.this.runOnUiThread(() -> {
                    progress.dismiss();
                    fetchDataFromCache(false);
                    httpGetComments(docId, 5);
                });
            }

            @Override
            public boolean onFailure(String errorcode) {
                DocumentDetailsActivity.this.runOnUiThread(() -> {
                    progress.dismiss();
                    ProjectUtil.showToast(mActivity, R.string.get_document_failed, Toast.LENGTH_SHORT);
                });
                // Returning the base result keeps whatever default failure handling the response
                // class applies.
                return super.onFailure(errorcode);
            }

        });
    }

    private void httpSetDocumentViewingMembers(final String[] uids){
        progress.show();
        DocumentManager.getInstance().setViewingMembers(uids, documentId, projectId, new WebApiResponse() {

            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    progress.dismiss();
                    // The document is reread from the cache so the adapter shows the new viewer
                    // list.
                    mDocument = DocumentManager.getInstance().fetchDocumentFromCacheByDocumentId(documentId);
                    adapter.setData(mDocument);
                    // The flag is set before notifyDataSetChanged so it is in place when the
                    // adapter rebuilds its views.
                    adapter.isupdateWatchers = true;
                    adapter.notifyDataSetChanged();
                    // Marks the document list stale so DocumentsFragment reloads on its next
                    // start.
                    DocumentsFragment.isRefresh = true;
                });
            }

            @Override
            public boolean onFailure(String errorcode) {
                runOnUiThread(() -> {
                    progress.dismiss();
                    ProjectUtil.showToast(mActivity,
                            getResources().getString(R.string.set_viewingmembers_falied),
                            Toast.LENGTH_SHORT);
                });
                return super.onFailure(errorcode);
            }
        });
    }

    private void showDialog_error(int titleid) {
        // Needs mDocument to be non-null, which fetchDataFromCache checks before calling; the
        // elapsed-time text since the last update fills the {0} slot of the title resource.
        String date = DateUtil.passedTime2(mDocument.getLastUpdatedAt());
        String title = MessageFormat.format(getString(titleid), date);
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity,
                R.style.theDialog);
        AlertDialog dialogcomfirm = builder
                .setTitle(R.string.tips)
                .setMessage(title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 让activity死掉
                        finishAnim();
                    }
                })
                .create();
        // Back cannot dismiss the dialog, so OK, which finishes the screen, is the only way out.
        dialogcomfirm.setCancelable(false);
        // Skips showing when the screen is already closing, so no dialog is attached to a window
        // that is going away.
        if (!isFinishing()) {
            dialogcomfirm.show();
        }
    }

    /**
     * Receives sub-menu ids; delete and share need a loaded document, otherwise the click only
     * logs its analytics event.
     */
    public void onClickSubMenu(int itemId) {
        switch (itemId) {
            case R.id.actionbar_delete:
                AnalyticsAgent.onLogEvent(EventNames.page_more_delete);
                if (mDocument != null) {
                    httpDeleteDocument(mDocument.getDocumentId(), mDocument.getProjectId());
                }
                break;
            case R.id.actionbar_share:
                AnalyticsAgent.onLogEvent(EventNames.document_share);
                if (mDocument != null) {
                    // The share uses the ids held in fields but takes the name from the loaded
                    // document.
                    AppsUtils.shareAppWithPassword(mActivity, ApplicationType.DOCUMENT.getValue(), documentId, projectId, mDocument
                            .getName(), R.id.layout_main);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the document to the trash; on success the list is flagged for reload and this screen
     * closes.
     */
    private void httpDeleteDocument(String docId, final String pid) {
        progress.show();
        DocumentManager.getInstance().moveDocumentToTrash(docId, pid, new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(() -> {
                    progress.dismiss();
                    ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_document_success),
                            Toast.LENGTH_SHORT);
                    DocumentsFragment.isRefresh = true;
                    finishAnim();
                });
            }

            @Override
            public boolean onFailure(String errorcode) {
                mActivity.runOnUiThread(() -> {
                    progress.dismiss();
                    ProjectUtil.showToast(mActivity, getResources().getString(R.string.delete_document_failed), Toast.LENGTH_SHORT);
                });
                return super.onFailure(errorcode);
            }
        });
    }
}
