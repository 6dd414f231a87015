package com.elnonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command of the README: plays the device's launcher, then follows each screen that
 * the app itself opens, printing its visible texts and saving it as target/screens/NN-Name.png.
 * Run it with: mvn -q test -Dtest=LaunchHarness -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHarness {

    @Test
    public void launch() throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = AppRunner.startFromLauncher();
        for (int n = 1; screen != null && n <= 10; n++) {
            AppRunner.waitFor(300);
            View root = screen.getWindow().getDecorView();
            File png = new File(dir, String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
            save(root, png);
            System.out.println("== " + screen.getClass().getName() + " -> " + png.getPath());
            for (String text : AppRunner.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            screen = AppRunner.next(4000);
        }
    }

    private static void save(View root, File png) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
