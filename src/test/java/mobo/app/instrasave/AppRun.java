/*
 * Test helpers that drive activities through Robolectric. launch resets process-wide state and
 * opens the launcher activity, openNext follows the intent the app itself started, and idle and
 * waitUntil move the main looper on. The static app field is set by launch and read by openNext
 * and waitUntil's callers, so launch, or a test that sets app itself, must come first.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host does: from the launcher intent, one started activity after another. */
public class AppRun {

    public static Application app;

    /**
     * Installs the host stand-ins, grants storage if asked, and opens the launcher's activity. As in a
     * new process, FileProvider's cached roots are gone (each test has its own storage folder).
     */
    public static Activity launch(boolean grantStorage) {
        try {
            // Reflection reaches FileProvider's private static cache; a missing field fails the
            // test at once as an AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app = Host.install();
        if (grantStorage) Host.grantStorage(app);
        // The package manager's launch intent names the launcher activity explicitly, which open
        // needs.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The launcher's splash, its delay, then the screen it started (Home). */
    public static Activity startHome() {
        launch(true);
        // Advances the main looper's clock by 2.5 s so the splash's delayed start runs.
        idle(2500);
        return openNext();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component; open loads that class by name.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume until it is visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity the app started last, as the host would. */
    public static <T extends Activity> T openNext() {
        // getNextStartedActivity removes the intent it returns, so a second call yields the start
        // after it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return open(next);
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Every shown text of the dialog, once drawn, fits its view: no line cut off, a button's word on one line. */
    public static void assertShowsWhole(Dialog dialog) {
        // Lets the dialog's layout pass run so heights and text layouts exist.
        idle(100);
        for (TextView t : RateTest.views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (!t.isShown()) continue;
            // Height left for text after the top and bottom padding, compounds included.
            int room = t.getHeight() - t.getTotalPaddingTop() - t.getTotalPaddingBottom();
            assertTrue(t.getText() + ": cut off", t.getLayout().getHeight() <= room);
            if (t instanceof Button) assertEquals(t.getText() + ": wraps", 1, t.getLayout().getLineCount());
        }
    }

    /** Lets background work and the main looper run until the condition holds, 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline 15 s from now; the condition is checked before each round.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs work posted to the main thread, such as listener callbacks, while the sleep
            // gives background threads time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
