/*
 * Shows the active projects in a pull-to-refresh list whose header holds a row of starred-project
 * buttons. Tapping a project opens its task board, and a long press opens a star/unstar dialog.
 * Network calls through ProjectManager and TeamManager never touch the views directly; each
 * success ends in fetchDataFromCache, which rebuilds mData and mStarredData from ProjectUtil and
 * then updates the header and adapter on the UI thread. onViewCreated must build the header before
 * any cache result arrives, because fetchDataFromCache writes into the header views and
 * makeStarredView uses the font loaded with them.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.elnonia.R;
import com.elnonia.core.base.BaseFragment;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.StarredProjectsLayout;
import com.elnonia.data.entity.Eproject;
import com.elnonia.data.entity.IEntity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.api.WebApiWithObjectsResponse;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.team.Team;
import com.solrevia.core.team.TeamManager;

import java.util.ArrayList;
import java.util.List;

public class ProjectsFragment extends BaseFragment {
    /**
     * Static, so every instance shares it. onStart fetches from the network only while it is true
     * and sets it to false after that fetch. It is public, so other code can set it back to true
     * to get one more fetch on the next onStart.
     */
    public static boolean ifRefresh = true;
    private RecyclerViewProjectsAdapter mAdapter;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place and never replaced.
     */
    private List<IEntity> mData = new ArrayList<>();
    /**
     * Starred entities from the last cache read; the header buttons are rebuilt from it.
     */
    private List<IEntity> mStarredData = new ArrayList<>();
    private View mStarredClassify;
    /**
     * Set in onAttach; the host activity must be a MainActivity or that cast fails.
     */
    private MainActivity mMainActivity;
    private XRecyclerView mRecyclerView;
    /**
     * Written by showDialog_pref each time a dialog opens, and read only when the dialog text is
     * tapped. It therefore holds the opposite of the starred state of the project whose dialog was
     * opened last.
     */
    private boolean isStarredToSet = false;//用以做星标切换
    /**
     * Kept so httpStarProjectById can dismiss the dialog that started it.
     */
    private AlertDialog dialog_prefs;
    private StarredProjectsLayout mHeaderShowView;
    /**
     * Icon font loaded in getHeaderLayout; makeStarredView draws each project's icon glyph with
     * it.
     */
    private Typeface mFace;
    private ImageView mEmptyView;

    public static ProjectsFragment newInstance() {
        return new ProjectsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xrecyclerview, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        mEmptyView = (ImageView) view.findViewById(R.id.img_empty);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mMainActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new MainRecyclerViewDecoration(mRecyclerView));
        mAdapter = new RecyclerViewProjectsAdapter(mMainActivity, this, mData, true);
        mRecyclerView.setAdapter(mAdapter);

        // A zero-height transparent footer with load-more disabled means the list never pages;
        // only pull-to-refresh reloads it.
        View footer = new View(mActivity);
        footer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        mRecyclerView.setFootView(footer);

        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView
                .setLoadingListener(new XRecyclerView.LoadingListener() {

                    @Override
                    public void onRefresh() {
                        // A pull always reruns the network load, whatever ifRefresh holds. The
                        // spinner is stopped by refreshComplete, either in fetchDataFromCache or
                        // in a failure callback.
                        httpGetData();
                    }

                    @Override
                    public void onLoadMore() {

                    }
                });
        mRecyclerView.addHeaderView(getHeaderLayout());

        mAdapter.setOnItemClickListener(onItemClickListener());
        mAdapter.setOnItemLongClickListener(onItemLongClickListener());


    }


    private OnItemClickListener onItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View holderItemView) {
                // The click position indexes mData directly, and the cast requires every item in
                // mData to be an Eproject.
                gotoClicked((Eproject) mData.get(position));
            }
        };
    }


    private OnItemLongClickListener onItemLongClickListener() {
        return new OnItemLongClickListener() {
            @Override
            public boolean onLongClick(int position, View v) {
                // The pressed item view is only the parent for the dialog layout's params, because
                // showDialog_pref inflates with attachToRoot false.
                showDialog_pref((Eproject) mData.get(position), (ViewGroup) v);
                return true;
            }
        };
    }

    private View getHeaderLayout() {
        View view = LayoutInflater.from(mMainActivity).inflate(R.layout.recyclerview_md_projects_header_layout, null, false);
        mHeaderShowView = (StarredProjectsLayout) view.findViewById(R.id.starred_projects_layout);
        mStarredClassify = view.findViewById(R.id.classify_1);
        TextView tv_l = (TextView) mStarredClassify.findViewById(R.id.tv_title);
        tv_l.setText(R.string.menu_starProject);

        // The glyph strings that makeStarredView looks up are drawn with this asset font.
        mFace = Typeface.createFromAsset(mActivity.getAssets(), "fonts/fontawesome-webfont.ttf");
        return view;
    }


    private void refreshHeaderShowView() {
    }

    private View makeStarredView(final Eproject project) {
        // The project's foreground symbol, with each '-' changed to '_', is looked up as a string
        // resource name in com.elnonia. For example, "a-b" becomes resource "a_b". getIdentifier
        // returns 0 when no such string exists, and icon_book is used instead.
        String icon_name = project.getApperanceForegroundSymbol().replace("-", "_");
        int String_id = mActivity.getResources().getIdentifier(icon_name, "string", "com.elnonia");
        RelativeLayout layout = (RelativeLayout) View.inflate(mActivity, R.layout.widget_starred_button, null);
        TextView tv1 = (TextView) layout.findViewById(R.id.tv1);
        TextView tv2 = (TextView) layout.findViewById(R.id.tv2);

        String s = "";
        if (String_id == 0) {
            String_id = R.string.icon_book;
        }
        s = mActivity.getResources().getString(String_id);

        tv1.setTypeface(mFace);
        tv1.setText(s);
        tv2.setText(project.getName());

        GradientDrawable shape = (GradientDrawable) layout.getBackground();
        // The background symbol must be a string Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB", or parseColor throws IllegalArgumentException.
        shape.setColor(Color.parseColor(project.getApperanceBackgroundSymbol()));
        tv1.setTextColor(Color.WHITE);
        tv2.setTextColor(Color.WHITE);


        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoClicked(project);
            }

        });


        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A header button has no list item view, so the dialog is inflated without a
                // parent.
                showDialog_pref(project, null);
                return true;
            }
        });
        return layout;
    }


    private void gotoClicked(Eproject projectPosition) {
        Intent intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("projectName", projectPosition.getName());
        intent.putExtra("projectId", projectPosition.getProjectId());
        startActivityAnim(intent);
    }

    private void showDialog_pref(final Eproject project, ViewGroup root) {
        final String projectName = project.getName();
        final String projectId = project.getProjectId();
        int messageId;
        // The dialog offers the opposite of the current state: a starred project gets the unstar
        // text, and isStarredToSet is set to the state that a tap will request.
        if (project.isPreferenceStarred()) {
            messageId = R.string.project_unstar;
            isStarredToSet = false;//符合要设置成未加星状态
        } else {
            messageId = R.string.project_star;
            isStarredToSet = true;//符合要设置成加星状态
        }

        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_longclick, root, false);
        TextView content = (TextView) dialog_view.findViewById(R.id.tv_content);
        content.setText(messageId);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isStarredToSet is read when the text is tapped, not when the dialog was built.
                httpStarProjectById(projectId, isStarredToSet);
            }
        });


        dialog_prefs = new CustomAlertDialogBuilder(mActivity, R.style.theDialog)
                .setTitle(projectName)
                .setView(dialog_view)
                .show();
        dialog_prefs.setCanceledOnTouchOutside(true);
    }


    /**
     * 在onStart时候调用刷新数据。
     */
    @Override
    public void onStart() {
        super.onStart();
        // The network fetch needs both a connection and the flag. The cache reload below runs in
        // every case, so an offline start still shows cached projects.
        if (NetUtils.isNetworkAvailable()) {
            if (ifRefresh) {
                httpGetData();
                ifRefresh = false;
            }
        }

        // The cache is read on a new thread; fetchDataFromCache posts its own view updates back to
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                fetchDataFromCache();
            }
        }.start();
    }

    /**
     * 每次操作了数据后，都要同时进行缓存中数据刷新，和界面数据刷新。(耗时操作)
     */
    void fetchDataFromCache() {
        // Both groupings are copied into new lists before being posted, so the UI thread gets
        // fixed snapshots. The grouping runs on the calling thread: a background thread from
        // onStart, but the UI thread when a network callback calls this method through
        // runOnUiThread.
        final List<IEntity> projects = new ArrayList<IEntity>(ProjectUtil.groupProjects(mMainActivity, false, false));
        final List<IEntity> starred = new ArrayList<IEntity>(ProjectUtil.groupStarredProjects(true));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mData.addAll(projects);
                mStarredData.clear();
                mStarredData.addAll(starred);
                // With no starred projects, both the "starred" label and the button row are
                // hidden.
                if (mStarredData.isEmpty()) {
                    mStarredClassify.setVisibility(View.GONE);
                    mHeaderShowView.setVisibility(View.GONE);
                } else {
                    mStarredClassify.setVisibility(View.VISIBLE);
                    mHeaderShowView.setVisibility(View.VISIBLE);
                    // Old buttons are removed first so repeated refreshes do not duplicate them.
                    // Each Eproject gets a button through putView, and addAll is called once after
                    // the loop.
                    mHeaderShowView.removeAllViews();
                    for (IEntity starredEntity : mStarredData) {
                        if (starredEntity instanceof Eproject) {
                            mHeaderShowView.putView(makeStarredView((Eproject) starredEntity));
                        }
                    }
                    mHeaderShowView.addAll();
                }
                // refreshComplete runs on every cache reload, so it also stops a pull-to-refresh
                // spinner started elsewhere.
                mRecyclerView.refreshComplete();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void httpStarProjectById(final String pid, final boolean isStarred) {
        // The dialog closes before the request is sent, so it is gone whether the request succeeds
        // or fails. dialog_prefs is non-null here because this method runs only from that dialog's
        // text click.
        dialog_prefs.dismiss();
        ProjectManager.getInstance().starProjectById(pid, isStarred, new WebApiResponse() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the whole display is reloaded from cache, so the header row
                        // and the list show the new star state together.
                        fetchDataFromCache();
                    }
                });

            }

            @Override
            public boolean onFailure(String errorString) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure only shows a toast; the list and header keep their old content.
                        ProjectUtil.showToast(mActivity, getResources().getString(R.string.star_project_failed), Toast.LENGTH_SHORT);
                    }
                });
                return super.onFailure(errorString);
            }
        });
    }

    /**
     * Loads active projects from the server; on success the display is reloaded from cache,
     * possibly after a team fetch.
     */
    private void httpGetData() {
        ProjectManager.getInstance().getActiveProjects(new WebApiWithObjectsResponse() {

            @Override
            public boolean onFailure(String errorString) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped and the existing list is left unchanged.
                        mRecyclerView.refreshComplete();
                    }
                });
                return super.onFailure(errorString);
            }

            @Override
            public void onSuccess(Object[] objects) {

                // After the projects load, the team cache is checked. If it is empty, the teams
                // are fetched first, and the display reloads only after that request succeeds; if
                // the team request fails, only the spinner is stopped.
                Team[] teams = TeamManager.getInstance().fetchTeamsFromCache();
                //若无Teams数据，则重新获取Teams数据
                if (teams.length == 0) {
                    TeamManager.getInstance().getTeams(new WebApiWithObjectsResponse() {
                        @Override
                        public void onSuccess(Object[] objects) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchDataFromCache();
                                }
                            });
                        }

                        @Override
                        public boolean onFailure(String errorString) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.refreshComplete();
                                }
                            });
                            return super.onFailure(errorString);
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchDataFromCache();
                        }
                    });
                }

            }
        });

    }
}
