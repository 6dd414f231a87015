/*
 * Runs a global search over projects, tasks, files, events, documents and topics. Projects are
 * matched locally against the cached project list on every rebuild. The other five kinds come from
 * SearchEngine and stay in their lists until the next network search clears them. Each non-empty
 * text change rebuilds the sectioned mResults list at once from what is already held, then queues
 * a SearchFromNetRunnable whose work is posted back to the UI thread. The keyboard search action
 * does the same with trimmed text. mResults mixes section-title Strings with the found objects,
 * and tapping an item opens the matching details screen.
 */
package com.elnonia.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnonia.R;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.HanyuToPinyinUtil;
import com.elnonia.core.view.OnItemClickListener;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.document.Document;
import com.solrevia.core.file.File;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.search.SearchEngine;
import com.solrevia.core.search.SearchResponse;
import com.solrevia.core.task.Task;
import com.solrevia.core.topic.Topic;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as the TextWatcher for its own toolbar field.
 */
public class GlobalSearchActivity extends BaseActivity implements TextWatcher{

    private Toolbar mToolBar;

    private RelativeLayout layout_search;

    private ProgressBar mProgressBar;

    private AutoCompleteTextView et;
    /**
     * Wall-clock millis set each time a SearchFromNetRunnable starts a network search on the UI
     * thread.
     */
    private long mSearchTime;

    /**
     * Replaced in onCreate by Arrays.asList over the cached array, a fixed-size list, so it is
     * only read afterwards; add or clear on it would throw UnsupportedOperationException.
     */
    private List<Project> mAllProjects = new CopyOnWriteArrayList<Project>();//所有项目
    private List<Project> mProjects = new CopyOnWriteArrayList<Project>();//项目
    private List<Task> mTasks = new CopyOnWriteArrayList<>();//任务
    private List<File> mFiles = new CopyOnWriteArrayList<>();//文件
    private List<Event> mEvents = new CopyOnWriteArrayList<>();//日程
    private List<Document> mDocuments = new CopyOnWriteArrayList<Document>();//文档
    private List<Topic> mTopics = new CopyOnWriteArrayList<Topic>();//讨论
    /**
     * Tokens from the last accepted server reply; handed to the adapter in its constructor, so it
     * is cleared and refilled in place.
     */
    private List<String> mTokens = new CopyOnWriteArrayList<String>();//分词
    /**
     * Flat list the adapter renders, made of a String section title followed by the items of that
     * kind; shared by reference with the adapter and the click handler, so it is only cleared and
     * refilled, never reassigned.
     */
    private List<Object> mResults = new CopyOnWriteArrayList<Object>();//搜索结果

