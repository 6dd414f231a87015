/*
 * Lists a project's posts in pages, requested with the sort key last_reply_date, and adds a
 * load-more footer button below them. onAttach sets the sort key, captures the host activity and
 * creates the posts list, and onCreateView builds the list, footer and adapter. onStart, when tab
 * 2 is current and the static refresh flag is set, resets paging and requests the first page. The
 * footer button requests further posts from pageOffset, a tap opens PostDetailsActivity, and a
 * long press offers deletion behind a confirmation when the project grants EDIT.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsEvents;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.core.utils.ProjectPermissions;
import com.elnonia.data.entity.Post;
import com.elnonia.ui.post.PostDetailsActivity;

import java.util.ArrayList;

public class PostsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ListView listView;
    private Button loadMoreButton;
    ArrayList posts;
    PostListAdapter adapter;
    ProjectInfoActivity projectActivity;
    ImageView emptyImage;
    View footerView;
    String sortKey;
    /**
     * Offset sent with each request; onStart sets it back to 0 before the first page.
     */
    long pageOffset = 0;
    /**
     * onStart sends this value as the request size, while the load-more button sends the string
     * "20".
     */
    int pageSize = 20;
    /**
     * Set true by the load-more button and set false again by onStart's fresh load.
     */
    boolean loadMoreRequested = false;
    /**
     * While true, the load-more button starts no request and only shows the host's progress
     * dialog.
     */
    boolean noMorePosts = false;
    public static boolean shouldRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sortKey = "last_reply_date";
        projectActivity = (ProjectInfoActivity) activity;
        posts = new ArrayList();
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
        emptyImage.setImageResource(R.drawable.empty_page_posts);
        // Inflated without a parent because the list adds it as a footer view, not as a child of a
        // container.
        footerView = projectActivity.getLayoutInflater().inflate(com.elnonia.R.layout.liste_footer_load_more, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        // Removes the divider drawn between rows.
        listView.setDivider(null);
        loadMoreButton = (Button) footerView.findViewById(R.id.button_load_more);
        loadMoreButton.setOnClickListener(this);
        adapter = new PostListAdapter(projectActivity, posts);
        // Starts invisible; an invisible view still takes its space at the end of the list.
        footerView.setVisibility(View.INVISIBLE);
        // Added before setAdapter, as older platform versions require; passing false as
        // isSelectable keeps the footer from firing item clicks.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a footer but no header, so item positions index posts directly.
                Post post = (Post) posts.get(position);
                Intent intent = new Intent(projectActivity, PostDetailsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("project", projectActivity.project);
                intent.putExtra("post", post);
                openActivity(intent);
                
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FlurryAgent.logEvent(AnalyticsEvents.POST_LONG_CLICK);
                // Deletion needs a loaded project whose permission bits include EDIT; otherwise
                // the press is consumed with no dialog.
                if (projectActivity.project != null
                        && (projectActivity.project.permissions & ProjectPermissions.EDIT) <= 0)
                    return true;

                if (projectActivity.project == null)
                    return true;
                final Post post = (Post) posts.get(position);
                String title = post.title;
                // For a post titled Release notes this gives the confirm_delete text followed by
                // “Release notes”?.
                String message = getStringById(R.string.confirm_delete) + "\u201c" + title + "\u201d?";
                // The OK label sits on the negative button and starts the delete; the Cancel label
                // on the positive button only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(projectActivity, R.style.DialogStyle)
                        .setTitle(R.string.dialog_title_delete).setMessage(message)
                        .setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Arguments are the project id, the "posts" collection name and
                                // the post id.
                                PostDeleteTask task = new PostDeleteTask(PostsFragment.this, (byte) 0);
                                task.execute(new String[] {
                                        post.projectId, "posts", post.id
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
        // Loads only with tab 2 current, the fragment added and the flag set; the flag is cleared
        // afterwards in every case.
        if (projectActivity.currentTab == 2 && isAdded() && shouldRefresh) {
            // Paging restarts so the first request asks for pageSize posts from offset 0.
            pageOffset = 0;
            loadMoreRequested = false;
            PostsLoadTask task = new PostsLoadTask(this, (byte) 0);
            task.execute(new String[] {
                    projectActivity.projectId, pageSize + "", pageOffset + "", sortKey
            });
        }
        shouldRefresh = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_load_more:
                loadMoreRequested = true;
                // The flag is set before this check, so it becomes true even when no request
                // follows.
                if (noMorePosts) {
                    projectActivity.getProgressDialog().show();
                } else {
                    PostsLoadTask task = new PostsLoadTask(this, (byte) 0);
                    // Arguments are the project id, size "20", the current offset and the sort
                    // key; e.g. with pageOffset 40 this asks for 20 posts starting at offset 40.
                    task.execute(new String[] {
                            projectActivity.projectId, "20", pageOffset + "", sortKey
                    });
                }
                
                break;
        }
    }
}
