/*
 * Checks that each markdown-style link in a task description becomes a clickable span that opens
 * the matching screen. setUp writes a description with seven links under the project's base
 * address, one for the board and one each for the task, folder, file, post, page and event paths,
 * plus one link to an outside site. The test opens the task from its board and reads the
 * description in the details header. It then clicks every ClickableSpan in turn and records which
 * activity class was started, keyed by the span's label.
 */
package com.elnonia.ui.task;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.ProjectSteps;
import com.elnonia.R;
import com.elnonia.ui.document.DocumentDetailsActivity;
import com.elnonia.ui.event.EventDetailsActivity;
import com.elnonia.ui.file.FileDetailsActivity;
import com.elnonia.ui.file.FolderActivity;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.topic.TopicDetailsActivity;
import com.elnonia.ui.uipublic.WebViewActivity;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InTextLinksTest {
    /**
     * Base of in-app project links; the project id and then a path such as /task/ or /folder/ are
     * appended to form each link.
     */
    private static final String BASE = "https://my.tasks.example/project/";
    private String mApollo;

    @Before
    public void setUp() {
        AppState.reset();
        Store.UserRecord erin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        mApollo = Seed.project("Apollo", erin.uid);
        String todo = Seed.list(mApollo, "Todo");
        Store.TaskRecord task = Seed.task(mApollo, todo, "Draft", erin.uid, erin.uid);
        // Each link is written as [label](address), so the label is what the span covers after
        // parsing.
        String p = BASE + mApollo;
        task.description = "[Board](" + p + ") [Dig](" + p + "/task/t1) [Shelf](" + p
                + "/folder/f1) [Plan](" + p + "/file/f2) [Talk](" + p + "/post/c1) [Notes](" + p
                + "/page/d1) [Meet](" + p + "/event/e1) [Web](https://example.org/about)";
    }

    @Test
    public void eachLinkInADescriptionOpensItsScreenAndOtherLinksTheWebView() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        ProjectTaskBoardActivity board = ProjectSteps.openBoard(main, "Apollo");
        // The task row is tapped in the board's tasks list, which opens its details.
        TaskScreens.tapRow((ListView) ((ViewPager) board.findViewById(R.id.viewpager))
                .findViewById(R.id.tasks_list), "Draft");
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        // The description sits in the header of the details list, not in the activity layout
        // itself.
        TextView description = TaskScreens.header((ListView) details.findViewById(R.id.lv_taskdetails))
                .findViewById(R.id.tv_desc);

        // Map equality ignores order, so this compares label-to-activity pairs only; a label whose
        // click started nothing maps to null and breaks the match.
        Map<String, Class<?>> expected = new LinkedHashMap<>();
        expected.put("Board", ProjectTaskBoardActivity.class);
        expected.put("Dig", TaskDetailsActivity.class);
        expected.put("Shelf", FolderActivity.class);
        expected.put("Plan", FileDetailsActivity.class);
        expected.put("Talk", TopicDetailsActivity.class);
        expected.put("Notes", DocumentDetailsActivity.class);
        expected.put("Meet", EventDetailsActivity.class);
        expected.put("Web", WebViewActivity.class);
        Spanned text = (Spanned) description.getText();
        Map<String, Class<?>> opened = new LinkedHashMap<>();
        // Spans are taken over the whole text, and each label is the exact text a span covers.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String label = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(description);
            // getNextStartedActivity removes the intent it returns, so each click is matched with
            // its own intent, or with null if it started nothing.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.put(label, started == null ? null : classOf(started));
        }
        assertEquals(expected, opened);
    }

    /**
     * Loads the started activity's class by name so it can be compared with the expected classes;
     * an unknown name fails the test.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
