/*
 * Maps a message's template string to the pieces a message screen needs: a Chinese action phrase,
 * an icon resource id, a routing code, and two yes/no checks. getTitle_nobody and getIcon read the
 * template stored by the constructor, while haveTarget, goNextActivity, notify_settings and
 * haveEid are static and take the template as an argument. goNextActivity returns one of the int
 * codes declared here, and for mention templates it also looks at the target's entity type.
 * notify_settings reads boolean switches from the app's shared preferences. Two inner AsyncTask
 * classes call MessageDataContext on a background thread: Http_MsgHandle ignores its result and
 * Http_MsgRead logs it.
 */
package com.elnonia.ui.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elnonia.R;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.Logger;
import com.elnonia.data.entity.Message;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HbResultCode;
import com.elnonia.data.graph.MessageDataContext;

public class MessageUtil {
    private Message msg;
    /**
     * Copied from msg so that every instance method compares against the same value; with the
     * no-argument constructor both fields stay null.
     */
    private String template;

    /**
     * Routing codes returned by goNextActivity; DEVELOPING is both the starting value and the
     * result for unmatched templates. NotifierUtil declares the same numbers, with 4 and 5 named
     * for posts and pages instead of topics and documents.
     */
    public final static int DEVELOPING = 0;
    public final static int GO_PROJECTTASK = 1;
    public final static int GO_TASKDETAIL = 2;
    public final static int NOCLICK = 3;
    public final static int GO_TOPICDETAIL = 4;          //话题
    public final static int GO_DOCUMENTDETAIL = 5;
    public final static int GO_FILEDETAIL = 6;
    public final static int GO_EVENT = 7;
    public final static int GO_TEAM = 8;


    /**
     * msg.template is read before anything is stored, so a null msg throws a NullPointerException
     * here.
     */
    public MessageUtil(Message msg) {
        this.template =  msg.template;
        this.msg = msg;
    }
    /**
     * Leaves msg and template null, so getTitle_nobody and getIcon then fall to their default
     * results.
     */
    public MessageUtil() {
    }

    /**
     * Walks an equals chain with the literal on the left, so a null template never throws and
     * matches nothing. The first matching template sets the phrase. An unknown template falls to
     * the last branch and is echoed back with a 未实现 suffix: "foo" gives "foo未实现", and a null
     * template gives "null未实现" through string concatenation.
     */
    public String getTitle_nobody() {
         String title = "";
        if ("task_assign".equals(template)) {
            title = "给你分配了任务";
        } else if ("task_complete".equals(template)) {
            title = "完成了任务";
        } else if ("task_watch".equals(template)) {
            title = "提醒你关注任务";
        } else if ("task_comment".equals(template)) {
            title = "评论了任务";
        } else if ("event_attend".equals(template)) {
            title = "邀请你参与日程";
        } else if ("event_comment".equals(template)) {
            title = "评论了日程";
        } else if ("file_watch".equals(template)) {
            title = "提醒你关注文件";
        } else if ("file_comment".equals(template)) {
            title = "评论了文件";
        } else if ("file_version".equals(template)) {
            title = "上传了文件新版本";
        } else if ("post_watch".equals(template)) {
            title = "提醒你关注话题";
        } else if ("post_comment".equals(template)) {
            title = "评论了话题";
        } else if ("page_watch".equals(template)) {
            title = "提醒你关注文档";
        } else if ("page_comment".equals(template)) {
            title = "评论了文档";
        } else if ("page_version".equals(template)) {
            title = "提交了文档新版本";
        } else if ("project_archive".equals(template)) {
            title = "归档了项目";
        } else if ("project_delete".equals(template)) {
            title = "删除了项目";
        } else if ("project_member_add".equals(template)) {
            title = "把你加入了项目";
        } else if ("project_member_remove".equals(template)) {
            title = "把你移出了项目";
        } else if ("project_member_admin".equals(template)) {
            title = "设置你为项目的负责人";
        } else if ("move_task_to_entry".equals(template)) {
            // msg.t_name is read only in this branch and the next, so only the two list-entry
            // templates need that field filled in.
            title = "移动任务到了列表 " + msg.t_name + " 上";
        } else if ("add_task_to_entry".equals(template)) {
            title = "在列表 " + msg.t_name + " 上添加了任务";
        } else if ("metion_at_comment".equals(template)) {
            title = "在评论中提到了你";
        } else if ("team_member_add".equals(template)) {
            title = "把你加入了团队";
        } else if ("team_member_remove".equals(template)) {
            title = "把你移除了团队";

        } else if ("event_remind".equals(template)) {
            title = "提醒你日程即将开始";
        } else if ("task_remind".equals(template)) {
            title = "提醒你任务即将过期";
        } else {
            title = template + "未实现";
        }
        return title;
    }

