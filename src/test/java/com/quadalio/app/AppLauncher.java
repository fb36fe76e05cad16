package com.quadalio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric (the README's start command). It is not named like a
 * test, so the plain test run skips it. System properties: page (a page number to open), tap
 * (texts to tap in order, separated by ';'), web.folder (the folder that answers for the web hosts,
 * stubs/com/quadalio/stubs/WebFolder.java). It writes target/screen.png and prints the texts on
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        com.quadalio.stubs.WebFolder.install();
        MainActivity app = Screens.start();
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) app.navigate(Integer.parseInt(page));
        for (String text : System.getProperty("tap", "").split(";")) if (!text.isEmpty()) Screens.tap(app, text);
        // A second for background work (downloads, feeds from the web folder) to report back.
        for (int i = 0; i < 50; i++) { Thread.sleep(20); Screens.idle(); }
        View root = Screens.root(app);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts:\n" + Screens.texts(app));
    }
}
