/*
 * Checks the photo folder picker: given a folder list in its intent, it marks the folder held in
 * PhotoUploadActivity's static selection and, on a tap, writes the tapped folder there, sets
 * RESULT_OK and finishes.
 */
package com.elnonia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ViewFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {
    @Before
    public void setUp() {
        AppState.reset();
    }

    @Test
    public void photoFolderPickerMarksTheCurrentFolderAndKeepsThePick() {
        // The picker reads this static field to decide which row is marked, so it must be set
        // before the activity is built.
        PhotoUploadActivity.foldername_selected = "Screenshots";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoldersActivity.class)
                .putStringArrayListExtra("folders", new ArrayList<>(Arrays.asList("Camera", "Screenshots")));
        FoldersActivity folders = (FoldersActivity) AppRunner.build(intent);
        ListView list = folders.findViewById(R.id.lv);
        assertFalse(list.getChildAt(0).findViewById(R.id.cb_complete).isSelected());
        // Rows follow the intent's list order, so row 1 is "Screenshots", the preset selection.
        assertTrue(list.getChildAt(1).findViewById(R.id.cb_complete).isSelected());

        // The pick is handed back through the same static field rather than through the result
        // intent, and the picker closes itself.
        ViewFinder.tapListRow(ViewFinder.withText(list, "Camera"));
        assertEquals("Camera", PhotoUploadActivity.foldername_selected);
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertTrue(folders.isFinishing());
    }
}
