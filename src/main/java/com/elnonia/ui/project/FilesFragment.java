/*
 * Shows a project's files in a list inside ProjectInfoActivity and routes each row to a folder
 * screen, a details screen, a preview, an image viewer, a send action or a download task. onAttach
 * captures the host activity, onCreateView builds the list and its adapter over the files list,
 * and onStart starts a FilesLoadTask when the static refresh flag is set and the host is on tab 1.
 * A long press, when the project allows editing, opens an options dialog whose text views carry
 * the row position as their tag. onClick reads that tag back to find the FileItem, acts on it, and
 * dismisses the stored dialog.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.base.UrlConstants;
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.core.utils.FileUtils;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.data.entity.FileItem;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.file.FolderActivity;
import com.elnonia.ui.uipublic.ImageActivity;
import com.elnonia.ui.uipublic.PreviewActivity;

import java.util.ArrayList;

public class FilesFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    ListView listView;
    /**
     * Raw list of FileItem entries, shared by reference with the adapter and indexed by row
     * position in every click handler, so its order must match the rows shown.
     */
    ArrayList files;
    FileListAdapter adapter;
    ProjectInfoActivity projectActivity;
    ImageView emptyImage;
    /**
     * Holds the current long-press options dialog so onClick can dismiss it after any option; each
     * long press replaces it.
     */
    AlertDialog dialog;
    /**
     * Static, so one flag covers every instance of this fragment: onCreate sets it and onStart
     * clears it.
     */
    public static boolean shouldRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldRefresh = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_project_details_list, container, false);
        emptyImage = (ImageView) rootView.findViewById(R.id.no_content_placeholder);
        emptyImage.setImageResource(R.drawable.empty_page_files);
        listView = (ListView) rootView.findViewById(R.id.list);
        // A new list is made each time the view is built, so the new adapter starts empty until a
        // load fills it.
        files = new ArrayList();
        // projectActivity is already set here because onAttach runs before onCreateView.
        adapter = new FileListAdapter(projectActivity, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem file = (FileItem) files.get(position);
                
                // Type 1 entries open FolderActivity with the project; every other type opens
                // FileDetailsActivity with type extra 3.
                if (file.type == 1) {
                    FlurryAgent.logEvent(AnalyticsEvents.OPEN_FOLDER);
                    Intent intent = new Intent(projectActivity, FolderActivity.class);
                    intent.putExtra("file", file);
                    intent.putExtra("project", projectActivity.project);
                    openActivity(intent);
                } else {
                    // getChildAt indexes only the visible rows, so the adapter position is shifted
                    // by the first visible position; e.g. position 12 with row 10 at the top gives
                    // child 2.
                    View view2 = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    Intent intent = new Intent(projectActivity, FileDetailsActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("project", projectActivity.project);
                    // Passes the bitmap stored on the row's icon view under the tag_bitmap key;
                    // the cast accepts null when no such tag is set.
                    intent.putExtra("bitmap",
                            (Bitmap) view2.findViewById(R.id.file_icon).getTag(R.id.tag_bitmap));
                    intent.putExtra("file", file);
                    openActivity(intent);
                }
               
            }

        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Consumes the press without a dialog when a project is loaded and its permission
                // bits lack EDIT; with no project loaded the options are still offered.
                if (projectActivity.project != null
                        && (projectActivity.project.permissions & ProjectPermissions.EDIT) <= 0)
                    return true;
                FileItem file = (FileItem) files.get(position);
                View optionsView = LayoutInflater.from(projectActivity).inflate(
                        R.layout.dialog_layout_file_long_click_options, parent, false);
                TextView preViewTextView = (TextView) optionsView.findViewById(R.id.preview);
                TextView downloadTextView = (TextView) optionsView.findViewById(R.id.download);
                TextView sendTextView = (TextView) optionsView.findViewById(R.id.send);

                // The row position stored as each option's tag is the only link onClick has back
                // to the FileItem.
                preViewTextView.setTag(position);
                downloadTextView.setTag(position);
                sendTextView.setTag(position);

                // Type 1 entries keep only download; other files lose preview unless the path is
                // previewable or the type maps to "-1".
                if (file.type == 1) {
                    sendTextView.setVisibility(View.GONE);
                    preViewTextView.setVisibility(View.GONE);
                } else {
                    // "-1" marks a file that opens in the image viewer
                    if (!FileUtils.isPreviewable(file.path) && !"-1".equals(FileUtils.getFileType(file.type, file.path))) {
                        preViewTextView.setVisibility(View.GONE);
                    }
                }
                preViewTextView.setOnClickListener(FilesFragment.this);
                sendTextView.setOnClickListener(FilesFragment.this);
                downloadTextView.setOnClickListener(FilesFragment.this);
                // show() builds and displays the dialog in one step, and the custom style is
                // applied to it after it is shown.
                dialog = new AlertDialog.Builder(projectActivity, R.style.DialogStyle).setTitle(file.name)
                        .setView(optionsView).show();
                dialog.setCanceledOnTouchOutside(true);
                DialogUtils.applyStyle(projectActivity, dialog);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        projectActivity = (ProjectInfoActivity) activity;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Loads only when the flag is set and tab 1 is current; the flag is cleared either way, so
        // a start on another tab skips the load until loadFiles is called or onCreate runs again.
        if (shouldRefresh && projectActivity.currentTab == 1) {
            // Same request as loadFiles: the project id and an empty second argument.
            FilesLoadTask task = new FilesLoadTask(this, (byte) 0);
            task.execute(new String[] {
                    projectActivity.projectId,
                    ""
            });
        }
        shouldRefresh = false;
    }

    /**
     * Starts the same load as onStart but checks neither the current tab nor the refresh flag.
     */
    public final void loadFiles() {
        FilesLoadTask task = new FilesLoadTask(this, (byte) 0);
        task.execute(new String[] {
                projectActivity.projectId,
                ""
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three option views from the long-press dialog use this listener, so the tag is
        // the Integer position set there.
        int position = (Integer) v.getTag();
        FileItem file = (FileItem) files.get(position);
        switch (v.getId()) {
            case R.id.preview: {
                // Types other than "-1" open PreviewActivity with a URL built from
                // FILE_PREVIEW_URL and the file id; "-1" opens ImageActivity with the image URL,
                // the row's cached bitmap and the file name.
                if (!"-1".equals(FileUtils.getFileType(file.type, file.path))) {
                    projectActivity.startActivity(new Intent(projectActivity,
                            PreviewActivity.class).putExtra("url",
                            String.format(UrlConstants.FILE_PREVIEW_URL, file.id)));
                } else {
                    Intent intent = new Intent(projectActivity, ImageActivity.class);
                    intent.putExtra("url", FileUtils.getImageUrl(file.url));
                    // Uses the same first-visible-position offset as the item click handler to
                    // reach the row's icon.
                    intent.putExtra("bitmap", (Bitmap) listView.getChildAt(position - listView.getFirstVisiblePosition())
                            .findViewById(R.id.file_icon).getTag(R.id.tag_bitmap));
                    intent.putExtra("name", file.name);
                    startActivity(intent);
                }
                break;
            }
            case R.id.send: {
                FlurryAgent.logEvent(AnalyticsEvents.SEND_FILE);
                FileUtils.sendFile(file, projectActivity);
                break;
            }
            case R.id.download: {
                FlurryAgent.logEvent(AnalyticsEvents.DOWNLOAD_FILE);
                // The task receives the row position, and the arguments are the project id, the
                // "files" collection name and the file id.
                FileDownloadTask task = new FileDownloadTask(this, position);
                task.execute(new String[] {
                        file.projectId, "files", file.id
                });
                break;
            }
        }
        // Runs after every case, so the options dialog closes whatever was chosen.
        dialog.dismiss();
    }

}
