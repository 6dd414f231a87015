/*
 * Turns a notifier-core Notification into UI pieces based on the integer type of its Action.
 * getTitleByActionType resolves a localized string resource for that type, and goNextActivity maps
 * it to one of the routing codes declared here. The Action is taken from the notification once, in
 * the constructor, and both instance methods call action.getType(), so it must be non-null. The
 * static httpMarkNotificationAsRead sends a mark-as-read request through the NotificationCenter
 * singleton and needs no instance.
 */
package com.elnonia.ui.message;

import com.elnonia.R;
import com.elnonia.core.base.HbApplication;
import com.solrevia.core.api.WebApiResponse;
import com.solrevia.core.notifier.Action;
import com.solrevia.core.notifier.Notification;
import com.solrevia.core.notifier.NotificationCenter;

import java.text.MessageFormat;

public class NotifierUtil {

    private Action action;
    private Notification notification;
    /**
     * Routing codes returned by goNextActivity, with the same numbers as MessageUtil's constants,
     * so callers can treat the results of the two classes alike.
     */
    public final static int DEVELOPING = 0;
    public final static int GO_PROJECTTASK = 1;
    public final static int GO_TASKDETAIL = 2;
    public final static int NOCLICK = 3;
    public final static int GO_POSTDETAIL = 4;          //话题
    public final static int GO_PAGEDETAIL = 5;
    public final static int GO_FILEDETAIL = 6;
    public final static int GO_EVENT = 7;
    public final static int GO_TEAM = 8;

    /**
     * Stores the action obtained here; getTitleByActionType and goNextActivity read only this
     * stored action.
     */
    public NotifierUtil(Notification notification) {
        this.notification = notification;
        this.action = notification.getAction();
    }

