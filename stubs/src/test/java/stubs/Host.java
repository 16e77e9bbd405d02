// What the device gives the app and Robolectric lacks: the media store stand-in under its platform
// authority, the Instagram app stand-in, and the storage permission as a user grants it.
package stubs;

import android.Manifest;
import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        InstagramApp.install(app);
        return app;
    }

    public static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
