/*
 * Opens the screen for a tapped link. handleLink picks the parser by the project URL prefix the
 * link starts with, then handleIntentFromWtAppInfo maps the parsed project, type and id to an
 * activity and its extras. Links with neither prefix open in WebViewActivity, as do parsed project
 * links that have a type but no id. Detail screens and the project board slide in from the right.
 */
package com.elnonia.ui.link;

import android.app.Activity;
import android.content.Intent;

import com.elnonia.R;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.file.FolderActivity;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.elnonia.ui.uipublic.WebViewActivity;

public class WtLinkUtil {
    /**
     * Same pattern that WtLinkParser.parseLink compiles.
     */
    public static final String ELNONIA_APPLICATION_REGULAR_EXPRESSION = "(\\[.*?\\])(\\((http|https)://.*?\\))";

    /**
     * 根据restful api判断uri。链接打开界面的入口
     *
     * @param valueUrl
     */
    public static void handleLink(String valueUrl, Activity context) {
        // Delegates with an empty currentPid.
        handleLink(valueUrl, context, "");
    }

    public static void handleLink(String valueUrl, Activity context, String currentPid) {
        // Dropping the trailing slash lets a link to the bare project root match too; valueUrl
        // must not be null, since startsWith is called on it.
        String head = WtAppInfo.WTPROJECT_URL.substring(0, WtAppInfo.WTPROJECT_URL.length() - 1);
        String headOld = WtAppInfo.WTPROJECT_URL_OLD.substring(0, WtAppInfo.WTPROJECT_URL_OLD.length() - 1);
        // The current prefix is checked first, so it decides whenever both could apply.
        if (valueUrl.startsWith(head)) {
            WtAppInfo objectInfo = WtLinkParser.parseValue(valueUrl);
            handleIntentFromWtAppInfo(objectInfo, context, valueUrl);
        } else if (valueUrl.startsWith(headOld)) {
            WtAppInfo objectInfoOld = WtLinkParser.parseValueOld(valueUrl);
            handleIntentFromWtAppInfo(objectInfoOld, context, valueUrl);
        } else {
            // Any other URL is shown in the in-app web view under the "url" extra.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", valueUrl);
            context.startActivity(intent);
        }
    }

    private static void handleIntentFromWtAppInfo(WtAppInfo objectInfo, Activity context, String valueUrl) {
        // A null info starts nothing.
        if (objectInfo != null) {
            String pid = objectInfo.getProjectId();
            String type = objectInfo.getWtType();
            String typeId = objectInfo.getWtTypeId();
            Intent intent = new Intent();
            // Only a full project/type/id path reaches the switch; a type not listed below starts
            // nothing.
            if (pid != null && type != null && typeId != null) {
                switch (type) {
                    // 任务
                    case "task":
                        // Each case sends the project id plus the item id under a key that differs
                        // per target screen, and some add an int "type" extra with a value fixed
                        // per case.
                        intent.setClass(context, TaskDetailsActivity.class);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("taskId", typeId);
                        context.startActivity(intent);
                        // overridePendingTransition has to follow startActivity at once for the
                        // slide animation to apply to that launch.
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;
                    // 文件夹
                    case "folder":
                        intent.setClass(context, FolderActivity.class);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("fileId", typeId);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;
                    // 文件
                    case "file":
                        intent.setClass(context, FileDetailsActivity.class);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("type", 1);
                        intent.putExtra("fileId", typeId);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;

                    // 话题
                    case "post":
                        intent.setClass(context, TopicDetailsActivity.class);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("type", 2);
                        intent.putExtra("topicId", typeId);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;

                    // 协作
                    case "page":
                        intent.setClass(context, DocumentDetailsActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("documentId", typeId);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;

                    // 日程
                    case "event":
                        intent.setClass(context, EventDetailsActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("projectId", pid);
                        intent.putExtra("eId", typeId);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
                        break;
                }
            } else if (pid != null && type == null && typeId == null) {
                // A link with only a project id, such as prefix + "p1", opens that project's
                // board.
                intent.setClass(context, ProjectTaskBoardActivity.class);
                intent.putExtra("projectId", pid);
                intent.putExtra("type", 2);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.activity_enter_right, R.anim.activity_exit_left);
            } else {
                // Remaining shapes, such as a project and type without an id, fall back to the web
                // view.
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", valueUrl);
                context.startActivity(intent);
            }
        }
    }
}
