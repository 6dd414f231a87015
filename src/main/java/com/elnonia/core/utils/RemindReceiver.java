/*
 * Handles a reminder broadcast while a user is signed in. It reads the "data" bundle and checks
 * that the referenced event (type 1) or task (type 2) is still live in the cache. A dead event or
 * task has its reminder cancelled through ProjectUtil.unRemind; otherwise RemindActivity is
 * launched with the same bundle.
 */
package com.elnonia.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnonia.core.base.HbSessionContext;
import com.elnonia.ui.uipublic.RemindActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.task.Task;
import com.solrevia.core.task.TaskManager;

public class RemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!HbSessionContext.getInstance().isSignedin()) {
			return;
		}

		Bundle bundle = intent.getBundleExtra("data");
		int type = bundle.getInt("type");
		String xid = bundle.getString("xid");
		switch (type) {
		case 1:
			Event event = EventManager.getInstance().fetchEventFromCacheByEventId(xid);
			if (event == null || event.isDeleted()) {
				ProjectUtil.unRemind(context, xid);
				return;
			}
			break;
		case 2:
			Task task = TaskManager.getInstance().fetchTaskFromCacheByTaskId(xid);
			if (task != null) {
				if (task.isCompleted() || task.isDeleted() || task.isArchived()) {
					ProjectUtil.unRemind(context, xid);
					return;
				}
			} else {
				return;
			}
			break;
		// Unknown types skip all checks and still show the reminder.
		default:
			break;
		}

		Intent intent_remind = new Intent(context, RemindActivity.class);
		// Needed to start an activity from a receiver's context, which has no activity task.
		intent_remind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_remind.putExtra("data", bundle);
		context.startActivity(intent_remind);
	}
}
