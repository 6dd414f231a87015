/*
 * Drives the IM service end to end under Robolectric: two users are added to the Store, erin signs
 * in, and IMService is started with a "reconnet" intent until the shared XmppManager reports a
 * connection. gina then sends a message through a ChatUser. The test polls the shadowed
 * NotificationManager for it, reads the saved Chat row through an ORMLite helper and opens the
 * notification's intent. Last, it fakes a network loss and checks which service action the
 * broadcast receiver asks to start. State is shared through AppState, which setUp resets, and
 * through the XmppManager singleton and the ChatUser, which tearDown destroys and lets leave.
 */
package com.elnonia.core.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.data.cache.WTDatabaseHelper;
import com.elnonia.data.entity.Chat;
import com.elnonia.ChatUser;
import com.elnonia.ViewFinder;
import com.elnonia.ui.chat.ChatActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solrevia.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {
    /**
     * Set only once gina joins partway through the test; tearDown checks it for null so a test
     * that fails earlier still destroys the manager.
     */
    private ChatUser mGina;

    @Before
    public void setUp() {
        AppState.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the singleton connection before gina leaves, so no live connection outlives
        // this test.
        XmppManager.getInstance().destroy();
        if (mGina != null) {
            mGina.leave();
        }
    }

    @Test
    public void aMessageOutsideTheChatIsSavedUnreadAndNotifiedAndNetworkLossReachesTheService()
            throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        AppState.signInFromLauncher("erin", "secret1");
        // the network comes up: the service starts and is told to reconnect
        Robolectric.buildService(IMService.class, new Intent("reconnet")).create().startCommand(0, 1);
        // Polls every 50 ms for up to 5000 ms; the loop gives up at the deadline and the assertion
        // after it reports the failure instead of the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!XmppManager.getInstance().isConnected() && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }
        assertTrue(XmppManager.getInstance().isConnected());
        // the reconnect's sign-in has had its turn too
        AppRunner.waitFor(500);

        mGina = new ChatUser(gina);
        // Sent while no chat screen is open, so the app has to store and notify it rather than
        // show it in a conversation.
        mGina.say(erin, "Are you there");

        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for a notification whose text starts with the message; the extra
        // wait after it lets a second handling of the same message show up before the checks.
        while (notified(notifications, "Are you there") == null
                && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }
        // one connection: the message is handled once, and its notification stays
        AppRunner.waitFor(500);
        Notification notified = notified(notifications, "Are you there");
        assertNotNull(notified);
        WTDatabaseHelper db = OpenHelperManager.getHelper(app, WTDatabaseHelper.class);
        // The chat row is keyed by the sender's uid; a count_unread of exactly 1 shows the message
        // was counted once.
        Chat saved = db.<com.j256.ormlite.dao.Dao<Chat, String>, Chat>getDao(Chat.class).queryForId(gina);
        // Releases the helper taken above, keeping OpenHelperManager's reference count balanced.
        OpenHelperManager.releaseHelper();
        assertEquals(1, saved.count_unread);

        // the notification opens the conversation
        ChatActivity chat = (ChatActivity) AppRunner.build(
                shadowOf(notified.contentIntent).getSavedIntent());
        assertNotNull(ViewFinder.shown(chat.getWindow().getDecorView(), "Are you there"));

        // the network goes: the receiver tells the service
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the receiver see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new IMBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver does not run the service itself but asks to start it, so the test reads the
        // next start recorded by the application's shadow and checks its action.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("disconnet", started.getAction());
    }

    /** The notification whose text starts with the given text, or null. */
    private static Notification notified(NotificationManager notifications, String text) {
        // Checks every posted notification, not only the latest, and matches by prefix so the
        // notification's text may go on past the message.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            CharSequence shown = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().startsWith(text)) {
                return notification;
            }
        }
        return null;
    }
}
