package com.elnonia.ui.task;

import android.os.AsyncTask;

import com.elnonia.data.result.ActionResult;
import com.elnonia.data.result.ResultCode;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;
import com.solrevia.core.user.MemberUtils;
import com.solrevia.core.user.User;
import com.solrevia.core.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds (action 1) or removes (action 2) a member of a task's assignees (target 1) or of the
 * project (target 2): execute(projectId, taskId, member), where member is a uid, or for adding to
 * the project the body {"data":{"uids":[uid]}}. The result says whether the cache holds the change
 * afterwards.
 */
class MemberTask extends AsyncTask<String, Integer, ActionResult> {
    private final int mAction;
    private final int mTarget;

    MemberTask(MembersActivity activity, int action, int target) {
        mAction = action;
        mTarget = target;
    }

    @Override
    protected ActionResult doInBackground(String... params) {
        String projectId = params[0];
        String taskId = params[1];
        boolean done;
        try {
            if (mTarget == 1) {
                String uid = params[2];
                Task task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(taskId);
                if (task == null) {
                    return new ActionResult(ResultCode.FAILURE);
                }
                List<String> uids = new ArrayList<String>(Arrays.asList(task.getSubscribers()));
                uids.remove(uid);
                if (mAction == 1) {
                    uids.add(uid);
                }
                TaskManager.getInstance().editSubscribersByTaskId(taskId, projectId,
                        uids.toArray(new String[uids.size()]), null);
                boolean assigned = Arrays.asList(TaskManager.getInstance()
                        .fetchTaskFromCacheByTaskId(taskId).getSubscribers()).contains(uid);
                done = assigned == (mAction == 1);
            } else if (mAction == 1) {
                JSONArray array = new JSONObject(params[2]).getJSONObject("data").getJSONArray("uids");
                String[] uids = new String[array.length()];
                int[] roles = new int[array.length()];
                for (int i = 0; i < uids.length; i++) {
                    uids[i] = array.getString(i);
                    roles[i] = User.ROLE_MEMBER;
                }
                UserManager.getInstance().addMembersToProjectByUids(projectId, uids, roles, null);
                done = true;
                for (String uid : uids) {
                    done &= MemberUtils.isUserInProject(uid, projectId);
                }
            } else {
                String uid = params[2];
                UserManager.getInstance().removeMembersFromProject(projectId, new String[]{uid}, null);
                done = !MemberUtils.isUserInProject(uid, projectId);
            }
        } catch (Exception e) {
            done = false;
        }
        return new ActionResult(done ? ResultCode.SUCCESS : ResultCode.FAILURE);
    }
}