    private RecyclerView mRecyclerView;
    private RecyclerViewSearchAdapter mAdapter;
    private RelativeLayout mGlobalSearchHintLayout;
    /**
     * Two worker threads; each task only posts its work to the UI thread.
     */
    private ExecutorService searchExecutorService = Executors.newFixedThreadPool(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        initActionBar();
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);
        // Read once here; searchLocalProjects only ever reads from this snapshot.
        mAllProjects = Arrays.asList(ProjectManager.getInstance().fetchAllProjectsFromCache());
        // The three hint rows share child ids, so each icon and text is reached through its own
        // row view.
        View v1 = findViewById(R.id.global_search_hint_icon_project);
        v1.findViewById(R.id.global_search_hint_icon).setBackgroundResource(R.drawable.global_search_hint_project);
        View v2 = findViewById(R.id.global_search_hint_icon_task);
        v2.findViewById(R.id.global_search_hint_icon).setBackgroundResource(R.drawable.global_search_hint_task);
        View v3 = findViewById(R.id.global_search_hint_icon_file);
        v3.findViewById(R.id.global_search_hint_icon).setBackgroundResource(R.drawable.global_search_hint_file);
        ((TextView)findViewById(R.id.global_search_hint_icon_project).findViewById(R.id.global_search_hint_icon_text))
                .setText(R.string.global_search_hint_icon_project);
        ((TextView)findViewById(R.id.global_search_hint_icon_task).findViewById(R.id.global_search_hint_icon_text))
                .setText(R.string.global_search_hint_icon_task);
        ((TextView)findViewById(R.id.global_search_hint_icon_file).findViewById(R.id.global_search_hint_icon_text))
                .setText(R.string.global_search_hint_icon_file);
        mGlobalSearchHintLayout = (RelativeLayout)findViewById(R.id.global_search_hint_layout);
        mRecyclerView =(RecyclerView)findViewById(R.id.global_search_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mAdapter = new RecyclerViewSearchAdapter(mActivity, mResults, mTokens, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each branch picks the details screen for the result's class and passes its id
                // plus projectId; the "type" values differ per screen and are passed as they
                // stand.
                Intent go2Intent = null;
                // position maps straight into mResults, the list the adapter renders.
                Object result = mResults.get(position);
                if(result instanceof Project){ /** XXXXXXXXXX 项目 XXXXXXXXXX **/
                    Project project = (Project) result;
                    go2Intent = new Intent(mActivity, ProjectTaskBoardActivity.class);
                    go2Intent.putExtra("projectName", project.getName());
                    go2Intent.putExtra("type", 2);
                    go2Intent.putExtra("projectId", project.getProjectId());
                }else if(result instanceof Task){ /** XXXXXXXXXX 任务 XXXXXXXXXX **/
                    Task task = (Task) result;
                    go2Intent = new Intent(mActivity, TaskDetailsActivity.class);
                    go2Intent.putExtra("type", 2);
                    go2Intent.putExtra("taskId", task.getTaskId());
                    go2Intent.putExtra("projectId", task.getProjectId());
                }else if(result instanceof File){ /** XXXXXXXXXX 文件 XXXXXXXXXX **/
                    File file = (File)result;
                    go2Intent = new Intent(mActivity, FileDetailsActivity.class);
                    go2Intent.putExtra("type", 1);
                    go2Intent.putExtra("fileId", file.getFileId());
                    go2Intent.putExtra("projectId", file.getProjectId());
                }else if(result instanceof Event){ /** XXXXXXXXXX 日程 XXXXXXXXXX **/
                    Event event = (Event)result;
                    go2Intent = new Intent(mActivity, EventDetailsActivity.class);
                    go2Intent.putExtra("type", 2);
                    go2Intent.putExtra("eId", event.getEventId());
                    go2Intent.putExtra("projectId", event.getProjectId());
                }else if(result instanceof Document){ /** XXXXXXXXXX 文档 XXXXXXXXXX **/
                    Document document = (Document)result;
                    go2Intent = new Intent(mActivity, DocumentDetailsActivity.class);
                    go2Intent.putExtra("type", 0);
                    go2Intent.putExtra("documentId", document.getDocumentId());
                    go2Intent.putExtra("projectId", document.getProjectId());
                }else if(result instanceof Topic){/** XXXXXXXXXX 讨论 XXXXXXXXXX **/
                    Topic topic = (Topic)result;
                    go2Intent = new Intent(mActivity, TopicDetailsActivity.class);
                    go2Intent.putExtra("type", 2);
                    go2Intent.putExtra("topicId", topic.getTopicId());
                    go2Intent.putExtra("projectId", topic.getProjectId());
                }
                startActivityAnim(go2Intent);
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initActionBar() {
        layout_search = (RelativeLayout) View.inflate(this, R.layout.actionbar_search, null);
        mToolBar = initToolBarAndSetSupportActionBar(R.string.app_name, true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        et = (AutoCompleteTextView) layout_search.findViewById(R.id.et_search);
        et.requestFocus();
        et.addTextChangedListener(this);

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search here, and this path trims the
                // text, unlike afterTextChanged; returning true consumes every editor action,
                // search or not.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = v.getText().toString().trim();
                    // Blank or all-space input does nothing.
                    if (!searchStr.isEmpty()) {
                        fillDataAndNotifyDataSetChange(searchStr);
                        searchFromNet(searchStr);
                    }
                }
                return true;
            }
        });
        mToolBar.addView(layout_search, lp);
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles with
        // finishAnim.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 填充本地缓存中的项目数据
     */
    private void searchLocalProjects(String searchStr){
        try {
            // Rebuilt on every call, so projects follow the current text even while the network
            // lists still hold an older keyword's results.
            mProjects.clear();
            for (int i=0; i<mAllProjects.size();i++){
                Project project = mAllProjects.get(i);//项目
                String projectName = project.getName();//项目名
                String projectNamePinYin = project.getPinyin();//项目名拼音
                // The input is matched as literal text and "(?i)" makes it case-insensitive.
                Pattern patternTemp = Pattern.compile("(?i)"+Pattern.quote(searchStr));//模糊匹配
                Matcher matcherTemp ;
                // 关键字类型为 100 或 101 时匹配项目名，否则匹配拼音
                if(HanyuToPinyinUtil.textType(searchStr) == 101 || HanyuToPinyinUtil.textType(searchStr) == 100){
                    matcherTemp = patternTemp.matcher(projectName);
                }else{
                    matcherTemp = patternTemp.matcher(projectNamePinYin);
                }
                // find() accepts a match anywhere in the text; because of "(?i)", group(0) keeps
                // the case found in the name, e.g. "pro" in "My Project" gives "Pro".
                if (matcherTemp.find()) {
                    String projectHighLightStr = matcherTemp.group(0);
                    mProjects.add(project);
                    // The adapter keeps one highlight string, so the last project matched wins.
                    mAdapter.setProjectHighLightStr(projectHighLightStr);
                }
            }
        }catch (PatternSyntaxException e){
            e.printStackTrace();
        }
    }

