/*
 * Handles push broadcasts: it uploads the registration id, turns custom messages into local
 * notifications, and routes taps on those notifications to a matching screen. For a custom
 * message, onReceive parses the extra into a PushMessage and checks sign-in, the notify
 * preferences and the quiet-hours window. It then has ShowNotification post a notification whose
 * PendingIntent rebroadcasts the original extras under action_notif. When that action arrives, the
 * same extras are parsed again and MessageUtil.goNextActivity picks the activity to start.
 * Notification ids come from the shared Constants.map_notify, keyed by entity id.
 */
package com.elnonia.core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.elnonia.R;
import com.elnonia.core.analytics.AnalyticsAgent;
import com.elnonia.core.analytics.EventNames;
import com.elnonia.core.base.ConnectivityChangeReceiver;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbSessionContext;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.core.utils.Logger;
import com.elnonia.core.utils.ProjectUtil;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.graph.ExternalDataContext;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.message.InboxActivity;
import com.elnonia.ui.message.MessageUtil;
import com.elnonia.ui.task.ProjectTaskBoardActivity;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.elnonia.ui.team.TeamActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Created on first use in ShowNotification and then reused by this receiver instance.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Action carried by each posted notification's PendingIntent; the matching onReceive branch
	 * handles the tap.
	 */
	String action_notif = "com.elnonia.intent.NOTIF_OPEN_4";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every key of the extras, so this line needs a non-null bundle.
		Logger.debug(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//取出id并上传给服务器
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.debug(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			// The id is uploaded only while MainActivity.mainActivity_ is set; otherwise it is
			// only logged.
			if (MainActivity.mainActivity_ != null)
				new Http_PostId().execute(regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Logger.debug(TAG, "[MyReceiver] 接收到推送下来的自定义消息");

			// A malformed extra still yields a PushMessage, with the unread fields left null or
			// false.
			PushMessage pmsg = PushMessage.parse(bundle.getString(JPushInterface.EXTRA_EXTRA));

			Logger.debug(TAG, "推送下来的消息" + pmsg.entity_eid);

			SharedPreferences sp = WtSharedPreferences.getSharedPreferences(context);
			//勿扰模式

			boolean IsDND = false;
			long startReceiveTime = WtSharedPreferences.pushStartTime(context);
			long endReceiveTime = WtSharedPreferences.pushEndTime(context);
			// When start < end, only times inside [start, end] are allowed. Otherwise the window
			// wraps, and IsDND is set only strictly between end and start: with start 2000 and end
			// 1000, now 1500 gives true, while now 2500 or 500 gives false. Both bounds are
			// compared directly with System.currentTimeMillis().
			if (startReceiveTime < endReceiveTime) {//1000<1200
				if ((System.currentTimeMillis() >= startReceiveTime)
						&& (System.currentTimeMillis() <= endReceiveTime)) {
					IsDND = false;
				} else {
					IsDND = true;
				}
			} else {
				if ((System.currentTimeMillis() < startReceiveTime)
						&& (System.currentTimeMillis() > endReceiveTime)) {
					IsDND = true;
				} else {
					IsDND = false;
				}
			}

			// A notification is posted only when the user is signed in, the payload is flagged as
			// a notification, the notify preference (default true) is on, MessageUtil allows this
			// template, and IsDND is false.
			if (HbSessionContext.getInstance().isSignedin() && pmsg.isNotification && sp.getBoolean("notify", true) &&
					(MessageUtil.notify_settings(context, pmsg.template)) &&
					(!IsDND)) {

				Intent intent_notif = new Intent();
				intent_notif.setAction(action_notif);
				intent_notif.addCategory("com.elnonia");

				// Copies every extra of the incoming broadcast, including EXTRA_EXTRA, so the tap
				// handler can parse the same payload again.
				Bundle bundle_ = new Bundle(bundle);

				String title = bundle_.getString(JPushInterface.EXTRA_TITLE);
				String content = bundle_.getString(JPushInterface.EXTRA_MESSAGE);
				//这个id是用来分类  点击还是取消的id
				int notify_id;

				Logger.debug(TAG, "发送广播的id"+PushMessage.parse(bundle_.getString(JPushInterface.EXTRA_EXTRA)).entity_eid);


				//匹配实体id，同类相同实体id的通知放到一个里面
				if (Constants.map_notify.get(pmsg.entity_eid) == null
						|| Constants.map_notify.get(pmsg.entity_eid) == 0) {//为0代表尚无
					// A null or 0 entry means this entity has no notification yet, so a new id is
					// taken from the shared counter; otherwise the stored id is reused, and the
					// new notification replaces the earlier one for that entity. Example: with
					// notifyId at 4, a first push for entity A gets 5, and a second push for A
					// reuses 5.
					notify_id = ++Constants.notifyId;
					Constants.map_notify.put(pmsg.entity_eid, notify_id);
				} else {
					notify_id = Constants.map_notify.get(pmsg.entity_eid);
				}

				intent_notif.putExtras(bundle_);

				ShowNotification(context, intent_notif, title, content, notify_id);

				// The main screen's notification count is refreshed only when MainActivity is the
				// top activity and its static reference is set.
				if (ProjectUtil.isTopActivity(context, MainActivity.class)) {
					if (MainActivity.mainActivity_ != null)
						MainActivity.mainActivity_.addNotificationsAndGetCount();
				}

			}


		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			//通知接收推送到栏的时候会执行的动作
			Logger.debug(TAG, "[MyReceiver] 接收到推送下来的通知");
			// This branch and the rich push branch only log; they post nothing.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logger.debug(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (action_notif.equals(intent.getAction())) {
			Logger.debug(TAG, "[zqReceiver] 用户点击打开了通知");

			AnalyticsAgent.onLogEvent(EventNames.notice_notif);
			//onclick  notif, the broadcast will be sent
			PushMessage pmsg = PushMessage.parse(bundle.getString(JPushInterface.EXTRA_EXTRA));

			Logger.debug(TAG, "notification广播的id"+PushMessage.parse(bundle.getString(JPushInterface.EXTRA_EXTRA)).entity_eid);

			// Every destination gets FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
			// receiver's context requires, plus projectId and nid from the payload.
			Intent intent_goto = new Intent();
			intent_goto.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_goto.putExtra("projectId", pmsg.filter_prj);
			intent_goto.putExtra("nid", pmsg.nid);
			// goNextActivity maps the template and entity type to a destination code; each case
			// sets the target class and its extras, with a "type" value that differs between
			// destinations.
			switch (MessageUtil.goNextActivity(pmsg.template, pmsg.entity_etype)) {

				//如果是任务
				case 2:
					intent_goto.setClass(context, TaskDetailsActivity.class);

					intent_goto.putExtra("type", 3);
					intent_goto.putExtra("taskId", pmsg.entity_eid);

					break;
				//如果是任务看板
				case 1:
					intent_goto.setClass(context, ProjectTaskBoardActivity.class);

					intent_goto.putExtra("type", 3);
					intent_goto.putExtra("projectName", pmsg.entity_name);
					break;
				//收件箱
				case 0:
				case 3:
					intent_goto.putExtra("type", 2);
					intent_goto.setClass(context, InboxActivity.class);
					// setFlags replaces the whole flag set, which here is still just
					// FLAG_ACTIVITY_NEW_TASK.
					intent_goto.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				//如果是话题
				case 4:
					intent_goto.setClass(context, TopicDetailsActivity.class);
					intent_goto.putExtra("type", 3);
					intent_goto.putExtra("topicId", pmsg.entity_eid);
					break;
					//如果是文档
				case 5:
					intent_goto.setClass(context, DocumentDetailsActivity.class);
					intent_goto.putExtra("type", 1);
					intent_goto.putExtra("documentId", pmsg.entity_eid);
					break;
					//如果是文件
				case 6:
					intent_goto.setClass(context, FileDetailsActivity.class);
					intent_goto.putExtra("type", 2);
					intent_goto.putExtra("fileId", pmsg.entity_eid);
					break;
					//如果是日程
				case 7:
					intent_goto.setClass(context, EventDetailsActivity.class);
					intent_goto.putExtra("type", 3);
					intent_goto.putExtra("eId", pmsg.entity_eid);
					break;
				//如果是团队
				case 8:
					intent_goto.setClass(context, TeamActivity.class);
					intent_goto.putExtra("teamId", pmsg.entity_eid);
					intent_goto.putExtra("teamName",pmsg.entity_name);
					break;
				default:
					break;
			}
			context.startActivity(intent_goto);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Logger.debug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}else if (intent.getAction().equals("cn.jpush.android.intent.CONNECTION")) {
			// The current network state is read from ConnectivityManager and passed on; no active
			// network counts as disconnected.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			ConnectivityChangeReceiver.connectStateChanged(networkInfo != null && networkInfo.isAvailable());
			Logger.debug(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// EXTRA_NOTIFICATION_ID is stored as an int, so it is read with getInt; every other
			// key is read with getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//send notification
	private void ShowNotification(Context context, Intent gointent, String title, String content, int notify_id) {

		SharedPreferences sp = WtSharedPreferences.getSharedPreferences(context);

		// When notify_show_info is off, the title becomes the anonymous message string and the
		// body is blanked, so the push text is not shown.
		if (sp.getBoolean("notify_show_info", true) == false) {
			title = context.getResources().getString(R.string.anonymous_message);
			content = "";
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification.Builder builder = new Notification.Builder(context);

		// Using notify_id as the request code gives each entity its own PendingIntent;
		// FLAG_UPDATE_CURRENT swaps in the newest extras when the same entity is notified again,
		// and FLAG_IMMUTABLE keeps the intent from being modified when it is sent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notify_id, gointent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(R.drawable.img_notif)
				.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent);
		notification = builder.getNotification();
		// The ticker joins title and content with no separator.
		notification.tickerText = title + content;
		// Sound, vibration and lights are added only when the noice preference, default true, is
		// on.
		if (WtSharedPreferences.getSharedPreferences(context).getBoolean("noice", true)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
		}

		// Posting with an id already in use replaces that notification instead of adding a new
		// one.
		notificationManager.notify(notify_id, notification);

	}

	/**
	 * Uploads the registration id on a background thread and logs the result code when the task
	 * completes.
	 */
	public class Http_PostId extends AsyncTask<String, Integer, HbExecuteResult<Void>> {
		@Override
		protected HbExecuteResult<Void> doInBackground(String... params) {
			// params[0] is the registration id passed to execute.
			return ExternalDataContext.getInstance().put_clientid(params[0]);
		}

		@Override
		protected void onPostExecute(HbExecuteResult<Void> result) {
			Logger.info("http", "post推送id code" + result.code);
		}
	}
}