    // Action type codes as delivered by the notifier core
    public String getTitleByActionType() {
        // Each case looks the string up through the application context at call time, so the text
        // follows the locale active when the method runs. Any type code without a case returns the
        // not_implemented resource.
        String title = "";
        switch (action.getType()) {
            case 1:
                title = HbApplication.getContext().getResources().getString(R.string.assign_you_a_task);
                break;
            case 2:
                title = HbApplication.getContext().getResources().getString(R.string.completed_the_task);
                break;
            case 3:
                // MessageFormat substitutes the list name for the {0} placeholder. A null list
                // name prints as "null", and single quotes in the resource text are treated as
                // quoting characters, so a literal apostrophe must be written twice.
                title = MessageFormat.format(HbApplication.getContext().getResources().getString(R.string.add_task_on_list), action.getListName());
                break;
            case 4:
                title = MessageFormat.format(HbApplication.getContext().getResources().getString(R.string.move_task_to_list), action.getListName());
                break;
            case 5:
                title = HbApplication.getContext().getResources().getString(R.string.invite_you_participate_event);
                break;
            case 6:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_follow_task);
                break;
            case 7:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_follow_file);
                break;
            case 8:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_follow_post);
                break;
            case 9:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_follow_document);
                break;
            case 10:
                title = HbApplication.getContext().getResources().getString(R.string.comment_on_the_task);
                break;
            case 11:
                title = HbApplication.getContext().getResources().getString(R.string.comment_on_the_event);
                break;
            case 12:
                title = HbApplication.getContext().getResources().getString(R.string.comment_on_the_file);
                break;
            case 13:
                title = HbApplication.getContext().getResources().getString(R.string.comment_on_the_post);
                break;
            case 14:
                title = HbApplication.getContext().getResources().getString(R.string.comment_on_the_document);
                break;
            case 15:
                title = HbApplication.getContext().getResources().getString(R.string.mention_you_in_comment);
                break;
            case 16:
                title = HbApplication.getContext().getResources().getString(R.string.update_new_version_of_file);
                break;
            case 17:
                title = HbApplication.getContext().getResources().getString(R.string.update_new_version_of_document);
                break;
            case 18:
                title = HbApplication.getContext().getResources().getString(R.string.put_you_in_the_project);
                break;
            case 19:
                title = HbApplication.getContext().getResources().getString(R.string.take_you_out_the_project);
                break;
            case 20:
                title = HbApplication.getContext().getResources().getString(R.string.archived_the_project);
                break;
            case 21:
                title = HbApplication.getContext().getResources().getString(R.string.delete_the_project);
                break;
            case 22:
                title = HbApplication.getContext().getResources().getString(R.string.set_you_the_project_admin);
                break;
            case 23:
                title = HbApplication.getContext().getResources().getString(R.string.put_you_in_the_team);
                break;
            case 24:
                title = HbApplication.getContext().getResources().getString(R.string.take_you_out_the_team);
                break;
            case 26:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_the_task_is_going_to_expire);
                break;
            case 27:
                title = HbApplication.getContext().getResources().getString(R.string.remind_you_the_event_is_going_to_begin);
                break;
            case 28:
                title = HbApplication.getContext().getResources().getString(R.string.serveral_comments_on_task);
                break;
            case 29:
                title = HbApplication.getContext().getResources().getString(R.string.serveral_comments_on_event);
                break;
            case 30:
                title = HbApplication.getContext().getResources().getString(R.string.serveral_comments_on_topic);
                break;
            case 31:
                title = HbApplication.getContext().getResources().getString(R.string.serveral_comments_on_document);
                break;
            case 32:
                title = HbApplication.getContext().getResources().getString(R.string.serveral_comments_on_file);
                break;
            case 33:
                title = HbApplication.getContext().getResources().getString(R.string.delete_the_task);
                break;
            case 34:
                title = HbApplication.getContext().getResources().getString(R.string.archived_the_task);
                break;
            default:
                title = HbApplication.getContext().getResources().getString(R.string.not_implemented);
                break;
        }
        return title;
    }

    /**
     * Case labels are grouped by destination, so their order inside a group does not matter. Code
     * 15 is the only code whose result depends on a second value. Any code not listed returns
     * DEVELOPING.
     */
    public int goNextActivity() {
        int goNext = DEVELOPING;
        switch (action.getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 10:
            case 26:
            case 33:
            case 34:
            case 28:
                goNext = GO_TASKDETAIL;
                break;
            case 20:
            case 22:
            case 18:
                goNext = GO_PROJECTTASK;
                break;
            case 21:
            case 19:
            case 24:
                goNext = NOCLICK;
                break;
            case 14:
            case 17:
            case 9:
            case 31:
                goNext = GO_PAGEDETAIL;
                break;
            case 8:
            case 13:
            case 30:
                goNext = GO_POSTDETAIL;
                break;
            case 5:
            case 11:
            case 27:
            case 29:
                goNext = GO_EVENT;
                break;
            case 7:
            case 12:
            case 16:
            case 32:
                goNext = GO_FILEDETAIL;
                break;
            case 23:
                goNext = GO_TEAM;
                break;
            case 15:
                // mention: destination depends on the target's application type
                switch (action.getTargetApplicationType()) {
                    // A target application type outside 1 to 5 matches no inner case. The inner
                    // switch has no default, so goNext keeps its starting DEVELOPING value and the
                    // outer break returns it.
                    case 1:
                        goNext = GO_TASKDETAIL;
                        break;
                    case 2:
                        goNext = GO_EVENT;
                        break;
                    case 3:
                        goNext = GO_FILEDETAIL;
                        break;
                    case 4:
                        goNext = GO_POSTDETAIL;
                        break;
                    case 5:
                        goNext = GO_PAGEDETAIL;
                        break;
                }
                break;
            default:
                goNext = DEVELOPING;
                break;
        }
        return goNext;
    }

    /***************************************
     *
     * 标记通知为已读
     *
     ***************************************/
    public static void httpMarkNotificationAsRead(String nid) {
        // Fire-and-forget: the method returns at once and does not report whether the request
        // succeeded. onSuccess is empty, and any other callbacks keep whatever behaviour
        // WebApiResponse itself defines.
        NotificationCenter.getInstance().markNotificationAsRead(nid, new WebApiResponse() {
            @Override
            public void onSuccess() {
            }

        });
    }
}
