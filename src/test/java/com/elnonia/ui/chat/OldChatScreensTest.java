/*
 * Covers the older chat screens against the chat server in the Store package, with a ChatUser
 * acting as gina. The first test has gina message erin before erin signs in, waits for the server
 * to keep the message as history, then creates IMService until XmppManager connects. It opens
 * ChatActivity with a Chat built in memory, checks the history and a sent reply, and reads what
 * gina receives. The second seeds a team, picks gina in AddChatActivity and follows the members
 * action to ChatInfoActivity. tearDown destroys the XmppManager singleton and lets gina leave.
 */
package com.elnonia.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ChatUser;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.xmpp.IMService;
import com.elnonia.core.xmpp.WTPacketExtension_tstamp;
import com.elnonia.core.xmpp.XmppManager;
import com.elnonia.data.entity.Chat;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;
import com.solrevia.standin.xmpp.XmppServer;

import org.jivesoftware.smack.packet.Message;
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

@RunWith(RobolectricTestRunner.class)
public class OldChatScreensTest {
    private ChatUser mGina;

    @Before
    public void setUp() {
        AppState.reset();
    }

    @After
    public void tearDown() throws Exception {
        XmppManager.getInstance().destroy();
        if (mGina != null) {
            mGina.leave();
        }
    }

    @Test
    public void aConversationShowsItsHistoryAndSendsToTheOtherUser() throws Exception {
        String erin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        String gina = Store.get().addUser("gina", "secret2", "44", "7700900666").uid;
        mGina = new ChatUser(gina);
        mGina.say(erin, "Hello erin");
        // kept by the chat server as history
        long kept = System.currentTimeMillis() + 5000;
        // Polls every 20 ms, up to 5 s, until the server holds a chat item for erin; erin signs in
        // only afterwards, so the history exists before the conversation opens.
        while (Store.get().items(XmppServer.KIND_CHAT, erin).isEmpty()
                && System.currentTimeMillis() < kept) {
            AppRunner.waitFor(20);
        }

        AppState.signInFromLauncher("erin", "secret1");
        // the IM service signs the user in to the chat server
        Robolectric.buildService(IMService.class).create();
        long end = System.currentTimeMillis() + 5000;
        while (!XmppManager.getInstance().isConnected() && System.currentTimeMillis() < end) {
            AppRunner.waitFor(50);
        }

        // Built in memory with type 1, owned by erin with gina on the other side, and handed to
        // the screen as the chat extra.
        Chat chat = new Chat();
        chat.type = 1;
        chat.owner = erin;
        chat.opposites = gina;
        chat.display_name = "gina";
        ChatActivity screen = (ChatActivity) AppRunner.build(
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat", chat));
        View window = screen.getWindow().getDecorView();
        assertNotNull(ViewFinder.shown(window, "Hello erin"));

        ((EditText) screen.findViewById(R.id.input_chat)).setText("Hi gina");
        Button send = (Button) screen.findViewById(R.id.btn_send);
        // The send button must be visible once text has been entered.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        AppRunner.waitFor(200);
        assertNotNull(ViewFinder.withText(window, "Hi gina"));

        Message received = mGina.received(5000);
        assertNotNull(received);
        // The sender is checked by the part of the from address before '@', which must be erin's
        // uid.
        assertEquals(erin, received.getFrom().substring(0, received.getFrom().indexOf('@')));
        // The body arrives as JSON with a content field, not as the bare text typed.
        assertEquals("{\"content\":\"Hi gina\"}", received.getBody());
        // the server's time, read by the app's provider
        WTPacketExtension_tstamp stamp =
                (WTPacketExtension_tstamp) received.getExtensions().iterator().next();
        // The server's stamp must be within 60 s of now, which leaves room for the test's own
        // waits.
        assertTrue(System.currentTimeMillis() - stamp.timestamp < 60000);
    }

    @Test
    public void aNewChatListsTeamMembersAndItsInfoShowsTheTwo() {
        // Seeding erin, gina and their Growers team is all that is needed; the instance itself is
        // not kept.
        new Seed.Growers();
        AppState.signInFromLauncher("erin", "secret1");

        AddChatActivity add = (AddChatActivity) AppRunner.build(
                new Intent(RuntimeEnvironment.getApplication(), AddChatActivity.class));
        View window = add.getWindow().getDecorView();
        assertNotNull(ViewFinder.shown(window, "Growers"));
        ViewFinder.tapListRow(ViewFinder.withText(window, "gina"));

        ChatActivity chat = AppRunner.until(ChatActivity.class, 2000);
        // The picker finishes itself once a member is chosen and the chat opens.
        assertTrue(add.isFinishing());
        // the bar's item opens the chat's members
        View members = chat.findViewById(R.id.action_memberinfo);
        // The members action must be laid out with a size, not merely present in the bar.
        assertTrue(members.getWidth() > 0 && members.getHeight() > 0);
        members.performClick();
        ChatInfoActivity info = AppRunner.until(ChatInfoActivity.class, 2000);
        View infoWindow = info.getWindow().getDecorView();
        assertNotNull(ViewFinder.withText(infoWindow, "gina"));
        // The title counts the two members, erin and gina.
        assertEquals("Members(2\u4eba)", info.getSupportActionBar().getTitle().toString());
    }
}
