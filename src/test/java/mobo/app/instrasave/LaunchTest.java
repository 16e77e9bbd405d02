package mobo.app.instrasave;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobo.app.instrasave.activity.HomeActivity;
import mobo.app.instrasave.activity.SplashActivity;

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
}
