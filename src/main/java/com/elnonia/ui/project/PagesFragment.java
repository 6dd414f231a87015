/*
 * Lists a project's pages inside ProjectInfoActivity, opening a tapped page in PageDetailsActivity
 * and offering deletion on long press behind a confirmation dialog. onAttach captures the host
 * activity and creates the pages list, which onCreateView hands to the adapter. onStart starts a
 * PagesLoadTask only when tab 3 is current, the fragment is added and the static refresh flag set
 * by onCreate is still true.
 */
package com.elnonia.ui.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.data.entity.Page;
import com.elnonia.ui.page.PageDetailsActivity;

import java.util.ArrayList;

public class PagesFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Created in onAttach, so it exists before onCreateView passes it to the adapter; rows index
     * it by position.
     */
    ArrayList pages;
    PageListAdapter adapter;
    ProjectInfoActivity projectActivity;
    ImageView emptyImage;
    /**
     * Static, so the flag is shared by all instances; onStart clears it after its check whether or
     * not a load started.
     */
    public static boolean shouldRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        projectActivity = (ProjectInfoActivity) activity;
        pages = new ArrayList();
    }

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
        emptyImage.setImageResource(R.drawable.empty_page_pages);
        listView = (ListView) rootView.findViewById(R.id.list);
        adapter = new PageListAdapter(projectActivity, pages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Page page = (Page) pages.get(position);
                Intent intent = new Intent(projectActivity, PageDetailsActivity.class);
                // The type extra here is 2, where the files list sends 3 and the posts list sends
                // 1.
                intent.putExtra("type", 2);
                intent.putExtra("project", projectActivity.project);
                intent.putExtra("page", page);
                openActivity(intent);
                
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged before the permission checks, so the event is recorded even when no
                // dialog follows.
                FlurryAgent.logEvent(AnalyticsEvents.PAGE_LONG_CLICK);
                // Deletion needs a loaded project whose permission bits include EDIT; in every
                // other case the press is consumed and nothing opens.
                if (projectActivity.project != null
                        && (projectActivity.project.permissions & ProjectPermissions.EDIT) <= 0)
                    return true;
                if (projectActivity.project == null)
                    return true;
                // Declared final so the delete button's listener can read it.
                final Page page = (Page) pages.get(position);
                String name = page.name;
                // For a page named Roadmap this gives the confirm_delete text followed by
                // “Roadmap”?.
                String message = getStringById(R.string.confirm_delete) + "\u201c" + name + "\u201d?";
                // The OK label sits on the negative button and starts the delete, while the Cancel
                // label sits on the positive button and only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(projectActivity, R.style.DialogStyle)
                        .setTitle(R.string.dialog_title_delete).setMessage(message)
                        .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Arguments are the project id, the "pages" collection name and
                                // the page id.
                                PageDeleteTask task = new PageDeleteTask(PagesFragment.this, (byte) 0);
                                task.execute(new String[] {
                                        page.projectId, "pages", page.id
                                });
                            }
                        }).setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                dialog.show();
                DialogUtils.applyStyle(projectActivity, dialog);
                return true;
            }

        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isAdded is checked along with the tab and the flag, so no load starts for a fragment
        // that is not attached.
        if (projectActivity.currentTab == 3 && isAdded() && shouldRefresh) {
            PagesLoadTask task = new PagesLoadTask(this, (byte) 0);
            task.execute(new String[] {
                projectActivity.projectId
            });
        }
        // Cleared even when no load ran, so returning to tab 3 later needs a new onCreate to set
        // it again.
        shouldRefresh = false;
    }

}
