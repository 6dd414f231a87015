/*
 * Drives the older event screens under Robolectric with a signed-in user. In the first test, an
 * event is created through AddEventActivity with a repeat chosen in RepeatActivity, and the saved
 * events are then read back from the Store. In the second, ProjectsActivity gets a list of old
 * project entities copied from the project cache, and the test checks which row is marked and
 * which position comes back. Each test begins from one seeded user and one seeded project.
 */
package com.elnonia.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.core.calendar.Event;
import com.solrevia.core.project.Project;
import com.solrevia.core.project.ProjectManager;
import com.solrevia.core.project.Seed;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older event screens: AddEventActivity with its RepeatActivity, and the old project picker. */
@RunWith(RobolectricTestRunner.class)
public class OldEventScreensTest {
    /**
     * Uid of the seeded user, the key under which the Store lists that user's events.
     */
    private String mErin;

    @Before
    public void setUp() {
        // The reset runs before anything is seeded, so each test sees only the user and project
        // added here.
        AppState.reset();
        mErin = Store.get().addUser("erin", "secret1", "44", "7700900555").uid;
        // This single project is the one the add screen is expected to show as its project name.
        Seed.project("Garden", mErin);
    }

    @Test
    public void addEventRepeatingWeeklyReachesTheStore() {
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // The type_from extra set to TYPE_FROM_EVENTS opens the add screen as if it were reached
        // from the events list.
        AddEventActivity add = (AddEventActivity) AppRunner.build(new Intent(main, AddEventActivity.class)
                .putExtra("type_from", AddEventActivity.TYPE_FROM_EVENTS));
        assertEquals("Garden", ((TextView) add.findViewById(R.id.tv_projectname)).getText().toString());
        ((EditText) add.findViewById(R.id.et_title)).setText("Planting");

        // repeat: the picker lists the five choices; weekly comes back
        add.findViewById(R.id.layout_repeat).performClick();
        // The tap on layout_repeat starts RepeatActivity, and the test takes that started instance
        // instead of building one.
        RepeatActivity repeat = AppRunner.until(RepeatActivity.class, 2000);
        ListView choices = repeat.findViewById(R.id.lv);
        // The repeat list must offer exactly five choices.
        assertEquals(5, choices.getAdapter().getCount());
        Screens.tapRow(choices, add.getString(R.string.repeat_weekly));
        assertTrue(repeat.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the result
        // code and intent of RepeatActivity are passed to the add screen by hand.
        shadowOf(add).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(),
                shadowOf(repeat).getResultIntent());
        // The returned choice must show on the add screen as the weekly label.
        assertEquals(add.getString(R.string.repeat_weekly),
                ((TextView) add.findViewById(R.id.tv_repeat)).getText().toString());

        add.findViewById(R.id.btn_finish).performClick();
        // The save is given time to reach the Store before its items are read.
        AppRunner.waitFor(300);
        List<Store.Item> events = Store.get().items(Store.KIND_EVENT, mErin);
        assertEquals(1, events.size());
        Event saved = (Event) events.get(0).value;
        assertEquals("Planting", saved.getName());
        // The weekly label picked on screen must be stored as Event.REPEAT_WEEK.
        assertEquals(Event.REPEAT_WEEK, saved.getRepeated());
        // A successful save also finishes the add screen.
        assertTrue(add.isFinishing());

        // the next new event, its repeat left alone, does not repeat
        add = (AddEventActivity) AppRunner.build(new Intent(main, AddEventActivity.class)
                .putExtra("type_from", AddEventActivity.TYPE_FROM_EVENTS));
        ((EditText) add.findViewById(R.id.et_title)).setText("Watering");
        // A fresh add screen whose repeat is never touched is saved as is.
        add.findViewById(R.id.btn_finish).performClick();
        AppRunner.waitFor(300);
        // Events are matched by name so the check does not depend on the Store's order. Only the
        // second event must carry REPEAT_NONE, which shows the weekly choice did not carry over.
        for (Store.Item item : Store.get().items(Store.KIND_EVENT, mErin)) {
            Event event = (Event) item.value;
            if (event.getName().equals("Watering")) {
                assertEquals(Event.REPEAT_NONE, event.getRepeated());
            }
        }
        // Two events in total: one from each save, and neither stored twice.
        assertEquals(2, Store.get().items(Store.KIND_EVENT, mErin).size());
    }

    @Test
    public void oldProjectPickerShowsTheProjectsAndReturnsThePick() {
        // A second project is added so the picker has two rows.
        Seed.project("Orchard", mErin);
        MainActivity main = AppState.signInFromLauncher("erin", "secret1");
        // its caller hands over the projects of the cache as old project entities
        ArrayList<com.elnonia.data.entity.Project> projects = new ArrayList<>();
        // Each cached core Project becomes an old entity with only its id and name copied.
        for (Project p : ProjectManager.getInstance().fetchAllProjectsFromCache()) {
            com.elnonia.data.entity.Project project = new com.elnonia.data.entity.Project();
            project.id = p.getProjectId();
            project.name = p.getName();
            projects.add(project);
        }
        // The position extra of 0 names the first entry as the current one.
        ProjectsActivity picker = (ProjectsActivity) AppRunner.build(new Intent(main, ProjectsActivity.class)
                .putExtra("projects", projects).putExtra("position", 0));
        ListView list = picker.findViewById(R.id.projects_list);
        List<String> shown = Screens.texts(list);
        assertTrue(shown.contains("Garden"));
        assertTrue(shown.contains("Orchard"));
        // Only the row at the passed position is selected. The rows are read in on-screen order.
        assertTrue(list.getChildAt(0).findViewById(R.id.cb_complete).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.cb_complete).isSelected());

        // Tapping the second entry by its name should answer RESULT_OK with that row's index, 1,
        // in the position extra and then finish the picker.
        Screens.tapRow(list, projects.get(1).name);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
        assertTrue(picker.isFinishing());
    }
}
