/*
 * Robolectric test that picking a skin recolours the toolbar on every screen still open and that
 * the choice survives a process restart. Each toolbar colour is read from its ColorDrawable
 * background and compared with the theme_color resources.
 */
package com.elnonia.ui.skin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;

import com.elnonia.AppRunner;
import com.elnonia.AppState;
import com.elnonia.R;
import com.elnonia.ui.external.settings.SettingsActivity;
import com.elnonia.ui.main.MainActivity;
import com.solrevia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangeSkinTest {

    @Before
    public void setUp() {
        AppState.reset();
        Store.get().addUser("jack", "secret1", "44", "7700900333");
    }

    @Test
    public void pickedSkinColoursEveryOpenToolbarAndStaysAfterRestart() {
        MainActivity main = AppState.signInFromLauncher("jack", "secret1");
        main.onClickSubMenu(R.id.actionbar_settings);
        SettingsActivity settings = AppRunner.until(SettingsActivity.class, 2000);
        // Before any pick, the settings toolbar shows theme_color1.
        int first = main.getResources().getColor(R.color.theme_color1);
        assertEquals(first, toolbarColour(settings));

        settings.onClickSkin(null);
        ChangeSkinActivity skins = AppRunner.until(ChangeSkinActivity.class, 2000);
        // btn4 is the skin whose colour is theme_color4.
        skins.findViewById(R.id.btn4).performClick();
        AppRunner.idle();
        int fourth = main.getResources().getColor(R.color.theme_color4);
        assertEquals(fourth, toolbarColour(skins));
        // Settings and main stay open beneath the skin screen and must be repainted without the
        // test recreating them.
        assertEquals(fourth, toolbarColour(settings));
        assertEquals(fourth, toolbarColour(main));

        // After the restart, a fresh MainActivity started from the launcher must show the saved
        // colour. It gets up to 6000 to appear.
        AppState.restartProcess();
        AppRunner.startFromLauncher();
        MainActivity again = AppRunner.until(MainActivity.class, 6000);
        assertEquals(fourth, toolbarColour(again));
    }

    private static int toolbarColour(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The cast needs a plain ColorDrawable background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) toolbar.getBackground()).getColor();
    }
}