    private void searchFromNet(final String keyword){
        // The five network lists are cleared before the request, so until a reply is accepted,
        // only project matches can be shown.
        mTasks.clear();
        mFiles.clear();
        mEvents.clear();
        mDocuments.clear();
        mTopics.clear();
        mTokens.clear();
        // The reply arrives through the callback below, whose results are stored only after they
        // are posted to the UI thread.
        SearchEngine.getInstance().search(SearchEngine.QueryPattern.SIMPLE, "", keyword, new SearchResponse() {
            @Override
            public void onSuccess(Object[] tasksArr, Object[] filesArr, Object[] eventsArr,
                                    Object[] documentsArr, Object[] topicsArr, final String[] tokens) {
                // These casts need arrays created as Task[], File[] and so on; a plain Object[]
                // would throw ClassCastException on this callback thread.
                final Task[] tasks = (Task[])tasksArr;
                final File[] files = (File[])filesArr;
                final Event[] events = (Event[])eventsArr;
                final Document[] documents = (Document[])documentsArr;
                final Topic[] topics = (Topic[])topicsArr;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stores and redraws only if the field still holds this keyword. A slow
                        // reply for an earlier keyword then cannot replace what is on screen.
                        if(keyword.equals(et.getText().toString())){
                            mTasks.addAll(Arrays.asList(tasks));
                            mFiles.addAll(Arrays.asList(files));
                            mEvents.addAll(Arrays.asList(events));
                            mDocuments.addAll(Arrays.asList(documents));
                            mTopics.addAll(Arrays.asList(topics));
                            mTokens.addAll(Arrays.asList(tokens));
                            // The rebuild also reruns the local project match for the same
                            // keyword.
                            fillDataAndNotifyDataSetChange(keyword);
                        }
                    }
                });
            }
            @Override
            public boolean onFailure(String error, int code) {
                // On failure the network lists stay cleared, so only the local project matches
                // remain on screen.
                return super.onFailure(error, code);
            }
        });
    }

    /**
     * 填充数据，重新布局页面
     */
    private void fillDataAndNotifyDataSetChange(String searchStr){
        // Sections come in a fixed order: projects, tasks, files, events, documents, topics, and a
        // kind with no items gets no title; e.g. 1 project and 2 files give [project title, P,
        // file title, F1, F2].
        mResults.clear();
        searchLocalProjects(searchStr);
        if (mProjects.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_icon_project));
            mResults.addAll(mProjects);
        }
        if (mTasks.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_icon_task));
            mResults.addAll(mTasks);
        }
        if (mFiles.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_icon_file));
            mResults.addAll(mFiles);
        }
        if (mEvents.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_event));
            mResults.addAll(mEvents);
        }
        if (mDocuments.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_document));
            mResults.addAll(mDocuments);
        }
        if (mTopics.size() != 0){
            mResults.add(getResources().getString(R.string.global_search_hint_topic));
            mResults.addAll(mTopics);
        }
        // Every caller shown runs on the UI thread, which the adapter needs.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops the two workers and drops any SearchFromNetRunnable still queued.
        searchExecutorService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAnim();
                break;

            default:
                break;
        }
        // Returns true for every item, so the superclass handler is never consulted.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final String keyword = s.toString();
        // Non-empty text shows results at once from the lists already held; empty text switches
        // back to the hint layout and leaves mResults unchanged.
        if(s.toString().length() != 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mGlobalSearchHintLayout.setVisibility(View.INVISIBLE);
            fillDataAndNotifyDataSetChange(keyword);
            // The runnable rebuilds the list again and then calls searchFromNet, so each keystroke
            // starts its own request; replies for older text are dropped by the keyword check in
            // searchFromNet.
            searchExecutorService.execute(new SearchFromNetRunnable(s.toString()));
        }else{
            mRecyclerView.setVisibility(View.INVISIBLE);
            mGlobalSearchHintLayout.setVisibility(View.VISIBLE);
        }
    }

    //在主线程刷新本地结果并发起网络搜索
    class SearchFromNetRunnable implements Runnable{

        /**
         * Text captured at the keystroke; searchFromNet compares it with the field to reject stale
         * replies.
         */
        String keyword;

        public SearchFromNetRunnable(String keyword){
           this.keyword = keyword;
        }

        @Override
        public void run() {
            // The rebuild and searchFromNet touch views and the adapter, so they must run on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillDataAndNotifyDataSetChange(keyword);
                    searchFromNet(keyword);
                    mSearchTime = System.currentTimeMillis();
                }
            });
        }
    }
}
