/*
 * Checks the splash's timing: Home is started between 1500 and 2500 ms after launch and the splash
 * finishes. A pause and resume during the wait still gives one start only, and a splash left with
 * back and destroyed before the delay starts nothing.
 */
package mobo.app.instrasave;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobo.app.instrasave.activity.HomeActivity;
import mobo.app.instrasave.activity.SplashActivity;
import stubs.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensHomeAfterItsDelayAndFinishes() {
        Activity splash = AppRun.launch(true);
        assertTrue(splash instanceof SplashActivity);
        AppRun.idle(1500);
        assertNull(shadowOf(AppRun.app).peekNextStartedActivity());
        AppRun.idle(1000);
        assertTrue(AppRun.openNext() instanceof HomeActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashResumedAgainOpensHomeOnceAndLeftOpensNone() {
        AppRun.app = Host.install();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.idle(1000);
        // A pause and resume at 1000 ms must not schedule a second start, so exactly one intent is
        // queued.
        splash.pause().resume();
        AppRun.idle(2500);
        assertNotNull(shadowOf(AppRun.app).getNextStartedActivity());
        assertNull(shadowOf(AppRun.app).getNextStartedActivity());

        shadowOf(AppRun.app).clearNextStartedActivities();
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back, then destroy, before the delay ends must stop the pending start.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppRun.idle(2500);
        assertNull(shadowOf(AppRun.app).getNextStartedActivity());
    }
}
