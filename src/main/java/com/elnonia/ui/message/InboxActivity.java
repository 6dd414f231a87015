/*
 * Shows one kind of message list, chosen by the int extra "type", and loads it from
 * MessageDataContext on background AsyncTasks. onCreate builds the list with a footer "more"
 * button, sets the title and empty image through initToolBar, then calls getDataFromNet.
 * Http_GetMsgs fills the shared data list and updates the paging fields since_id and add. The
 * footer button calls getDataFromNet again to append the next page. Tapping a row marks it read
 * and opens a detail screen, a long press toggles its pending state through Http_MsgHandle, and
 * the pending type is fetched in one unpaged request.
 */
package com.elnonia.ui.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.BaseActivity;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.NetUtils;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.core.view.CustomAlertDialogBuilder;
import com.elnonia.core.view.TheProgressDialog;
import com.elnonia.data.entity.Message;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.MessageDataContext;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives the footer button's clicks through onClick, which onCreate registers with
 * setOnClickListener(this).
 */
public class InboxActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Values of the "type" extra. Any other value, including the -1 default used when the extra is
     * missing, gets the inbox title and sends an empty type string in the request.
     */
    public static final int TYPE_MYTASK = 1;
    public static final int TYPE_WATCH = 2;
    public static final int TYPE_AT = 3;
    public static final int TYPE_COMMENT = 4;
    public static final int TYPE_PENDING = 5;
    private int type;
    private ImageView img_empty;
    private int resId_empty;
    private TheProgressDialog progress;
    private ListView lv_msg;
    /**
     * Backing list for adapter; every change made to it in this class is followed by
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<Message> data;
    private ListViewMsgAdapter adapter;
    private Button btn_more;
    /**
     * Kept in a field so the click handler inside the dialog view can cancel the dialog.
     */
    private AlertDialog dialog_prefs;
    /**
     * False means the next result replaces the list and true means it is appended. Only onClick
     * sets it, and nothing here sets it back to false.
     */
    private boolean add = false;
    /**
     * Paging cursor sent as the first request parameter. It is 0 for the first page, then the
     * published value of the last message of the latest full page.
     */
    private long since_id = 0;
    /**
     * Page size sent with each paged request; a result with exactly this many items is taken to
     * mean more may follow.
     */
    private int page_count = 20;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        img_empty = (ImageView) this.findViewById(R.id.img_empty);
        progress = new TheProgressDialog(mActivity);
        lv_msg = (ListView) this.findViewById(R.id.lv);
        data = new ArrayList<Message>();
        adapter = new ListViewMsgAdapter(mActivity, data);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // rows to appear.
        View loading_more = getLayoutInflater().inflate(R.layout.layout_msg_more, lv_msg, false);
        lv_msg.addFooterView(loading_more);
        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(this);
        lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick (AdapterView<?> parent, View view, final int position, long id)
            {
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                showDialog_handle(position, parent);
                return true;
            }
        });

        btn_more = (Button) loading_more.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        // Hidden until a full page arrives in Http_GetMsgs.onPostExecute.
        btn_more.setVisibility(View.GONE);

        // The extra is -1 when absent, which falls to the default branches of initToolBar and
        // getStrType.
        type = getIntent().getIntExtra("type", -1);
        initToolBar(type);
        getDataFromNet(type);
    }

    /**
     * position indexes data directly; root only supplies layout params when the dialog view is
     * inflated.
     */
    private void showDialog_handle (final int position, ViewGroup root)
    {
        final Message m = data.get(position);

        View dialog_view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_project_longclick, root, false);
        TextView content = (TextView) dialog_view.findViewById(R.id.tv_content);
        // The label names the action a tap will perform: "mark as handled" when is_pending is 1,
        // otherwise "mark as unhandled".
        content.setText(m.is_pending == 1 ? R.string.msg_mark_as_handled : R.string.msg_mark_as_unhandle);

        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                AnalyticsAgent.onLogEvent(EventNames.notice_handle);
                // The flag sent is the state after toggling: true when the message becomes
                // pending. The local flip below happens right away and does not wait for the
                // request result.
                new Http_MsgHandle(m.is_pending != 1).execute(m.nid);
                m.is_pending = (m.is_pending == 1) ? 0 : 1;
                dialog_prefs.cancel();
                // In the pending view the row is dropped after the toggle, whatever its new state.
                if (type == TYPE_PENDING)
                    data.remove(m);
                adapter.notifyDataSetChanged();
            }
        });

        dialog_prefs = new CustomAlertDialogBuilder(mActivity, R.style.theDialog).setTitle(R.string.setting)
        .setView(dialog_view).show();
        dialog_prefs.setCanceledOnTouchOutside(true);
    }

    /**
     * Sets resId_empty and the empty image for the type, then returns the toolbar built by the
     * base class with the matching title. Example: TYPE_PENDING gives empty_msg_handle and
     * msg_pending, and an unknown type gives empty_msg and msg_inbox.
     */
    public Toolbar initToolBar (int type)
    {
        final int titleId;
        switch (type)
        {
            case TYPE_MYTASK:
            {
                titleId = R.string.msg_mytask;
                resId_empty = R.drawable.empty_msg;
            }
                break;
            case TYPE_WATCH:
            {
                resId_empty = R.drawable.empty_msg;
                titleId = R.string.msg_watch;
            }
                break;
            case TYPE_AT:
            {
                resId_empty = R.drawable.empty_msg;

                titleId = R.string.msg_me;
            }
                break;
            case TYPE_COMMENT:
            {
                resId_empty = R.drawable.empty_msg;

                titleId = R.string.msg_comment;
            }
                break;
            case TYPE_PENDING:
            {
                resId_empty = R.drawable.empty_msg_handle;

                titleId = R.string.msg_pending;
            }
                break;
            default:
                resId_empty = R.drawable.empty_msg;

                img_empty.setImageResource(resId_empty);
                titleId = R.string.msg_inbox;
                break;
        }
        img_empty.setImageResource(resId_empty);
        return super.initToolBarAndSetSupportActionBar(titleId, true);
    }

    @Override
    protected void onStart ()
    {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        getMenuInflater().inflate(R.menu.actionbar_item_inbox, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                finishAnim();
                break;
            // Clearing changes only local state and sends no request. The pending view empties the
            // list and shows the empty image; the other views mark every loaded message read.
            case R.id.actionbar_clear:

                if (type == TYPE_PENDING)
                {
                    data.clear();
                    img_empty.setVisibility(View.VISIBLE);
                }
                else
                {
                    for (Message m : data)
                    {
                        m.isRead = 1;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // true is returned for every item, so selections whose ids are not matched above also
        // count as handled.
        return true;
    }

    /**
     * Does nothing when NetUtils.canGetNetData refuses. Non-pending types send since_id,
     * page_count and the type string, all as strings, for example "0", "20", "assign" for the
     * first page of TYPE_MYTASK. The pending type sends no parameters, which Http_GetMsgs uses to
     * pick the pending endpoint.
     */
    private void getDataFromNet (int type)
    {
        if (NetUtils.canGetNetData(mActivity, true, false))
        {
            if (type != TYPE_PENDING)
            {
                new Http_GetMsgs().execute(since_id + "", page_count + "", getStrType(type));
            }
            else
            {
                new Http_GetMsgs().execute();
            }
        }
    }

    /**
     * Maps a type to the request's type string; TYPE_PENDING and unknown types get an empty
     * string.
     */
    private String getStrType (int type)
    {
        String str_type = "";
        switch (type)
        {
            case TYPE_MYTASK:
                str_type = "assign";
                break;
            case TYPE_WATCH:
                str_type = "watch";
                break;
            case TYPE_AT:
                str_type = "metion";
                break;
            case TYPE_COMMENT:
                str_type = "comment";
                break;
            default:
                break;
        }
        return str_type;
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId())
        {
            case R.id.btn_more:
                // Set before loading so Http_GetMsgs appends the new page instead of replacing the
                // list.
                add = true;
                getDataFromNet(type);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        AnalyticsAgent.onLogEvent(EventNames.notice_inbox);
        Intent gonext = null;
        // The row is marked read locally only; no request is sent for it here.
        Message msg = data.get(position);
        if (msg.isRead == 0)
        {
            msg.isRead = 1;
            adapter.notifyDataSetChanged();
        }
        // Route code computed from template and t_etype. Code 0 shows a toast, the codes with
        // cases below open their screens, and 3 or any other code opens nothing.
        int type = MessageUtil.goNextActivity(msg.template, msg.t_etype);
        switch (type)
        {
            case 0:
            {
                Toast.makeText(mActivity, R.string.developing, Toast.LENGTH_LONG).show();
            }
                break;
            case 1:
            {
                gonext = new Intent(mActivity, ProjectTaskBoardActivity.class);
                gonext.putExtra("projectName", msg.e_name);
                gonext.putExtra("type", 2);
            }
            break;
            case 2:
            {
                gonext = new Intent(mActivity, TaskDetailsActivity.class);
                gonext.putExtra("type", 2);
                // For entity screens, e_eid is used when e_etype names the screen's own kind,
                // otherwise t_eid. The same rule repeats below for posts, pages, files and events.
                if ("task".equals(msg.e_etype))
                {
                    gonext.putExtra("taskId", msg.e_eid);
                }
                else
                {
                    gonext.putExtra("taskId", msg.t_eid);
                }
            }
            break;
            case 4:
            {
                gonext = new Intent(mActivity, TopicDetailsActivity.class);
                gonext.putExtra("type", 2);
                if ("post".equals(msg.e_etype))
                {
                    gonext.putExtra("postId", msg.e_eid);
                }
                else
                {
                    gonext.putExtra("postId", msg.t_eid);
                }
            }
            break;
            case 5:
            {
                gonext = new Intent(mActivity, DocumentDetailsActivity.class);
                gonext.putExtra("type", 0);
                if ("page".equals(msg.e_etype))
                {
                    gonext.putExtra("pageId", msg.e_eid);
                }
                else
                {
                    gonext.putExtra("pageId", msg.t_eid);
                }
            }
            break;
            case 6:
            {
                gonext = new Intent(mActivity, FileDetailsActivity.class);
                gonext.putExtra("type", 1);
                if ("file".equals(msg.e_etype))
                {
                    gonext.putExtra("fileId", msg.e_eid);
                }
                else
                {
                    gonext.putExtra("fileId", msg.t_eid);
                }
            }
            break;
            case 7:
            {
                gonext = new Intent(mActivity, EventDetailsActivity.class);
                gonext.putExtra("type", 2);
                if ("event".equals(msg.e_etype))
                {
                    gonext.putExtra("eId", msg.e_eid);
                }
                else
                {
                    gonext.putExtra("eId", msg.t_eid);
                }
            }
            break;
            case 8:
            {
                gonext = new Intent(mActivity, TeamActivity.class);
                gonext.putExtra("teamId", msg.f_team);
                gonext.putExtra("teamName", msg.e_name);
            }
            break;

            default:
            {

            }
                break;
        }

        if (gonext != null)
        {
            // projectId is added to every intent started from this method.
            gonext.putExtra("projectId", msg.f_prj);
            startActivityAnim(gonext);
        }

        if (msg.isRead == 0)
        {

        }

    }

    /**
     * Sends the handled flag for one message id, passed as params[0]. The result is only logged.
     */
    private class Http_MsgHandle extends AsyncTask<String, Integer, HbExecuteResult<Void>>
    {
        boolean isHandle;

        public Http_MsgHandle(boolean isHandle)
        {
            this.isHandle = isHandle;
        }

        @Override
        protected void onPreExecute ()
        {

        }

        @Override
        protected HbExecuteResult<Void> doInBackground (String... params)
        {
            return MessageDataContext.getInstance().handleMsg(params[0], isHandle);
        }

        @Override
        protected void onPostExecute (HbExecuteResult<Void> result)
        {
            Logger.error("http", result.code);
        }

    }

    /**
     * Loads messages. With no parameters it fetches the pending list; otherwise it fetches a page
     * filtered by since_id, page size and type string.
     */
    private class Http_GetMsgs extends AsyncTask<String, Integer, HbExecuteResult<List<Message>>>
    {
        /**
         * Set in doInBackground for the pending request, so onPostExecute never shows the footer
         * button for that list.
         */
        boolean noMoreBtn = false;

        @Override
        protected HbExecuteResult<List<Message>> doInBackground (String... params)
        {
            if (params.length == 0)//pending type use this
            {
                noMoreBtn = true;
                return MessageDataContext.getInstance().get_list_pending();
            }
            else
                return MessageDataContext.getInstance().get_list(params[0], params[1], params[2]);

        }

        @Override
        protected void onPreExecute ()
        {
            progress.show();
            // While appending, the footer shows loading text and cannot be tapped, so a second
            // page request cannot start during this one.
            if (add)
            {
                btn_more.setText(R.string.loading);
                btn_more.setClickable(false);
            }
        }

        @Override
        protected void onPostExecute (HbExecuteResult<List<Message>> result)
        {
            progress.dismiss();
            // On failure data is left as it was, and a network error toast is shown.
            if (HbResultCode.OK.equals(result.code))
            {
                int size = result.data.size();
                // A fresh load replaces the list; an append keeps the rows already loaded.
                if (!add)
                    data.clear();
                // An empty first load shows the empty image and hides the button. An empty append
                // is handled below.
                if (size == 0 && !add)//first
                {
                    img_empty.setVisibility(View.VISIBLE);
                    btn_more.setVisibility(View.GONE);
                }
                else
                {
                    img_empty.setVisibility(View.INVISIBLE);
                    if (size == 0 && add)
                    {
                        btn_more.setVisibility(View.GONE);
                        Toast.makeText(mActivity, R.string.no_more, Toast.LENGTH_LONG).show();
                        // With nothing to add, returning here skips only a no-op addAll and
                        // refresh.
                        return;
                    }
                    // A full page moves the cursor and shows the button. With page_count 20 and 20
                    // results, since_id becomes result.data.get(19).published; 7 results hide the
                    // button instead. For the pending list a full page leaves the button as it is.
                    if (!noMoreBtn && size == page_count)
                    {
                        since_id = result.data.get(size - 1).published;
                        btn_more.setVisibility(View.VISIBLE);
                        btn_more.setClickable(true);
                        btn_more.setText(R.string.loading_more);
                    }
                    else if (size == 0 || size < page_count)
                    {
                        btn_more.setVisibility(View.GONE);
                    }
                }
                data.addAll(result.data);
                adapter.notifyDataSetChanged();
            }
            else
            {
                ProjectUtil.showNetErrorToast(mActivity, result.code, true, "获取消息列表失败");
            }
        }

    }

}
