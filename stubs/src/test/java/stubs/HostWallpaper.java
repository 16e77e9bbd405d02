// Stand-in for the device's wallpaper service, registered for every run in robolectric.properties:
// Robolectric's own shadow of WallpaperManager names a class that this SDK's android-all lacks, so it
// cannot load. It takes the bitmap the app sets and keeps it, for a run to read.
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class HostWallpaper {
    public static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        return 1;
    }
}
