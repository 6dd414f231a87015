package com.elnonia;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command of the README: plays the device's launcher, then follows each screen that
 * the app itself opens, printing its visible texts and saving it as target/screens/NN-Name.png.
 * Run it with: mvn -q test -Dtest=LaunchHarness -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHarness {

    @Test
    public void launch() {
        Activity screen = AppRunner.startFromLauncher();
        for (int n = 1; screen != null && n <= 10; n++) {
            AppRunner.waitFor(300);
            File png = AppRunner.snapshot(screen.getWindow().getDecorView(), "screens",
                    String.format("%02d-%s", n, screen.getClass().getSimpleName()));
            System.out.println("== " + screen.getClass().getName() + " -> " + png.getPath());
            for (String text : AppRunner.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            screen = AppRunner.next(4000);
        }
    }
}
