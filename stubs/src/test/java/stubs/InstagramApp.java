// Stand-in for the Instagram app on the device: the package com.instagram.android, installed in
// Robolectric's package manager with a launcher activity and an activity that takes ACTION_SEND of
// images and videos. What the app hands to it is read back from the intents the host saw started.
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class InstagramApp {

    public static final String PACKAGE = "com.instagram.android";

    /**
     * Only package manager entries are made, with no activity code behind these names, so an
     * intent started at them is just recorded and nothing opens, whereas the real app shows its
     * own screen.
     */
    public static void install(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);

        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);

        ComponentName share = new ComponentName(PACKAGE, PACKAGE + ".ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("image/*");
            send.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addActivityIfNotPresent(share);
        pm.addIntentFilterForActivity(share, send);
    }

    /** The next started intent that reached this app, or null; the ones for other apps are passed over. */
    public static Intent nextReceived(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName target = intent.getComponent();
            if (PACKAGE.equals(intent.getPackage()) || target != null && PACKAGE.equals(target.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    public static Uri stream(Intent received) {
        return received.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
