/*
 * Robolectric tests of task comments. The first drives the details screen to post, reply, mention
 * a member and attach a picture, checking both the CommentRecords in Store and the rows of
 * lv_taskdetails. The second posts twice through CommentManager and checks that each listener gets
 * back only its own comment. setUp seeds erin and bob as members of Apollo, with the one task
 * "Review".
 */
package com.elnonia.ui.task;

import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.ViewFinder;
import com.elnonia.R;
import com.elnonia.ui.file.UploadTest;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.api.WebApiWithObjectResponse;
import com.solrevia.core.base.AppType;
import com.solrevia.core.comment.Comment;
import com.solrevia.core.comment.CommentManager;
import com.solrevia.core.file.FileManager;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        Store.UserRecord bob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        // bob is a member of Apollo, so he is listed in the mention picker.
        String apollo = Seed.project("Apollo", erin.uid, bob.uid);
        Seed.task(apollo, Seed.list(apollo, "Todo"), "Review", erin.uid, erin.uid);
    }

    @Test
    public void commentsArePostedRepliedWithMentionsAndShownNewestLast() throws Exception {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Review");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        ListView lv = details.findViewById(R.id.lv_taskdetails);
        EditText box = details.findViewById(R.id.et_comment);

        // post
        send(box, "First note");
        assertEquals("First note", comments().get(0).text);
        // The list is laid out before it is searched or its children are read.
        TaskScreens.layOut(lv);
        assertNotNull(ViewFinder.withText(lv, "First note"));

        // a tap on the row above the comments starts no reply
        TaskScreens.layOut(lv);
        // Position 1 is the row above the comments, and position 2 is the first comment.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        AppRunner.waitFor(100);
        assertEquals("", box.getText().toString());

        // reply: a tap on the comment fills in the reply prefix
        TaskScreens.layOut(lv);
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        AppRunner.waitFor(100);
        String prefix = box.getText().toString();
        assertTrue(prefix, prefix.startsWith(details.getString(R.string.reply)));
        // append keeps the reply prefix, so the sent text holds both the " >First note" quote and
        // "agreed".
        box.append(" agreed");
        send(box, null);
        String reply = comments().get(1).text;
        assertTrue(reply, reply.contains("agreed") && reply.contains(" >First note"));

        // @mention a project member
        box.setText("Ask ");
        // Typing "@" opens MembersActivity.
        box.append("@");
        MembersActivity members = AppRunner.until(MembersActivity.class, 2000);
        TaskScreens.tapRow((ListView) members.findViewById(R.id.lv), "bob");
        members.findViewById(R.id.btn_finish).performClick();
        // The picked member is inserted as "@bob " with a trailing space, and the posted text
        // comes back without it as "Ask @bob".
        TaskScreens.returnResult(details, members);
        assertEquals("Ask @bob ", box.getText().toString());
        send(box, null);
        assertEquals("Ask @bob", comments().get(2).text);

        // the list ends with the newest comment
        int last = lv.getAdapter().getCount() - 1;
        android.view.View row = lv.getAdapter().getView(last, null, lv);
        TaskScreens.layOut(row);
        assertNotNull(ViewFinder.withText(row, "Ask @bob"));

        // attach a picture: it is uploaded, goes into the box, and is sent with the comment
        details.findViewById(R.id.btn_add).performClick();
        UploadActivity upload = AppRunner.until(UploadActivity.class, 2000);
        assertEquals(8, upload.getIntent().getIntExtra("type_from", 0));
        byte[] picture = UploadTest.jpeg();
        String fileId = UploadTest.pickPicture(upload, picture);
        TaskScreens.returnResult(details, upload);
        // The bytes stored for the uploaded file equal the picked picture.
        assertArrayEquals(picture, Store.get().fileBytes(fileId));
        send(box, null);
        // The fourth comment carries the uploaded file id as its only attachment.
        assertEquals(Arrays.asList(fileId), Arrays.asList(comments().get(3).attachments));
        // the newest comment shows the picture
        row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        TaskScreens.layOut(row);
        // The row is found by the file name looked up in the FileManager cache.
        assertNotNull(ViewFinder.withText(row,
                FileManager.getInstance().fetchFileFromCacheByFileId(fileId).getName()));
    }

    @Test
    public void overlappingPostsEachGetTheirOwnReply() {
        AppState.signInFromLauncher("erin", "secret1");
        // Only one task is seeded, so the first task record is "Review".
        Store.TaskRecord task = Store.get().<Store.TaskRecord>records(Store.KIND_TASK, null).get(0);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // the second post goes out before the first one's reply comes
        CommentManager.getInstance().postComment("One", new String[0], AppType.TASK, task.id,
                task.projectId, replies(first));
        CommentManager.getInstance().postComment("Two", new String[0], AppType.TASK, task.id,
                task.projectId, replies(second));
        // Each listener holds only its own text, so replies to overlapping posts are not crossed.
        AppRunner.waitFor(300);
        assertEquals(Arrays.asList("One"), first);
        assertEquals(Arrays.asList("Two"), second);
    }

    /** A post listener that notes the text of each comment it is told of. */
    private static WebApiWithObjectResponse replies(List<String> texts) {
        return new WebApiWithObjectResponse() {
            @Override
            public void onSuccess(Object comment) {
                // The object handed to onSuccess is cast to Comment.
                texts.add(((Comment) comment).getText());
            }
        };
    }

    /** Types the text (unless null: the box already holds it) and presses the keyboard's send. */
    private static void send(EditText box, String text) {
        if (text != null) {
            box.setText(text);
        }
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRunner.waitFor(300);
    }

    private static List<Store.CommentRecord> comments() {
        // The tests index these records in posting order.
        return Store.get().records(Store.KIND_COMMENT, null);
    }
}
