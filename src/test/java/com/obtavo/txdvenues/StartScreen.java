package com.obtavo.txdvenues;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavo.txdvenues.prefs.StyleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartScreen`. It starts the server
 * stand-in, launches StartActivity under Robolectric, prints the texts of the screen that opens
 * (the one the stored "open app with" choice names, by default the venue list) and writes its
 * screenshot to target/start-screen.png (the build directory). It is not a test:
 * Surefire's default includes don't name it, so `mvn test` alone never runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = new StubServer();
        // Port 0 lets the system pick a free port. The base URL is set before any activity is
        // built, so requests made during setup reach this server.
        server.start(0);
        StyleHelper.getInstance().setApiBaseUrl(server.baseUrl());
        try {
            // Robolectric records the screen StartActivity starts instead of opening it, so that
            // screen is built by hand from the recorded intent.
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next = shadowOf(start).getNextStartedActivity();
            assertNotNull("StartActivity opened no screen", next);
            // The intent names its screen only by class name, so the class is loaded by name and
            // cast without a check.
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();
            // Runs the work that setup and visible() posted to the main looper, so the texts and
            // drawing below include it.
            shadowOf(Looper.getMainLooper()).idle();

            View root = screen.getWindow().getDecorView();
            System.out.println("== " + screen.getClass().getSimpleName() + " (server stand-in at " + server.baseUrl() + ")");
            for (String text : texts(root)) {
                System.out.println(text);
            }
            // createBitmap throws when the width or height is 0, so the root must have been laid
            // out first; visible() above does that.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The build.dir system property, when set, replaces the default "target", which is
            // relative to the working directory.
            File file = new File(System.getProperty("build.dir", "target"), "start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } finally {
            // Stopped in finally, so a failed assertion or a write error still frees the port.
            server.stop();
        }
    }

    /** The texts of the text views shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is hidden, so a hidden group adds
        // nothing from its whole subtree.
        if (!view.isShown()) {
            return texts;
        }
        // Pre-order walk: a group's own text comes before its children's. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
