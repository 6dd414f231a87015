/*
 * Checks the messages page against notifications that a second user's device creates for the
 * signed-in user: listing, pull to refresh, loading more, marking handled by long press, opening a
 * task, and the pending, read and unread tabs with their bulk actions. setUp builds a shared
 * project and two tasks and has the other user assign one task and mention the user on the other,
 * so exactly two notifications exist before sign-in. The page is found again by its fragment after
 * each action, and rows are searched only after a forced layout.
 */
package com.elnonia.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.OtherUser;
import com.elnonia.R;
import com.elnonia.ViewFinder;
import com.elnonia.ui.task.TaskDetailsActivity;
import com.solrevia.core.notifier.Notification;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesPageTest {
    /**
     * The user whose notifications are checked; its uid selects notifications in the Store.
     */
    private Store.UserRecord mErin;
    /**
     * The task assigned to the user; its id is expected in the task screen's intent.
     */
    private Store.TaskRecord mDraft;
    /**
     * Kept so the test body can add a comment as the other user after sign-in.
     */
    private OtherUser mBobsDevice;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555");
        Store.UserRecord bob = Store.get().addUser("bob", "secret2", "44", "7700900556");
        String apollo = Seed.project("Apollo", mErin.uid, bob.uid);
        String todo = Seed.list(apollo, "Todo");
        mDraft = Seed.task(apollo, todo, "Draft", bob.uid);
        Store.TaskRecord review = Seed.task(apollo, todo, "Review", bob.uid);
        // bob, on his own device, assigns erin and mentions her in a comment
        OtherUser bobsDevice = new OtherUser(bob.uid);
        // Acting on the other user's device goes through the same paths as real activity, so
        // notifications are produced rather than inserted.
        mBobsDevice = bobsDevice;
        bobsDevice.assign(mDraft.id, apollo, mErin.uid);
        AppRunner.waitFor(20);
        bobsDevice.comment(review.id, apollo, "please look @" + mErin.displayName);
        AppRunner.waitFor(20);
    }

    @Test
    public void notificationsAreListedOpenedHandledAndMarkedRead() {
        // One notification for the assignment and one for the mention.
        List<Store.Item> mine = Store.get().items(Store.KIND_NOTIFICATION, mErin.uid);
        assertEquals(2, mine.size());

        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        TabLayout tabs = main.findViewById(R.id.indicator);
        // The tab title carries the unread count, " 2" here, and loses it once nothing is unread.
        assertEquals(main.getString(R.string.main_inbox) + " 2", tabs.getTabAt(2).getText().toString());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The messages page is the third tab; the wait lets it load its list.
        AppRunner.waitFor(300);
        View page = page(main);
        assertNotNull(ViewFinder.withText(page, main.getString(R.string.mention_you_in_comment)));
        View assigned = ViewFinder.withText(page, main.getString(R.string.assign_you_a_task));
        assertNotNull(assigned);

        // bob comments on the task assigned to erin; a pull shows it
        mBobsDevice.comment(mDraft.id, mDraft.projectId, "done?");
        // A drag from y 10 down to 1200 in 60-pixel steps, ending with an up, is a pull that asks
        // for a refresh.
        com.jcodecraeer.xrecyclerview.XRecyclerView rv = page.findViewById(R.id.rv);
        long t = android.os.SystemClock.uptimeMillis();
        rv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            rv.onTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, 100, 1200, 0));
        AppRunner.waitFor(500);
        // The new comment on the task appears after the pull, and the Store now holds three
        // notifications for the user.
        assertNotNull(ViewFinder.withText(page(main), main.getString(R.string.comment_on_the_task)));
        assertEquals(3, Store.get().items(Store.KIND_NOTIFICATION, mErin.uid).size());

        // at rest on the last row, more is asked for: nothing older, no row twice
        int rows = rv.getLayoutManager().getItemCount();
        // Going idle while at the end of the list asks for more; an unchanged count shows nothing
        // older was added and no row came twice.
        rv.onScrollStateChanged(android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
        AppRunner.waitFor(300);
        assertEquals(rows, rv.getLayoutManager().getItemCount());
        // The row is found again after the list update so the long press hits the current view.
        assigned = shown(main, main.getString(R.string.assign_you_a_task));

        // long press: mark handled
        ViewFinder.longClickable(assigned).performLongClick();
        // The long press raises a dialog whose content entry marks the notification handled, so
        // afterwards it is no longer pending.
        AppRunner.waitFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_content).performClick();
        AppRunner.waitFor(200);
        Notification assignment = notification(com.solrevia.core.notifier.Action.TYPE_ASSIGNED_TASK);
        assertFalse(assignment.isPending());

        // tap: read, and the task opens
        ViewFinder.clickable(shown(main, main.getString(R.string.assign_you_a_task))).performClick();
        // Tapping the row marks it read and opens the task details with the draft's id as taskId.
        TaskDetailsActivity details = AppRunner.until(TaskDetailsActivity.class, 2000);
        assertEquals(mDraft.id, details.getIntent().getStringExtra("taskId"));
        assertTrue(assignment.isRead());

        // pending tab: mark all handled
        pickTab(main, R.id.tv_msg_pending);
        // The mention was never handled, so it is still on the pending tab; the header action then
        // marks every pending one handled and leaves the page empty.
        assertNotNull(shown(main, main.getString(R.string.mention_you_in_comment)));
        page(main).findViewById(R.id.tv_desc).performClick();
        AppRunner.waitFor(200);
        assertFalse(notification(com.solrevia.core.notifier.Action.TYPE_MENTIONED_AT_COMMENT).isPending());
        assertTrue(page(main).findViewById(R.id.img_empty).isShown());

        // read tab lists the opened one
        pickTab(main, R.id.tv_msg_read);
        // The assignment opened earlier is now read, so it is listed on the read tab.
        assertNotNull(shown(main, main.getString(R.string.assign_you_a_task)));

        // unread tab: mark all read, after a confirmation
        pickTab(main, R.id.tv_msg_unread);
        // On the unread tab the header action asks for confirmation first; after accepting, the
        // mention is read, gone from the list, and the tab title has no count.
        page(main).findViewById(R.id.tv_desc).performClick();
        AppRunner.waitFor(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(300);
        assertTrue(notification(com.solrevia.core.notifier.Action.TYPE_MENTIONED_AT_COMMENT).isRead());
        assertNull(shown(main, main.getString(R.string.mention_you_in_comment)));
        assertEquals(main.getString(R.string.main_inbox), tabs.getTabAt(2).getText().toString());
    }

    /** The shown view with this text on the messages page, after a layout pass. */
    private static View shown(MainActivity main, String text) {
        // Measuring and laying out the whole window at 480 by 1600 makes the list lay out its rows
        // so they can be searched by text.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return ViewFinder.withText(page(main), text);
    }

    private static void pickTab(MainActivity main, int entryId) {
        // The page title opens a popup listing the tabs; the latest popup is taken from the
        // application shadow.
        page(main).findViewById(R.id.tv_title).performClick();
        AppRunner.waitFor(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entryId).performClick();
        AppRunner.waitFor(200);
    }

    /**
     * Returns the first of the user's notifications with the given action type and fails the test
     * if none has it.
     */
    private Notification notification(int actionType) {
        for (Store.Item item : Store.get().items(Store.KIND_NOTIFICATION, mErin.uid)) {
            Notification notification = (Notification) item.value;
            if (notification.getAction().getType() == actionType) {
                return notification;
            }
        }
        throw new AssertionError("no notification of type " + actionType);
    }

    /**
     * The page is the view of whichever MessagesFragment the fragment manager holds, and the test
     * fails if there is none.
     */
    private static View page(MainActivity main) {
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof MessagesFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no messages page");
    }
}
