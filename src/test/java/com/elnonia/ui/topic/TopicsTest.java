package com.elnonia.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.document.DocumentsTest;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.Seed;
import com.solrevia.core.topic.Topic;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Before
    public void setUp() {
        // Both users are registered before each test; a test signs in as one of them and may add
        // the other as a member.
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
        Store.get().addUser("finn", "secret2", "44", "7700900556");
    }

    /**
     * Returns only the items that the store lists under KIND_TOPIC for erin's uid, in the store's
     * order; the tests read get(0) as their single topic.
     */
    private static List<Topic> topics() {
        List<Topic> topics = new java.util.ArrayList<>();
        for (Store.Item item : Store.get().items(Store.KIND_TOPIC,
                Store.get().userByName("erin").uid)) {
            topics.add((Topic) item.value);
        }
        return topics;
    }

    /** Ticks the member's row in the picker. */
    public static void tickMember(MembersActivity picker, String displayName) {
        ListView lv = picker.findViewById(R.id.lv);
        // Row views come from the adapter, not from the laid-out list, so rows off screen are
        // searched too. findViewsWithText matches a substring and ignores case, so the first row
        // whose text contains the name is clicked. Throws when no row matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, displayName, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no member " + displayName);
    }

    /**
     * Opens the details screen's member picker, ticks the member and hands the choice back to the
     * screen.
     */
    public static void chooseMember(android.app.Activity details, String displayName) {
        // Tapping the subscribers row starts the picker; the test waits for it, then 200 ms more
        // for its list to load.
        details.findViewById(R.id.layout_subscribers).performClick();
        MembersActivity picker = AppRunner.until(MembersActivity.class, 2000);
        AppRunner.waitFor(200);
        tickMember(picker, displayName);
        picker.findViewById(R.id.btn_finish).performClick();
        // The picker's result code and intent are delivered to the details screen as the answer to
        // the request it started last.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRunner.waitFor(300);
    }

    @Test
    public void aLaterMemberSeesTheTopicsAttachmentFetched() {
        String erin = Store.get().userByName("erin").uid;
        String finn = Store.get().userByName("finn").uid;
        // Both users belong to the project; erin creates the topic through OtherUser before finn
        // signs in.
        Project garden = Seed.addProject("Garden", erin, finn);
        new com.elnonia.OtherUser(erin).createTopic(garden.getProjectId(), "Compost", "Where?");
        AppRunner.waitFor(50);
        // The last argument, the id of erin's first topic, ties the new file to that topic.
        String heap = com.solrevia.core.file.FileManagerStandIn.addFile(com.solrevia.core.file
                .FileManagerStandIn.projectItem(erin, garden.getProjectId()), erin, "heap.jpg", 2,
                10, "", 0, topics().get(0).getTopicId()).getFileId();
        // finn's cache does not hold erin's file yet: the details fetch the topic's attachments
        Store.get().itemById(Store.KIND_FILE, erin, heap,
                com.solrevia.core.file.File::getFileId).uids.remove(finn);

        MainActivity main = AppState.signInFromLauncher("finn", "secret2");
        // Signs in as finn and opens the same module that the other tests open for topics.
        ProjectApplicationActivity module = DocumentsTest.openModule(main, garden, 4);
        FilesTest.rowWithText((RecyclerView) module.findViewById(R.id.rv), "Compost").performClick();
        TopicDetailsActivity details = AppRunner.until(TopicDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        AppRunner.snapshot(details, "TopicDetails-attachment");
        android.view.View first = details.findViewById(R.id.layout_att1);
        assertTrue(AppRunner.visibleTexts(first).contains("heap.jpg"));
        // A positive width and height show that the first attachment slot was laid out, not just
        // filled with text.
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);
        // the author and the date show in the topic's own row, not in an attachment slot
        android.view.View header = com.elnonia.ViewFinder.listRow(first);
        android.widget.TextView author = header.findViewById(R.id.tv_name);
        android.widget.TextView date = header.findViewById(R.id.tv_date);
        assertEquals("erin", author.getText().toString());
        assertTrue(com.elnonia.ViewFinder.isSeen(author));
        // A topic made today shows its date as Today followed by a two-digit hour and minute.
        assertTrue(date.getText().toString().matches("Today \\d\\d:\\d\\d"));
        assertTrue(com.elnonia.ViewFinder.isSeen(date));
    }

    @Test
    public void aFailedDeleteFromTheListHidesTheSpinnerAndSaysSo() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        String erin = Store.get().userByName("erin").uid;
        // Only erin belongs to this project.
        Project garden = Seed.addProject("Garden", erin);
        new com.elnonia.OtherUser(erin).createTopic(garden.getProjectId(), "Compost", "Where?");
        AppRunner.waitFor(50);
        ProjectApplicationActivity module = DocumentsTest.openModule(main, garden, 4);
        // the topic goes on another device, behind the list
        Store.get().removeItem(Store.get().itemById(Store.KIND_TOPIC, erin,
                topics().get(0).getTopicId(), Topic::getTopicId));
        // The long press opens a dialog; the test presses its negative button and then expects the
        // delete-failed toast, because the topic is no longer in the store.
        FilesTest.rowWithText((RecyclerView) module.findViewById(R.id.rv), "Compost").performLongClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(300);
        // the spinner is the last view the screen added to its layout
        android.view.ViewGroup layout = module.findViewById(R.id.layout);
        // The spinner must be INVISIBLE once the failure is reported.
        assertEquals(android.view.View.INVISIBLE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
        assertEquals(module.getString(R.string.delete_topic_failed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createTopicWithMembersViewWatchersAttachmentsAndDelete() throws Exception {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        Project garden = Seed.addProject("Garden", Store.get().userByName("erin").uid,
                Store.get().userByName("finn").uid);
        String finn = Store.get().userByName("finn").uid;

        // the topics module's "+" opens the new topic form
        ProjectApplicationActivity module = DocumentsTest.openModule(main, garden, 4);
        Toolbar toolbar = module.findViewById(R.id.toolbar);
        // The add action is fired through the toolbar menu, so the module's menu must contain the
        // item.
        toolbar.getMenu().performIdentifierAction(R.id.actionbar_add, 0);
        AddTopicActivity add = AppRunner.until(AddTopicActivity.class, 2000);
        ((EditText) add.findViewById(R.id.et_title)).setText("Compost");
        ((EditText) add.findViewById(R.id.et_desc)).setText("Where shall the heap go?");

        // members: finn
        add.findViewById(R.id.layout_addmembers).performClick();
        MembersActivity picker = AppRunner.until(MembersActivity.class, 2000);
        AppRunner.waitFor(200);
        // finn is ticked by name, and the picker's result then fills the new topic's viewing
        // members.
        tickMember(picker, "finn");
        picker.findViewById(R.id.btn_finish).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        add.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        // Finishing sends the topic and closes the form; the store must then hold exactly one
        // topic with the typed fields and finn among its viewing members.
        assertTrue(add.isFinishing());
        assertEquals(1, topics().size());
        Topic topic = topics().get(0);
        assertEquals("Compost", topic.getName());
        assertEquals("Where shall the heap go?", topic.getContent());
        assertTrue(Arrays.asList(topic.getViewingMembers()).contains(finn));

        // the list shows it; it opens its details
        module.finish();
        module = DocumentsTest.openModule(main, garden, 4);
        RecyclerView rv = module.findViewById(R.id.rv);
        FilesTest.rowWithText(rv, "Compost").performClick();
        TopicDetailsActivity details = AppRunner.until(TopicDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Compost"));
        assertTrue(texts.toString(), texts.contains("Where shall the heap go?"));

        // edit the title, then the content: a tap on each starts its edit, OK sends it
        EditText title = details.findViewById(R.id.et_title);
        // requestFocus takes the place of the tap; it must succeed, or the edit never starts.
        assertTrue(title.requestFocus());
        title.setText("Compost heap");
        shadowOf(details).clickMenuItem(R.id.actionbar_ok);
        AppRunner.waitFor(300);
        assertEquals("Compost heap", topics().get(0).getName());
        EditText content = details.findViewById(R.id.et_adddescri_);
        assertTrue(content.requestFocus());
        content.setText("By the shed");
        shadowOf(details).clickMenuItem(R.id.actionbar_ok);
        AppRunner.waitFor(300);
        assertEquals("By the shed", topics().get(0).getContent());
        // The name is checked again to show that saving the content left the new title in place.
        assertEquals("Compost heap", topics().get(0).getName());
        texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Compost heap"));

        // watchers: finn is taken off
        chooseMember(details, "finn");
        assertTrue(!Arrays.asList(topics().get(0).getViewingMembers()).contains(finn));

        // attach a picture from the album through the upload menu
        Toolbar bar = details.findViewById(R.id.toolbar);
        android.view.MenuItem upload = bar.getMenu().findItem(R.id.actionbar_upload);
        // The upload item's submenu is filled through its action provider before the entry is
        // picked, so that actionbar_add_picture exists in it.
        android.support.v4.view.MenuItemCompat.getActionProvider(upload)
                .onPrepareSubMenu(upload.getSubMenu());
        bar.getMenu().performIdentifierAction(R.id.actionbar_upload, 0);
        upload.getSubMenu().performIdentifierAction(R.id.actionbar_add_picture, 0);
        com.elnonia.ui.uipublic.UploadActivity uploading =
                AppRunner.until(com.elnonia.ui.uipublic.UploadActivity.class, 2000);
        // Picks a JPEG on the upload screen; the id of the resulting file is returned.
        String fileId = com.elnonia.ui.file.UploadTest.pickPicture(uploading,
                com.elnonia.ui.file.UploadTest.jpeg());
        // The cached topic must list exactly this file, and the cached file must name the topic as
        // its app id, so the link is checked in both directions.
        assertEquals(Arrays.asList(fileId), Arrays.asList(com.solrevia.core.topic.TopicManager
                .getInstance().fetchTopicFromCacheByTopicId(topic.getTopicId()).getAttachments()));
        assertEquals(topics().get(0).getTopicId(), com.solrevia.core.file.FileManager.getInstance()
                .fetchFileFromCacheByFileId(fileId).getAppId());

        // with three more files attached earlier, the attachments open their own list
        String erin = Store.get().userByName("erin").uid;
        // Three more files are added straight to the store for the topic, which makes four
        // attachments in all.
        for (int i = 1; i <= 3; i++) {
            com.solrevia.core.file.FileManagerStandIn.addFile(com.solrevia.core.file
                    .FileManagerStandIn.projectItem(erin, garden.getProjectId()), erin,
                    "bulb" + i + ".jpg", 2, 10, "", 0, topic.getTopicId());
        }
        // The details screen is reopened so it loads the attachments again; the list from before
        // is reused to open it.
        details.finish();
        FilesTest.rowWithText(rv, "Compost").performClick();
        details = AppRunner.until(TopicDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        details.findViewById(R.id.layout_attachments).performClick();
        com.elnonia.ui.uipublic.AttachmentActivity attachments =
                AppRunner.until(com.elnonia.ui.uipublic.AttachmentActivity.class, 2000);
        AppRunner.waitFor(300);
        texts = AppRunner.visibleTexts(attachments);
        assertTrue(texts.toString(), texts.contains("bulb1.jpg"));
        ListView attached = attachments.findViewById(R.id.lv);
        // Header and footer rows are left out of the count, so only attachments are counted: 4
        // here and 3 after the delete.
        assertEquals(4, attached.getCount() - attached.getHeaderViewsCount()
                - attached.getFooterViewsCount());

        // a file's details from the list delete it: they close, and back on the list it is gone
        ((android.view.View) ViewFinder.withText(attached, "bulb1.jpg").getParent().getParent())
                .findViewById(R.id.btn_more).performClick();
        // The more button opens a popup window; its detail entry opens the file's details.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_detail).performClick();
        FileDetailsActivity file = AppRunner.until(FileDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        DocumentsTest.pickMore(file, R.id.actionbar_delete);
        assertTrue(file.isFinishing());
        // The list is not restarted on its own when the file screen finishes here, so restart and
        // start are called directly to make it reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(attachments);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(attachments);
        AppRunner.waitFor(300);
        assertEquals(3, attached.getCount() - attached.getHeaderViewsCount()
                - attached.getFooterViewsCount());
        assertTrue(!AppRunner.visibleTexts(attachments).contains("bulb1.jpg"));
        attachments.finish();

        // delete from the "more" menu
        DocumentsTest.pickMore(details, R.id.actionbar_delete);
        assertTrue(details.isFinishing());
        assertEquals(0, topics().size());
    }
}
