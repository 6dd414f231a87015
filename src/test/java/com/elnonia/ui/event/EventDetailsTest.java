/*
 * Exercises the event details screen under Robolectric, with results checked in the Store and in
 * the EventManager cache. The first test edits the title and description through the toolbar's OK
 * action, adds an attendee and opens the upload screen. It then deletes this occurrence, then the
 * following ones, then the whole daily event. The second test has a user who joins the project
 * later open an event carrying another user's file, upload a picture to it, and delete the file by
 * long press. setUp seeds a daily half-hour event at 9:00 today, and stored() reads it back. menu
 * and pick drive the toolbar and its nested submenus.
 */
package com.elnonia.ui.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.elnonia.ui.uipublic.MembersActivity;
import com.elnonia.ui.uipublic.UploadActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.calendar.EventManager;
import com.solrevia.core.calendar.EventSeeds;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {
    private String mErin;
    private String mFinn;
    private Event mStandup;

    @Before
    public void setUp() {
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        mFinn = Store.get().addUser("finn", "secret2", "44", "7700900556").uid;
        String garden = Seed.project("Garden", mErin, mFinn);
        // REPEAT_DAY gives one occurrence per day from today, which the delete steps below rely
        // on.
        mStandup = EventSeeds.addEvent(garden, "Standup", Screens.at(0, 9),
                Screens.at(0, 9) + 1800000, Event.REPEAT_DAY, mErin);
    }

    /** The stored event (what every occurrence comes from). */
    private Event stored() {
        // The first event stored for the first user. Edits count only once they reach the Store,
        // not just the screen.
        return (Event) Store.get().items(Store.KIND_EVENT, mErin).get(0).value;
    }

    @Test
    public void editEventThenDeleteThisAndFollowingOccurrences() {
        RuntimeEnvironment.setQualifiers("h1600dp");
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        AppRunner.waitFor(300);
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        ViewPager pager = calendar.getFragmentDay().getView().findViewById(R.id.viewpager);
        Screens.tapRow(Screens.currentList(pager), "Standup");
        // The intent the row tap started is built into a live details activity.
        EventDetailsActivity details = (EventDetailsActivity) AppRunner.build(Screens.nextStarted());
        AppRunner.waitFor(300);
        assertTrue(AppRunner.visibleTexts(details).contains("Garden"));

        // edit the title: tap it (it takes the focus), type, OK
        EditText title = details.findViewById(R.id.et_title);
        assertEquals("Standup", title.getText().toString());
        // The focus change is sent straight to the listener, as a tap would send it, and idle()
        // runs what that posts before the new text is typed.
        title.getOnFocusChangeListener().onFocusChange(title, true);
        AppRunner.idle();
        title.setText("Daily standup");
        // The toolbar's OK action saves the edit, and the check reads the stored name rather than
        // the field.
        menu(details).performIdentifierAction(R.id.actionbar_ok, 0);
        AppRunner.waitFor(300);
        assertEquals("Daily standup", stored().getName());

        // edit the description: tap it, type, OK
        details.findViewById(R.id.tv_desc).performClick();
        AppRunner.idle();
        ((EditText) details.findViewById(R.id.et_adddescri_)).setText("by the shed");
        menu(details).performIdentifierAction(R.id.actionbar_ok, 0);
        AppRunner.waitFor(300);
        assertEquals("by the shed", stored().getDescription());
        assertTrue(AppRunner.visibleTexts(details).contains("by the shed"));

        // attendees: finn is added in the picker (one request per tap), then the list is saved
        details.findViewById(R.id.layout_subscribers).performClick();
        MembersActivity members = AppRunner.until(MembersActivity.class, 2000);
        AppRunner.waitFor(100);
        // Each tap in the picker sends its own request, so the second user holds the event in the
        // Store before the picker finishes.
        Screens.tapRow((ListView) members.findViewById(R.id.lv), "finn");
        AppRunner.waitFor(1000);
        assertEquals(1, Store.get().items(Store.KIND_EVENT, mFinn).size());
        members.findViewById(R.id.btn_finish).performClick();
        // The picker's result is handed back by hand. After that, both the stored viewing members
        // and the attendee strip count two.
        shadowOf(details).receiveResult(members.getIntent(), shadowOf(members).getResultCode(),
                shadowOf(members).getResultIntent());
        AppRunner.waitFor(300);
        assertEquals(2, stored().getViewingMembers().length);
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_subscribers_)).getChildCount());

        // attach a picture: the upload screen opens for this event
        pick(details, R.id.actionbar_upload, R.id.actionbar_add_picture);
        Intent upload = Screens.nextStarted();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The upload intent carries the type_from and type_to extras that the upload screen reads,
        // checked here as they stand.
        assertEquals(2, upload.getIntExtra("type_from", 0));
        assertEquals(14, upload.getIntExtra("type_to", 0));

        // delete this occurrence only: today's goes, tomorrow's stays
        pick(details, R.id.actionbar_more, R.id.actionbar_delete, R.id.actionbar_delete_event1);
        AppRunner.waitFor(300);
        assertTrue(details.isFinishing());
        EventManager events = EventManager.getInstance();
        // Each day window runs from 0:00 to 23:00, which holds the 9:00 occurrence: none is left
        // today and one remains tomorrow.
        assertEquals(0, events.fetchEventsFromCacheThroughTime(Screens.at(0, 0), Screens.at(0, 23)).length);
        assertEquals(1, events.fetchEventsFromCacheThroughTime(Screens.at(1, 0), Screens.at(1, 23)).length);

        // from the day after tomorrow on: only tomorrow's is left
        String third = mStandup.getEventId() + "_" + Screens.at(2, 9);
        // The details are built straight from an intent with the occurrence id (event id, "_",
        // start in ms), the project id and the type extra, without going through the calendar.
        details = (EventDetailsActivity) AppRunner.build(new Intent(calendar,
                EventDetailsActivity.class).putExtra("type", 1).putExtra("eId", third)
                .putExtra("projectId", mStandup.getProjectId()));
        AppRunner.waitFor(300);
        pick(details, R.id.actionbar_more, R.id.actionbar_delete, R.id.actionbar_delete_event2);
        AppRunner.waitFor(300);
        // From yesterday to 30 days ahead only tomorrow's occurrence is left, since today's was
        // already deleted and everything from the day after tomorrow on is now gone.
        assertEquals(1, events.fetchEventsFromCacheThroughTime(Screens.at(-1, 0), Screens.at(30, 0)).length);

        // all of it
        String second = mStandup.getEventId() + "_" + Screens.at(1, 9);
        details = (EventDetailsActivity) AppRunner.build(new Intent(calendar,
                EventDetailsActivity.class).putExtra("type", 1).putExtra("eId", second)
                .putExtra("projectId", mStandup.getProjectId()));
        AppRunner.waitFor(300);
        pick(details, R.id.actionbar_more, R.id.actionbar_delete, R.id.actionbar_delete_event3);
        AppRunner.waitFor(300);
        // Deleting all of it clears the cache and also removes the event record from the Store.
        assertEquals(0, events.fetchEventsFromCacheThroughTime(Screens.at(-1, 0), Screens.at(30, 0)).length);
        assertTrue(Store.get().items(Store.KIND_EVENT, mErin).isEmpty());
    }

    @Test
    public void aLaterMemberSeesTheFetchedAttachmentUploadsAPictureAndDeletesTheFirst()
            throws Exception {
        RuntimeEnvironment.setQualifiers("h1600dp");
        String garden = mStandup.getProjectId();
        String cal = Store.get().addUser("cal", "secret3", "44", "7700900557").uid;
        // A one-off event that two users view carries a file attached by its event id. The third
        // user joins the project only afterwards, so that user's cache starts without the file.
        Event harvest = EventSeeds.addEvent(garden, "Harvest", Screens.at(0, 10),
                Screens.at(0, 11), Event.REPEAT_NONE, mErin, cal);
        com.solrevia.core.file.FileManagerStandIn.addFile(com.solrevia.core.file.FileManagerStandIn
                .projectItem(mErin, garden), mErin, "map.txt", 1, 5, "", 0, harvest.getEventId());
        com.solrevia.core.project.ProjectManagerStandIn.addMember(garden, cal,
                com.solrevia.core.user.User.ROLE_MEMBER);

        // cal's cache does not hold erin's file: the details fetch the event's attachments
        MainActivity main = AppState.signInFromLauncher("cal", "secret3");
        AppRunner.waitFor(300);
        EventsActivity calendar = Screens.openCalendar(main);
        AppRunner.waitFor(300);
        ViewPager pager = calendar.getFragmentDay().getView().findViewById(R.id.viewpager);
        Screens.tapRow(Screens.currentList(pager), "Harvest");
        EventDetailsActivity details = (EventDetailsActivity) AppRunner.build(Screens.nextStarted());
        AppRunner.waitFor(300);
        assertTrue(Screens.texts(details.findViewById(R.id.layout_att1)).contains("map.txt"));

        // a picture uploaded to the event is listed among its attachments
        pick(details, R.id.actionbar_upload, R.id.actionbar_add_picture);
        UploadActivity upload = (UploadActivity) AppRunner.build(Screens.nextStarted());
        // pickPicture chooses a JPEG in the upload screen and returns what ends up stored for it.
        // The details are then reopened from the calendar so they load the event afresh.
        String picture = com.elnonia.ui.file.UploadTest.pickPicture(upload,
                com.elnonia.ui.file.UploadTest.jpeg());
        details.finish();
        Screens.tapRow(Screens.currentList(pager), "Harvest");
        details = (EventDetailsActivity) AppRunner.build(Screens.nextStarted());
        AppRunner.waitFor(300);
        // The cached event lists the picture at index 1, while the second attachment view shows
        // the file, so the views do not follow the array order.
        assertEquals(picture, EventManager.getInstance()
                .fetchEventFromCacheByEventId(harvest.getEventId()).getAttachments()[1]);
        AppRunner.snapshot(details, "EventDetails-attachments");
        android.view.View second = details.findViewById(R.id.layout_att2);
        assertTrue(Screens.texts(second).contains("map.txt"));
        // A positive width and height show the view is laid out, not merely present.
        assertTrue(second.getWidth() > 0 && second.getHeight() > 0);

        // a long press on the map offers delete: it goes, the details show the picture alone
        second.performLongClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 2 of the dialog's list is clicked. Afterwards the event holds one attachment
        // and the second attachment view is no longer visible.
        dialog.getListView().performItemClick(null, 2, 2);
        AppRunner.waitFor(300);
        assertEquals(1, EventManager.getInstance().fetchEventFromCacheByEventId(
                harvest.getEventId()).getAttachments().length);
        assertTrue(details.findViewById(R.id.layout_att2).getVisibility() != android.view.View.VISIBLE);
    }

    private static Menu menu(EventDetailsActivity details) {
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        return toolbar.getMenu();
    }

    /** Opens a toolbar item's submenu and picks an entry, through nested submenus. */
    private static void pick(EventDetailsActivity details, int itemId, int... entryIds) {
        Menu menu = menu(details);
        MenuItem item = menu.findItem(itemId);
        assertNotNull(item);
        // The toolbar item is performed first so its submenu is open. Each entry id is then chosen
        // within the current item's submenu and becomes the item for the next level, so ids go
        // from outer to inner, for example more, delete, delete_event1.
        menu.performIdentifierAction(itemId, 0);
        for (int entryId : entryIds) {
            assertTrue(item.hasSubMenu());
            Menu sub = item.getSubMenu();
            item = sub.findItem(entryId);
            sub.performIdentifierAction(entryId, 0);
        }
        // The wait lets the chosen action run before the caller checks its result.
        AppRunner.waitFor(200);
    }
}
