/*
 * Drives the post screens under Robolectric: a signed-in user with a project adds a post through
 * AddPostActivity, and the test checks that the store holds it as a topic. It then opens
 * PostDetailsActivity on that topic and posts a comment. The details screen is reached by the
 * project id and the topic id the store assigned, so the add step must succeed first.
 */
package com.elnonia.ui.post;

import android.content.Intent;
import android.widget.EditText;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.data.entity.Project;
import com.elnonia.ui.file.FilesTest;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.topic.Topic;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OldPostScreensTest {

    @Before
    public void setUp() {
        // The reset comes first, and the user is added after it, so the reset cannot remove that
        // user before the test runs.
        AppState.reset();
        Store.get().addUser("erin", "secret1", "44", "7700900555");
    }

    @Test
    public void addPostThenItsDetailsShowItAndTakeAComment() {
        MainActivity main = FilesTest.signInWithProject("Garden");
        String erin = Store.get().userByName("erin").uid;
        Project project = new Project();
        // The Project handed to the form reuses the id of the project the sign-in helper made, so
        // the new post is filed under that project.
        project.id = FilesTest.sProject.getProjectId();
        project.name = "Garden";

        AddPostActivity add = (AddPostActivity) AppRunner.build(
                new Intent(main, AddPostActivity.class).putExtra("project", project));
        ((EditText) add.findViewById(R.id.post_name)).setText("Kickoff");
        ((EditText) add.findViewById(R.id.post_content)).setText("Agenda: beds");
        add.findViewById(R.id.ib_right).performClick();
        // The wait gives the save time to finish before the test checks that the form closed and
        // the topic exists.
        AppRunner.waitFor(500);
        assertTrue(add.isFinishing());
        List<Store.Item> topics = Store.get().items(Store.KIND_TOPIC, erin);
        assertEquals(1, topics.size());
        Topic topic = (Topic) topics.get(0).value;
        assertEquals("Kickoff", topic.getName());
        // A new post is expected to list only its author among the viewing members.
        assertArrayEquals(new String[]{erin}, topic.getViewingMembers());

        PostDetailsActivity details = (PostDetailsActivity) AppRunner.build(
                new Intent(main, PostDetailsActivity.class).putExtra("type", 2)
                        .putExtra("projectId", project.id).putExtra("postId", topic.getTopicId()));
        AppRunner.waitFor(500);
        List<String> texts = AppRunner.visibleTexts(details);
        // The visible texts are passed as the failure message, so a failed check shows what the
        // screen actually held.
        assertTrue(texts.toString(), texts.contains("Kickoff"));
        assertTrue(texts.toString(), texts.contains("Agenda: beds"));

        ((EditText) details.findViewById(R.id.comment_input)).setText("Count me in");
        details.findViewById(R.id.ib_submit_comment).performClick();
        AppRunner.waitFor(500);
        assertTrue(AppRunner.visibleTexts(details).contains("Count me in"));
    }
}
