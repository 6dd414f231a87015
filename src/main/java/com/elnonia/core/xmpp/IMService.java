package com.elnonia.core.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.elnonia.core.base.AccountPreferences;
import com.elnonia.core.utils.DialogUtils;
import com.elnonia.core.utils.JidUtils;
import com.elnonia.core.utils.NetworkUtils;
import com.elnonia.data.cache.WTDatabaseHelper;
import com.elnonia.data.entity.Chat;
import com.elnonia.ui.chat.ChatActivity;
import com.elnonia.ui.main.MainActivity;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started-only service (onBind returns null) that owns the XMPP session and posts notifications
 * for incoming messages.
 */
public class IMService extends Service {

	private SmackAndroid smackAndroid;
	private WTDatabaseHelper databaseHelper;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		smackAndroid = SmackAndroid.init(this);
		
		// Remember the current network type
		IMBroadcastReceiver.refreshNetworkType(this);
		
		// Connects at creation only when the IM endpoint is not ":5588". With that value,
		// onStartCommand runs CheckTask instead.
		if (!AccountPreferences.getImEndpoint(this).equals(":5588")) {
			XmppManager xmppManager = XmppManager.getInstance();
			if (!xmppManager.isConnected()) {
				connect();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		XmppManager xmppManager = XmppManager.getInstance();
		// Disconnects on a background thread
		xmppManager.destroy();

		smackAndroid.onDestroy();
		// The helper is only obtained lazily in saveChat, so it is released only if it was taken.
		// Nulling it keeps a second release from happening.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts this sticky service; nothing is done
		// then.
		if (intent != null) {
			if ("disconnet".equals(intent.getAction())) {
				Toast.makeText(getApplicationContext(), 2131296445, Toast.LENGTH_SHORT).show();
			} else {
				if ("reconnet".equals(intent.getAction())) {
					
					// "reconnet" connects only when not already connected. Otherwise it falls
					// through to the check below.
					if (!AccountPreferences.getImEndpoint(this).equals(":5588")) {
						if (!xmppManager.isConnected()) {
							connect();
							return START_STICKY;
						}
					}
				}
				
				// With endpoint ":5588" every start command runs CheckTask; otherwise only a
				// "check" action does.
				if (AccountPreferences.getImEndpoint(this).equals(":5588")) {
					new CheckTask(this).execute();
				} else if ("check".equals(intent.getAction())) {
					new CheckTask(this).execute();
				}
			}
		}
		return START_STICKY;
	}

	XmppManager xmppManager;
	
	final void connect() {

		xmppManager = XmppManager.getInstance();

		// Does nothing when no network is available. Login runs on its own thread because it does
		// network I/O. The listener is installed before login.
		if (NetworkUtils.isNetworkAvailable()) {
			new Thread(new Runnable() {
				public void run() {

					xmppManager.setMessageListener(new OnMessageListener() {

						@Override
						public void onMessage(Message message) {
							
							Chat chat = new Chat();
							chat.opposites = JidUtils.parseUserId(message.getFrom());
							chat.count_unread = 1;
							
							new StringBuilder("message = ").append(message.getBody());
							
							// Message for the chat currently open goes straight to it. With
							// another chat open, it is saved as unread and the list refreshed.
							// Otherwise it is saved and notified.
							if (DialogUtils.isActivityOnTop(IMService.this, ChatActivity.class) && ChatActivity.currentOpposites.equals(JidUtils.parseUserId(message.getFrom()))) {
								ChatActivity.instance.onMessageReceived(message);
							} else if (DialogUtils.isActivityOnTop(IMService.this, ChatActivity.class)) {
								saveChat(chat);
								ChatActivity.instance.refreshChats();
							} else {
								saveChat(chat);
								String from = message.getFrom();
								String body = message.getBody();
								String content = "";
								// The body is read as JSON with a "content" field. If parsing
								// fails, content stays "" and the notification is still shown.
								try {
									JSONObject jo = new JSONObject(body);
									content = jo.getString("content");
								} catch (JSONException e) {
									e.printStackTrace();
								}
									
								notificationCount++;
								if (notificationManager == null) {
									notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								}
								
								Notification.Builder builder = new Notification.Builder(IMService.this);
								builder.setSmallIcon(2130837620);
								builder.setAutoCancel(true);
								// The first notification names the sender and opens ChatActivity.
								// From the second on, it shows the running count and opens
								// MainActivity.
								if (notificationCount <= 1) {
									builder.setTicker(content + "ticker");
									builder.setContentTitle(from + "title");
									builder.setContentText(content + "content");
									builder.setContentIntent(PendingIntent.getActivity(IMService.this, 0, new Intent(IMService.this, ChatActivity.class).putExtra("chat", chat), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
								} else {
									builder.setTicker(content + "ticker");
									builder.setContentTitle(notificationCount + "条新消息title");
									builder.setContentText(notificationCount + "条新消息text");
									builder.setContentIntent(PendingIntent.getActivity(IMService.this, 0, new Intent(IMService.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
								}
								notification = builder.getNotification();
								// A fixed id makes each notification replace the previous one
								// instead of stacking.
								notificationManager.notify(2131296567, notification);
							}
						}
					});
					xmppManager.login(AccountPreferences.getImUser(getApplicationContext()), AccountPreferences.getImPassword(getApplicationContext()));
				}
			}).start();
		}

	}
	
	NotificationManager notificationManager = null;
	Notification notification = null;
	int notificationCount = 0;
	
	/**
	 * Looks up an existing row by the chat's id. A found row gets count_unread raised by one;
	 * otherwise the new chat is stored with its own count. SQL errors are printed and dropped.
	 */
	final void saveChat(Chat chat) {
		try {
			if (databaseHelper == null) {
				databaseHelper = OpenHelperManager.getHelper(this, WTDatabaseHelper.class);
			}
			
			Dao<Chat, String> chatDao = databaseHelper.getDao(Chat.class);
			Chat chatForSearch = chatDao.queryForSameId(chat);
			
			if (chatForSearch != null) {
				chatForSearch.count_unread++;
				chatDao.update(chatForSearch);
			} else {
				chatDao.create(chat);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
