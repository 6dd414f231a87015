/*
 * Drives the screens of the files group the way a user reaches them, saves a picture of each with
 * render, and then checks with shown that the controls the screen's code sets up are visible and
 * have a size. Before each test, setUp resets AppState and adds one user whose uid is kept in
 * mErin. addFile and the seeding calls write records owned by that uid, so they only work once
 * setUp has run. render and pixel both draw through AppRunner: render saves a named picture, while
 * pixel reads one colour that the tests compare between rows. The tests borrow sign-in,
 * module-opening and row-finding helpers from FilesTest, DocumentsTest and TopicsTest, so those
 * helpers' shared state, such as FilesTest.sProject, is in play here too.
 */
package com.elnonia.ui.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.core.base.WtSharedPreferences;
import com.elnonia.data.entity.Chat;
import com.elnonia.data.entity.Member;
import com.elnonia.ui.chat.ChatInfoActivity;
import com.elnonia.ui.document.DocumentsTest;
import com.elnonia.ui.feed.FeedActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.page.PageDetailsActivity;
import com.elnonia.ui.post.AddPostActivity;
import com.elnonia.ui.post.PostDetailsActivity;
import com.elnonia.ui.project.ProjectApplicationActivity;
import com.elnonia.ui.search.GlobalSearchActivity;
import com.elnonia.ui.topic.AddTopicActivity;
import com.elnonia.ui.topic.TopicsTest;
import com.elnonia.ui.uipublic.AttachmentActivity;
import com.elnonia.ui.uipublic.EditActivity;
import com.elnonia.ui.uipublic.ImageActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.PostOrPageorFileDetailsActivity;
import com.elnonia.ui.uipublic.PreviewActivity;
import com.elnonia.ui.uipublic.ProjectsActivity;
import com.elnonia.ui.uipublic.RemindActivity;
import com.elnonia.ui.uipublic.SearchActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.elnonia.ui.uipublic.gallery.FileGalleryActivity;
import com.solrevia.core.document.DocumentManagerStandIn;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.Seed;
import com.solrevia.core.topic.Topic;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The files, topics, pages, attachment and reminder screens as a person sees them: each is drawn
 * to target/screens-files/NAME.png and each control that its code wires shows, larger than 0 px.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesGroupLayoutsTest {
    /**
     * Uid of the user added in setUp, replaced before every test; addFile, Seed and
     * DocumentManagerStandIn calls pass it as the owner of what they create.
     */
    private String mErin;

    @Before
    public void setUp() {
        // The reset comes first and the user is added after it, so the user this test signs in as
        // is present after the reset.
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
    }

    /** Draws the window that holds the view into target/screens-files/NAME.png. */
    private static void render(View view, String name) throws Exception {
        // Idling before the snapshot lets work posted by the last click or screen start run first,
        // so the picture shows its result.
        AppRunner.idle();
        AppRunner.snapshot(view, "screens-files", name);
    }

    private static void render(Activity activity, String name) throws Exception {
        // Starts from the decor view so the toolbar is in the picture along with the content view.
        render(activity.getWindow().getDecorView(), name);
    }

    /** Each view under scope is shown and measures more than 0 px each way. */
    private static void shown(View scope, int... ids) {
        // Comparing against an empty list, rather than asserting a boolean, makes a failure print
        // the ids that were hidden or had a zero width or height.
        assertEquals(Collections.emptyList(), ViewFinder.unseen(scope, ids));
    }

    private static void shown(Activity activity, int... ids) {
        // Looks for the ids anywhere in the activity's window, starting from its decor view.
        shown(activity.getWindow().getDecorView(), ids);
    }

    /** The colour in the middle of the view as drawn. */
    private static int pixel(View view) {
        // Samples a fresh drawing at the view's centre; a 48 x 48 checkbox, for example, is read
        // at (24, 24). Callers compare two such colours rather than checking a fixed value.
        return AppRunner.draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private com.solrevia.core.file.File addFile(Project project, String name, int extension,
                                                int type, String appId) {
        // Hangs the record under the project's top item with mErin as owner. The 5 is the same for
        // every file. A non-empty appId ties the file to another item, as the attachments step
        // does with a topic id. No bytes are stored, so callers that open a preview or a picture
        // call Store.putFileBytes with the returned id.
        return com.solrevia.core.file.FileManagerStandIn.addFile(
                com.solrevia.core.file.FileManagerStandIn.projectItem(mErin, project.getProjectId()),
                mErin, name, extension, 5, "", type, appId);
    }

    @Test
    public void filesListLongPressMenuPreviewGalleryFullImageAndUpload() throws Exception {
        MainActivity main = FilesTest.signInWithProject("Garden");
        ProjectApplicationActivity files = FilesTest.openFiles(main, FilesTest.sProject);
        // The first open happens before anything is seeded, so the empty image is the thing to
        // check.
        render(files, "files-empty");
        shown(files, R.id.img_empty);
        // the module's progress bar has its spinner
        assertTrue(ViewFinder.find(files.findViewById(R.id.layout), ProgressBar.class).getWidth() > 0);
        // The empty screen is finished before seeding, so the next openFiles builds a new screen
        // that loads the three records.
        files.finish();

        // Only the two files get bytes. The picture is a real JPEG, so the gallery and the
        // full-size screen have an image they can load.
        Store.get().putFileBytes(addFile(FilesTest.sProject, "rose.jpg", 2, 0, "").getFileId(),
                UploadTest.jpeg());
        Store.get().putFileBytes(addFile(FilesTest.sProject, "notes.txt", 1, 0, "").getFileId(),
                "seeds".getBytes());
        // The folder is added with type 1 while the files use type 0. The list below shows this
        // row without its size and date.
        addFile(FilesTest.sProject, "Plans", 0, 1, "");
        files = FilesTest.openFiles(main, FilesTest.sProject);
        RecyclerView rv = files.findViewById(R.id.rv);
        render(files, "files");
        shown(FilesTest.rowWithText(rv, "notes.txt"), R.id.img_icon, R.id.tv_name, R.id.tv_size,
                R.id.tv_date);
        // a folder's row hides its size and date
        assertTrue(!FilesTest.rowWithText(rv, "Plans").findViewById(R.id.tv_size).isShown());

        // long press: the file's menu under its name
        FilesTest.rowWithText(rv, "notes.txt").performLongClick();
        // getLatestDialog returns the most recent dialog Robolectric recorded, so nothing else may
        // open a dialog between the long press and this line.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        render(menu.getWindow().getDecorView(), "files-longpress");
        shown(menu.getWindow().getDecorView(), R.id.alertTitle, R.id.tv_preview, R.id.tv_download,
                R.id.tv_delete);
        menu.findViewById(R.id.tv_preview).performClick();
        PreviewActivity preview = AppRunner.until(PreviewActivity.class, 2000);
        render(preview, "files-preview");
        shown(preview, R.id.toolbar);
        // A toolbar alone would pass shown; the navigation icon is checked separately because it
        // is the preview's way back.
        assertNotNull(((Toolbar) preview.findViewById(R.id.toolbar)).getNavigationIcon());
        preview.finish();

        // the picture's icon opens the gallery
        FilesTest.rowWithText(rv, "rose.jpg").findViewById(R.id.img_icon).performClick();
        FileGalleryActivity gallery = AppRunner.until(FileGalleryActivity.class, 2000);
        render(gallery, "files-gallery");
        shown(gallery, R.id.viewpager, R.id.img1);
        gallery.finish();

        // the picture full size, from its details
        FilesTest.rowWithText(rv, "rose.jpg").performClick();
        // Tapping the row itself, not its icon, leads to the details screen; the 300 ms wait lets
        // it load before its icon is tapped.
        FileDetailsActivity details = AppRunner.until(FileDetailsActivity.class, 2000);
        AppRunner.waitFor(300);
        details.findViewById(R.id.img_icon).performClick();
        ImageActivity image = AppRunner.until(ImageActivity.class, 2000);
        AppRunner.waitFor(300);
        render(image, "files-image");
        shown(image, R.id.layout, R.id.img_icon, R.id.tv_name, R.id.btn_download);
        // The full-size screen is finished before the details screen it was opened from, leaving
        // the files list on top for the upload step.
        image.finish();
        details.finish();

        // upload a picture: the screen's title bar, before the album answers
        FilesTest.pickAdd(files, R.id.actionbar_add_picture);
        // The pick request this screen starts is left unanswered here; UploadTest.pickPicture
        // plays out that side.
        UploadActivity upload = AppRunner.until(UploadActivity.class, 2000);
        render(upload, "files-upload");
        shown(upload, R.id.toolbar);
        // The expected title is read from R.string.picture, so the check follows whatever text
        // that resource holds.
        assertTrue(AppRunner.visibleTexts(upload).contains(upload.getString(R.string.picture)));
    }

    @Test
    public void topicsNewTopicMemberPickerEditAndAttachments() throws Exception {
        // A second user is added so that the picker has one member ticked and one not.
        String finn = Store.get().addUser("finn", "secret2", "44", "7700900556").uid;
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(200);
        // The project is seeded after sign-in with both uids, which gives the picker its two rows.
        Project garden = Seed.addProject("Garden", mErin, finn);
        ProjectApplicationActivity module = DocumentsTest.openModule(main, garden, 4);
        render(module, "topics-empty");
        shown(module, R.id.img_empty);

        // the new topic form
        ((Toolbar) module.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.actionbar_add, 0);
        // performIdentifierAction on the toolbar's menu acts like tapping its add button.
        AddTopicActivity add = AppRunner.until(AddTopicActivity.class, 2000);
        render(add, "topic-add");
        shown(add, R.id.btn_cancel, R.id.tv_title, R.id.btn_finish, R.id.et_title, R.id.et_desc,
                R.id.layout_addmembers, R.id.label_addmembers);
        ((EditText) add.findViewById(R.id.et_title)).setText("Compost");

        // the member picker: erin ticked, finn not, until finn is tapped
        add.findViewById(R.id.layout_addmembers).performClick();
        MembersActivity picker = AppRunner.until(MembersActivity.class, 2000);
        AppRunner.waitFor(200);
        render(picker, "topic-members");
        ListView lv = picker.findViewById(R.id.lv);
        shown(FilesTest.rowWithText(lv, "finn"), R.id.cb_complete, R.id.img_head, R.id.tv_name);
        // Holds the centre colour of the first user's checkbox. The second user's checkbox must
        // differ from it before the tap and match it after, so the tap has to change what is drawn
        // and not only the stored state.
        int ticked = pixel(FilesTest.rowWithText(lv, "erin").findViewById(R.id.cb_complete));
        assertNotEquals(ticked, pixel(FilesTest.rowWithText(lv, "finn").findViewById(R.id.cb_complete)));
        TopicsTest.tickMember(picker, "finn");
        // Idling lets the tap's redraw happen before the checkbox is sampled again.
        AppRunner.idle();
        assertEquals(ticked, pixel(FilesTest.rowWithText(lv, "finn").findViewById(R.id.cb_complete)));
        picker.findViewById(R.id.btn_finish).performClick();
        // Robolectric does not carry a result back to the screen that asked for it, so the
        // picker's result code and intent are handed to the add form by hand, matched to the
        // request the form started.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        add.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        // The new topic is read back as the first topic record stored for the user, which relies
        // on it being the only one.
        Topic topic = (Topic) Store.get().items(Store.KIND_TOPIC, mErin).get(0).value;

        // the list's row
        module.finish();
        // The module is finished and opened again so that its list is loaded with the topic just
        // added.
        module = DocumentsTest.openModule(main, garden, 4);
        render(module, "topics");
        shown(FilesTest.rowWithText((RecyclerView) module.findViewById(R.id.rv), "Compost"),
                R.id.img_head, R.id.tv_title, R.id.tv_name, R.id.tv_date, R.id.tv_comment);

        // the older edit screen renames it
        EditActivity edit = (EditActivity) AppRunner.build(new Intent(main, EditActivity.class)
                .putExtra("type", EditActivity.TYPE_POST).putExtra("topicId", topic.getTopicId()));
        // The older edit screen is built straight from an intent carrying the post type and the
        // topic id, with no tap leading to it.
        render(edit, "topic-edit");
        shown(edit, R.id.btn_cancel, R.id.tv_title, R.id.btn_finish, R.id.et_title, R.id.et_desc);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Compost heap");
        edit.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        // The rename is checked in the store rather than on screen: the first topic record must
        // now carry the new name.
        assertEquals("Compost heap",
                ((Topic) Store.get().items(Store.KIND_TOPIC, mErin).get(0).value).getName());

        // its attachments, and a file's "more" menu
        addFile(garden, "bulb.jpg", 2, 0, topic.getTopicId());
        AttachmentActivity attachments = (AttachmentActivity) AppRunner.build(new Intent(main,
                AttachmentActivity.class).putExtra("type", 4).putExtra("topicId", topic.getTopicId()));
        AppRunner.waitFor(300);
        render(attachments, "attachments");
        View row = FilesTest.rowWithText((ListView) attachments.findViewById(R.id.lv), "bulb.jpg");
        shown(row, R.id.img_icon, R.id.tv_name, R.id.tv_size, R.id.tv_date, R.id.btn_more);
        // The more button opens a PopupWindow, not a dialog, so its content is taken from the
        // application shadow's latest popup window.
        row.findViewById(R.id.btn_more).performClick();
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        render(more, "attachments-more");
        shown(more, R.id.tv_delete, R.id.tv_detail, R.id.tv_download);
    }

    @Test
    public void pagesWithSubPagesAndEmptyPagesAndArchive() throws Exception {
        MainActivity main = FilesTest.signInWithProject("Garden");
        // Modules 5 and 10 are each opened on the empty project first, so both empty states are
        // drawn before any page exists.
        ProjectApplicationActivity docs = DocumentsTest.openModule(main, FilesTest.sProject, 5);
        render(docs, "pages-empty");
        shown(docs, R.id.img_empty);
        docs.finish();
        ProjectApplicationActivity archive = DocumentsTest.openModule(main, FilesTest.sProject, 10);
        render(archive, "archive-empty");
        shown(archive, R.id.img_empty);
        archive.finish();

        String pid = FilesTest.sProject.getProjectId();
        // The first page has an empty parent id. Its returned id becomes the parent of the next
        // two, which makes them its sub-pages.
        String plan = DocumentManagerStandIn.addDocument(pid, mErin, "Planting plan", "Roses.", "")
                .getDocumentId();
        DocumentManagerStandIn.addDocument(pid, mErin, "South bed", "Sunny.", plan);
        DocumentManagerStandIn.addDocument(pid, mErin, "North bed", "Shady.", plan);
        // Opened again after seeding so that the list loads the three pages.
        docs = DocumentsTest.openModule(main, FilesTest.sProject, 5);
        render(docs, "pages");
        View row = FilesTest.rowWithText((ListView) docs.findViewById(R.id.lv), "Planting plan");
        shown(row, R.id.img_head, R.id.tv_title, R.id.tv_date, R.id.tv_name);
        ViewGroup subPages = row.findViewById(R.id.subpage_layout);
        // The two pages created under the plan must appear as exactly 2 children of the parent
        // row's subpage_layout.
        assertEquals(2, subPages.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(ViewFinder.isSeen(subPages.getChildAt(i)));
        }
    }

    @Test
    public void projectPickerTicksTheChosenProject() throws Exception {
        // Both projects are seeded before sign-in, unlike signInWithProject, which adds its
        // project afterwards.
        Seed.project("Apollo", mErin);
        Seed.project("Garden", mErin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The add menu is opened on the main screen first, and then the entry is picked from its
        // submenu. ProjectsActivity is the screen expected to follow.
        menu.performIdentifierAction(R.id.actionbar_add, 0);
        menu.findItem(R.id.actionbar_add).getSubMenu()
                .performIdentifierAction(R.id.actionbar_add_newpicture, 0);
        ProjectsActivity picker = AppRunner.until(ProjectsActivity.class, 2000);
        AppRunner.waitFor(200);
        // the two rows under the "personal" label
        ListView lv = picker.findViewById(R.id.lv);
        // Moves the list to its second position before drawing. rowWithText only finds rows that
        // exist as the list's children.
        lv.setSelection(1);
        render(picker, "project-picker");
        View apollo = FilesTest.rowWithText(lv, "Apollo");
        shown(apollo, R.id.cb_complete, R.id.btn_icon, R.id.tv_name);
        // one of the two is the chosen project, drawn ticked
        assertNotEquals(pixel(apollo.findViewById(R.id.cb_complete)),
                pixel(FilesTest.rowWithText(lv, "Garden").findViewById(R.id.cb_complete)));
    }

    @Test
    public void reminderShowsItsTitleAndButtons() throws Exception {
        // Seed.project returns the project id, which is used both to make the list and task and
        // for the reminder's extras.
        String garden = Seed.project("Garden", mErin);
        Store.TaskRecord water = Seed.task(garden, Seed.list(garden, "Todo"), "Water the roses",
                mErin, mErin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        // The reminder screen gets all of its input from one Bundle under the extra "data". xid
        // carries the seeded task's id and projectId the project's id.
        Bundle data = new Bundle();
        data.putInt("type", 2);
        data.putInt("repeat", 1);
        data.putString("xid", water.id);
        data.putString("name", "Water the roses");
        data.putString("projectId", garden);
        RemindActivity remind = (RemindActivity) AppRunner.build(
                new Intent(main, RemindActivity.class).putExtra("data", data));
        render(remind, "remind");
        shown(remind, R.id.tv_title, R.id.tv_content, R.id.btn_cancel, R.id.btn_go);
        // The go button's label is looked up from R.string.open rather than written out.
        assertTrue(AppRunner.visibleTexts(remind).contains(remind.getString(R.string.open)));
    }

    @Test
    public void olderPostPageDetailsAndFeedScreens() throws Exception {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String pid = FilesTest.sProject.getProjectId();
        // The older screens take the app's own Project entity, so one is built holding only the
        // seeded project's id and name.
        com.elnonia.data.entity.Project project = new com.elnonia.data.entity.Project();
        project.id = pid;
        project.name = "Garden";
        AddPostActivity add = (AddPostActivity) AppRunner.build(
                new Intent(main, AddPostActivity.class).putExtra("project", project));
        render(add, "old-post-add");
        shown(add, R.id.ib_left, R.id.title_button, R.id.ib_right, R.id.post_name,
                R.id.post_content, R.id.members);
        ((EditText) add.findViewById(R.id.post_name)).setText("Kickoff");
        // ib_right submits the post. The wait lets it reach the store, where it is then read back
        // among the topic records.
        add.findViewById(R.id.ib_right).performClick();
        AppRunner.waitFor(500);

        // the post with a comment
        Topic topic = (Topic) Store.get().items(Store.KIND_TOPIC, mErin).get(0).value;
        PostDetailsActivity post = (PostDetailsActivity) AppRunner.build(
                new Intent(main, PostDetailsActivity.class).putExtra("type", 2)
                        .putExtra("projectId", pid).putExtra("postId", topic.getTopicId()));
        AppRunner.waitFor(500);
        ((EditText) post.findViewById(R.id.comment_input)).setText("Count me in");
        // One comment is sent. A second text is typed afterwards and left unsent, so the picture
        // shows a posted comment and a filled input together.
        post.findViewById(R.id.ib_submit_comment).performClick();
        AppRunner.waitFor(500);
        ((EditText) post.findViewById(R.id.comment_input)).setText("Me too");
        render(post, "old-post");
        shown(post, R.id.toolbar, R.id.old_header_title, R.id.old_comment_author,
                R.id.old_comment_content, R.id.comment_input, R.id.ib_submit_comment);

        // a page with its comment bar
        String plan = DocumentManagerStandIn.addDocument(pid, mErin, "Planting plan",
                "Roses first.", "").getDocumentId();
        // Built with type 0 and the new page's id; the 500 ms wait gives the page time to load
        // before its comment field is filled.
        PageDetailsActivity page = (PageDetailsActivity) AppRunner.build(
                new Intent(main, PageDetailsActivity.class).putExtra("type", 0)
                        .putExtra("projectId", pid).putExtra("pageId", plan));
        AppRunner.waitFor(500);
        ((EditText) page.findViewById(R.id.edit_comment)).setText("Tulips too");
        render(page, "old-page");
        shown(page, R.id.toolbar, R.id.list_comment, R.id.edit_comment, R.id.send_comment);

        // a file in the combined details screen, and its actions
        String file = addFile(FilesTest.sProject, "plan.pdf", 3, 0, "").getFileId();
        // The combined details screen is pointed at the PDF record through the whichm, type,
        // projectId and fileId extras.
        PostOrPageorFileDetailsActivity details = (PostOrPageorFileDetailsActivity)
                AppRunner.build(new Intent(main, PostOrPageorFileDetailsActivity.class)
                        .putExtra("type", 2).putExtra("whichm", 6).putExtra("projectId", pid)
                        .putExtra("fileId", file));
        AppRunner.waitFor(500);
        ((EditText) details.findViewById(R.id.comment_input)).setText("Nice");
        render(details, "old-details");
        shown(details, R.id.toolbar, R.id.project_name, R.id.comment_input, R.id.comment_send);
        // A RoboMenuItem with the menu_details id reaches the handler without any menu being
        // inflated; the popup that results is read from the application shadow.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details));
        View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        render(actions, "old-details-actions");
        // These three ids come from R.oldid, not R.id.
        shown(actions, R.oldid.popup_action_2, R.oldid.popup_action_3, R.oldid.popup_action_4);

        // the feed: a date header and the page's entry
        FeedActivity feed = (FeedActivity) AppRunner.build(new Intent(main, FeedActivity.class));
        // The feed is built with no extras, after the post and page above were added, so it has
        // entries to list.
        AppRunner.waitFor(500);
        render(feed, "old-feed");
        shown(feed, R.id.list_feeds, R.id.feed_date, R.id.feed_actor, R.id.feed_text,
                R.id.feed_project);
    }

    @Test
    public void searchWordsGlobalSearchHintsAndChatMembers() throws Exception {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        // Search is reached by calling onOptionsItemSelected with a RoboMenuItem rather than by
        // tapping the toolbar.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_search));
        GlobalSearchActivity global = AppRunner.until(GlobalSearchActivity.class, 2000);
        render(global, "search-global");
        // the last of the three hints too
        shown(global.findViewById(R.id.global_search_hint_icon_file), R.id.global_search_hint_icon,
                R.id.global_search_hint_icon_text);
        global.finish();

        // the older project search offers the words searched before
        WtSharedPreferences.addWord_search(main, "roses");
        // The word is saved before the screen is built, so the list of earlier words already holds
        // it when the screen asks for it.
        SearchActivity search = (SearchActivity) AppRunner.build(new Intent(main, SearchActivity.class));
        // Focus is given by hand here, and the popup is read right after, so this call is what the
        // test expects to bring up the list of words.
        search.onWindowFocusChanged(true);
        View words = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        render(words, "search-words");
        assertTrue(ViewFinder.isSeen(ViewFinder.withText(words, "roses")));

        // a chat's members
        Chat chat = new Chat();
        // The chat is built in memory with one member whose name matches the display name and is
        // passed whole as the "chat" extra; the store is not involved.
        chat.display_name = "erin";
        Member member = new Member();
        member.name = "erin";
        chat.members.add(member);
        ChatInfoActivity info = (ChatInfoActivity) AppRunner.build(
                new Intent(main, ChatInfoActivity.class).putExtra("chat", chat));
        render(info, "chat-members");
        shown(info, R.id.img_member_avatar, R.id.txt_member_name);
    }
}
