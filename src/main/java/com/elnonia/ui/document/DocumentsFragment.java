/*
 * Lists a project's top-level documents, opens one on tap and offers deletion on long press. The
 * list is fetched in onStart only when the static isRefresh is set: onCreate sets it, the details
 * screen sets it after changes, and onStart clears it after checking. Fetched documents with an
 * empty parent id fill the shared data list behind the adapter, and an image shows when that list
 * is empty. The hosting activity must be a ProjectApplicationActivity, whose project id and
 * progress indicator are used.
 */
package com.elnonia.ui.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.base.Permission;
import com.solrevia.core.director.Director;
import com.solrevia.core.document.Document;
import com.solrevia.core.document.DocumentManager;

import java.util.ArrayList;

public class DocumentsFragment extends BaseFragment {

    private View parentview;
    /**
     * Static, so it is shared by every instance and can be set by DocumentDetailsActivity without
     * a reference to this fragment.
     */
    public static boolean isRefresh;
    private ImageView img_empty;
    private ListView lv_pages;
    private ProjectApplicationActivity mActivity;
    /**
     * Created in onAttach before onCreateView wraps it in the adapter; later loads change this
     * same list in place rather than replacing it.
     */
    private ArrayList<Document> data;
    private ListViewDocumentAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type throws ClassCastException here.
        mActivity = (ProjectApplicationActivity) activity;
        data = new ArrayList<Document>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared even when no fetch ran, so a start while not added drops the pending
        // reload.
        if (isAdded() && isRefresh) {
            httpGetDocuments(mActivity.mProjectId);
        }
        isRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentview = inflater.inflate(R.layout.fragment_listview, container, false);
        img_empty = (ImageView) parentview.findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.empty_page);

        lv_pages = (ListView) parentview.findViewById(R.id.lv);
        adapter = new ListViewDocumentAdapter(mActivity, data);
        lv_pages.setAdapter(adapter);
        lv_pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Document doc = data.get(position);
                String pageUrl = doc.getProviderUrl();
                // Provider 1 opens the provider URL in a web view; any other value opens the
                // details screen as a list launch, so that screen applies its permission rules.
                if (doc.getProvider() == 1) {
                    String pageName = doc.getName();
                    Intent intent = new Intent();
                    intent.putExtra("url", pageUrl);
                    intent.putExtra("title", pageName);
                    intent.setClass(DocumentsFragment.this.mActivity, WebViewActivity.class);
                    startActivityAnim2(intent);
                } else {
                    Intent intent = new Intent(mActivity, DocumentDetailsActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("projectId", mActivity.mProjectId);
                    intent.putExtra("documentId", doc.getDocumentId());
                    startActivityAnim(intent);
                }
            }
        });
        lv_pages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsAgent.onLogEvent(EventNames.page_delete);
                // The press is logged and consumed either way, but the dialog opens only with
                // ACCESS_APPLICATIONS on this project.
                if (Director.getInstance().hasPermission(Permission.Project.ACCESS_APPLICATIONS, mActivity.mProjectId))
                    showDialog_delete(position);
                return true;
            }
        });

        return parentview;
    }

    private void showDialog_delete(int position) {
        // The document is captured when the dialog opens, so confirming deletes that item even if
        // the list reloads meanwhile.
        final Document document = data.get(position);
        final String documentName = document.getName();
        String msg = getStringIfAdded(R.string.confirm_delete) + "“" + documentName + "”?";
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(mActivity, R.style.theDialog);
        // Confirm sits on the negative button and cancel on the positive one; cancel's listener is
        // empty, so it only closes the dialog.
        AlertDialog dialogcomfirm = builder.setTitle(R.string.delete).setMessage(msg)
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        httpDeleteDocument(document.getDocumentId(), document.getProjectId());
                    }
                })
                .setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialogcomfirm.show();
    }

    private void httpGetDocuments(final String pid) {
        mActivity.getProgress().show();
        DocumentManager.getInstance().getDocumentsByProjectId(pid, new WebApiWithObjectsResponse() {

            @Override
            public void onSuccess(final Object[] array) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled; TextUtils.isEmpty keeps documents
                        // whose parent id is null or empty, so 5 returned with 2 parented leaves 3
                        // shown.
                        data.clear();
                        // The cast expects the manager to deliver a Document array.
                        Document[] documents = (Document[]) array;
                        for (Document d : documents) {
                            if (TextUtils.isEmpty(d.getParentId())) {
                                data.add(d);
                            }
                        }
                        mActivity.getProgress().dismiss();
                        adapter.notifyDataSetChanged();
                        // The empty image is toggled after the adapter is notified, from the
                        // filtered count rather than the returned count.
                        if (data.size() > 0) {
                            img_empty.setVisibility(View.GONE);
                        } else {
                            img_empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public boolean onFailure(String errorcode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getProgress().dismiss();
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.get_document_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(errorcode);
            }
        });
    }

    private void httpDeleteDocument(String docId, final String pid) {
        // No progress is shown for the delete itself; success reloads the whole list through
        // httpGetDocuments, which shows its own progress.
        DocumentManager.getInstance().moveDocumentToTrash(docId, pid, new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProjectUtil.showToast(mActivity,
                                getResources().getString(R.string.delete_document_success), Toast.LENGTH_SHORT);
                        httpGetDocuments(pid);
                    }
                });
            }

            @Override
            public boolean onFailure(String errorcode) {
                ProjectUtil.showToast(mActivity,
                        getResources().getString(R.string.delete_document_failed), Toast.LENGTH_SHORT);
                // Returning the base result keeps whatever default failure handling the response
                // class applies.
                return super.onFailure(errorcode);
            }
        });
    }
}
