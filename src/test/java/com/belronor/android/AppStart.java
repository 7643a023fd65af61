/*
 * Starts the launcher activity under Robolectric against a stub HTTP server and lets the main
 * looper run so data can arrive. It then prints every visible non-empty text and saves a PNG
 * screenshot of the window. The stub server is started here unless its port is taken, and it is
 * stopped only if this run started it.
 */
package com.belronor.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.weather.ui.WSIMasterActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The app's start as its host does it (README): Robolectric builds the launcher activity from the
 * manifest while the stub server runs on the shipped settings' port, the data arrives, and the
 * texts on the screen are printed and a screenshot is saved as target/app-start.png. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = null;
        try {
            // A BindException means something already listens on 8089; the run then uses it, and
            // server stays null, so the finally block leaves it running.
            server = StubServer.start(8089, Paths.get("stubs/data"));
        } catch (BindException alreadyRunning) {
            System.out.println("Using the stub server that runs on port 8089");
        }
        try {
            final WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
            // 300 rounds of idling the main looper and sleeping 10 ms give background fetches
            // about three seconds to post their results.
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            final View screen = activity.getWindow().getDecorView();
            System.out.println("Texts on the screen:");
            printTexts(screen);
            // NATIVE graphics mode is what lets draw put real pixels into this bitmap, which is
            // sized to the decor view.
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/app-start.png");
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