    /**
     * Returns an R.string resource id, not a drawable. Because iconId starts as icon_check, the
     * task templates and any template not listed here all get the same icon. For example,
     * "event_comment" matches the comment branch and gets icon_comment_alt rather than
     * icon_calendar.
     */
    public int getIcon() {
        int iconId = R.string.icon_check;
        if ("task_assign".equals(template)) {
            iconId = R.string.icon_check;
        } else if ("task_complete".equals(template)) {
            iconId = R.string.icon_check;
        } else if ("task_watch".equals(template)) {
            iconId = R.string.icon_check;
        } else if ("add_task_to_entry".equals(template)) {
            iconId = R.string.icon_check;
        } else if ("move_task_to_entry".equals(template)) {
            iconId = R.string.icon_check;
        } else if ("task_remind".equals(template)) {
            iconId = R.string.icon_check;

        } else if ("event_attend".equals(template)) {
            iconId = R.string.icon_calendar;
        } else if ("event_remind".equals(template)) {
            iconId = R.string.icon_calendar;


        } else if ("file_watch".equals(template)) {
            iconId = R.string.icon_file;
        } else if ("file_version".equals(template)) {
            iconId = R.string.icon_file;
        } else if ("post_watch".equals(template)) {
            iconId = R.string.icon_comments_alt;
        } else if ("page_watch".equals(template)) {
            iconId = R.string.icon_file_text_alt;
        } else if ("page_version".equals(template)) {
            iconId = R.string.icon_file_text_alt;
        } else if ("task_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("event_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("file_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("post_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("page_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("metion_at_comment".equals(template)) {
            iconId = R.string.icon_comment_alt;
        } else if ("team_member_add".equals(template)) {
            iconId = R.string.icon_sitemap;
        }else if ("team_member_remove".equals(template)) {
            iconId = R.string.icon_sitemap;
        } else if ("project_archive".equals(template)) {
            iconId = R.string.icon_inbox;
        }else if ("project_delete".equals(template)) {
            iconId = R.string.icon_inbox;
        } else if ("project_member_add".equals(template)) {
            iconId = R.string.icon_inbox;
        } else if ("project_member_remove".equals(template)) {
            iconId = R.string.icon_inbox;
        } else if ("project_member_admin".equals(template)) {
            iconId = R.string.icon_inbox;
        }
        return iconId;
    }


    /**
     * True for the five per-entity comment templates, the mention template and the two list-entry
     * templates. False for everything else, including null.
     */
    public static boolean haveTarget(String template){
        return  "task_comment".equals(template) || "event_comment".equals(template) || "file_comment".equals(template)
                || "post_comment".equals(template) || "page_comment".equals(template) || "metion_at_comment".equals(template)
                ||"add_task_to_entry".equals(template) || "move_task_to_entry".equals(template);
    }

    /**
     * Branches are tested in order and the first match wins. For "metion_at_comment" the result
     * depends on target_etype. For example, ("metion_at_comment", "page") fails the task test,
     * then matches the page test and returns GO_DOCUMENTDETAIL. A mention whose etype is none of
     * task, page, post, event or file reaches the else branch and returns DEVELOPING.
     */
    public static int goNextActivity(String template,String target_etype){
        int goNext = DEVELOPING;
        if ("task_assign".equals(template) || "task_complete".equals(template) ||
                "task_watch".equals(template) || "task_comment".equals(template) ||
                ("task".equals(target_etype) && "metion_at_comment".equals(template)) ||
                "move_task_to_entry".equals(template) || "add_task_to_entry".equals(template) ||
                "task_remind".equals(template)) {
            goNext = GO_TASKDETAIL;
        } else if ("project_archive".equals(template) || "project_member_add".equals(template) ||
                "project_member_admin".equals(template)) {
            goNext = GO_PROJECTTASK;
        } else if ("project_delete".equals(template) || "project_member_remove".equals(template) ||
                "team_member_remove".equals(template)) {
            goNext = NOCLICK;
        } else if ("page_watch".equals(template) || "page_comment".equals(template) || "page_version".equals(template) ||
                ("page".equals(target_etype) && "metion_at_comment".equals(template))) {
            goNext = GO_DOCUMENTDETAIL;
        } else if ("post_watch".equals(template) || "post_comment".equals(template) ||
                ("post".equals(target_etype) && "metion_at_comment".equals(template))) {
            goNext = GO_TOPICDETAIL;
        } else if ("event_attend".equals(template) || "event_comment".equals(template) ||
                ("event".equals(target_etype) && "metion_at_comment".equals(template))||
                "event_remind".equals(template)) {
            goNext = GO_EVENT;
        } else if ("file_watch".equals(template) || "file_comment".equals(template) || "file_version".equals(template) ||
                ("file".equals(target_etype) && "metion_at_comment".equals(template))) {
            goNext = GO_FILEDETAIL;
        } else if ("team_member_add" .equals(template)) {
            goNext = GO_TEAM;
        } else {
            goNext = DEVELOPING;
        }
        return goNext;
    }

    /**
     * Picks one of four preference keys. The five comment templates share notify_comment, and any
     * template not listed, such as "project_delete", falls back to notify_watch. Every lookup
     * defaults to true, so a key that has never been saved counts as enabled.
     */
    public static boolean notify_settings(Context contex,String template) {
        SharedPreferences sp = WtSharedPreferences.getSharedPreferences(contex);
        if ("task_assign".equals(template)) {
            return sp.getBoolean("notify_mytask", true);
        } else if ("task_comment".equals(template) || "event_comment".equals(template) || "file_comment".equals(template)
                || "post_comment".equals(template) || "page_comment".equals(template)) {
            return sp.getBoolean("notify_comment", true);
        } else if ("metion_at_comment".equals(template)) {
            return sp.getBoolean("notify_me", true);
        }
        return sp.getBoolean("notify_watch", true);
    }



    /**
     * Returns false only for the five project templates listed here. Every other value returns
     * true, including null and unknown templates.
     */
    public static boolean haveEid(String template){
        return ! ("project_archive".equals(template) || "project_delete".equals(template) || "project_member_add".equals(template)
                || "project_member_remove".equals(template) || "project_member_admin".equals(template));
    }


    /**
     * Calls handleAllMsg on the AsyncTask background thread. Both UI-thread callbacks are empty,
     * so the HbExecuteResult is never inspected.
     */
    private class Http_MsgHandle extends AsyncTask<String, Integer, HbExecuteResult<Void>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {
            return MessageDataContext.getInstance().handleAllMsg();
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
        }
    }

    /**
     * The type passed to the constructor decides which MessageDataContext call doInBackground
     * makes and how it uses params.
     */
    private class Http_MsgRead extends AsyncTask<String, Integer, HbExecuteResult<Void>> {
        public static final int TYPE_SINGLE = 1; //单个处理
        public static final int TYPE_ALL = 2;  //全部处理
        public static final int TYPE_MULTI = 3;

        public int type;

        public Http_MsgRead(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HbExecuteResult<Void> doInBackground(String... params) {

            // TYPE_SINGLE calls readMsg and TYPE_ALL calls readMsgType, each with params[0], so
            // both need at least one argument. Any other type value, TYPE_MULTI included, passes
            // the whole params array to readMsgMulti.
            return (type == TYPE_SINGLE) ? MessageDataContext.getInstance().readMsg(params[0]) :
                   ( ( type == TYPE_ALL) ? MessageDataContext.getInstance().readMsgType(params[0]) :
                  MessageDataContext.getInstance().readMsgMulti(params) );
        }

        @Override
        protected void onPostExecute(HbExecuteResult<Void> result) {
            // The constant is on the left, so a null result.code takes the failure branch instead
            // of throwing. Both outcomes are logged at error level with the type and the code.
            if (HbResultCode.OK.equals(result.code)) {
                Logger.error("http", "消息标记已读与否成功" + type+"code"+result.code);
            } else {
                Logger.error("http", "消息标记已读与否失败" + type+"code"+result.code);
            }
        }
    }

}
