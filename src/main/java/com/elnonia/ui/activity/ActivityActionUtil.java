/*
 * Maps an action's template string to the text and destination used for it in the activity feed.
 * An instance built from an Action caches its template and produces two kinds of title: one using
 * resource strings for task templates, the other using literal strings only. The static helpers
 * take any template string. Each lookup is a chain of equals tests on fixed template names, with a
 * fallback for names not listed.
 */
package com.elnonia.ui.activity;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;
import com.solrevia.core.notifier.Action;

public class ActivityActionUtil {
    /**
     * Destination codes returned by goNextActivity and switched on by the feed screen. DEVELOPING
     * marks templates that have no screen.
     */
    public static final int DEVELOPING = 0, GO_TASKDETAIL = 1, GO_TOPICDETAIL = 2, GO_DOCUMENTDETAIL = 3, GO_FILEDETAIL = 4, GO_EVENT = 5;
    private Action mAction;
    private String template;
    /**
     * The template string is stored once and not read again from the Action.
     */
    public ActivityActionUtil(Action action) {
        mAction = action;
        template = mAction.getTemplateString();
    }
    /**
     * Leaves template null, so both title methods return "null" followed by the fallback suffix.
     */
    public ActivityActionUtil() {
    }

    private String getStringFromResouce(int id) {
        return HbApplication.getContext().getResources().getString(id);
    }

    /**
     * Task templates come from string resources through the application context, and the others
     * use fixed strings; the comment entries end with a colon. An unknown template such as "foo"
     * yields "foo" plus the fallback suffix.
     */
    public String getTitle() {

        return "task_create".equals(template) ? getStringFromResouce(R.string.added_a_task)
                : "task_complete".equals(template) ? getStringFromResouce(R.string.completed_the_task)
                : "task_comment_add".equals(template) ? getStringFromResouce(R.string.comment_on_the_task)
                : "task_attach_file".equals(template) ? getStringFromResouce(R.string.add_attchment_on_task)
                : "file_upload".equals(template) ? "上传了文件"
                : "file_new_version".equals(template) ? " 上传了文件新版本"
                : "file_comment_add".equals(template) ? "评论了文件："
                : "post_create".equals(template) ? "发起了话题"
                : "post_comment_add".equals(template) ? "评论了话题："
                : "event_create".equals(template) ? "新建了日程"
                : "event_comment_add".equals(template) ? "评论了日程："
                : "page_create".equals(template) ? "新建了文档"
                : "page_comment_add".equals(template) ? "评论了文档："
                : template + "未实现";

    }

    /**
     * Same templates as getTitle, but every entry is a fixed string and the comment entries have
     * no trailing colon.
     */
    public String getTitle_nobody() {
        return "task_create".equals(template) ? "新建了任务"
                : "task_complete".equals(template) ? "完成了任务"
                : "task_comment_add".equals(template) ? "评论了任务"
                : "task_attach_file".equals(template) ? "在任务上添加了附件"
                : "file_upload".equals(template) ? "上传了文件"
                : "file_new_version".equals(template) ? " 上传了文件新版本"
                : "file_comment_add".equals(template) ? "评论了文件"
                : "post_create".equals(template) ? "发起了话题"
                : "post_comment_add".equals(template) ? "评论了话题"
                : "event_create".equals(template) ? "新建了日程"
                : "event_comment_add".equals(template) ? "评论了日程"
                : "page_create".equals(template) ? "新建了文档"
                : "page_comment_add".equals(template) ? "评论了文档"
                : template + "未实现";


    }

    /**
     * Null or any unlisted template gives false.
     */
    public static boolean haveTarget(String template) {
        // 只有评论类动态带有目标
        return "task_comment_add".equals(template)
                || "file_comment_add".equals(template)
                || "post_comment_add".equals(template)
                || "event_comment_add".equals(template)
                || "page_comment_add".equals(template);

    }

    /**
     * Templates are grouped by prefix. For example, "file_comment_add" fails the task, page, post
     * and event tests and returns GO_FILEDETAIL (4), while an unlisted template returns DEVELOPING
     * (0).
     */
    public static int goNextActivity(String template) {
        return "task_create".equals(template)
                || "task_complete".equals(template)
                || "task_comment_add".equals(template)
                || "task_attach_file".equals(template)
                ? GO_TASKDETAIL

                : "page_create".equals(template)
                || "page_comment_add".equals(template)
                ? GO_DOCUMENTDETAIL

                : "post_create".equals(template)
                || "post_comment_add".equals(template)
                ? GO_TOPICDETAIL

                : "event_create".equals(template)
                || "event_comment_add".equals(template)
                ? GO_EVENT

                : "file_upload".equals(template)
                || "file_new_version".equals(template)
                || "file_comment_add".equals(template)
                ? GO_FILEDETAIL

                : DEVELOPING;

    }

}
