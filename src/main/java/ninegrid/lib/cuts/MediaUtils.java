/*
 * Static helpers for pixel conversion, file URIs, network checks, and keeping the system media
 * index in step with files written or deleted on disk. notifyMediaStore and removeFromMediaStore
 * choose their method by API level: from API 20 they insert or delete media-store rows directly,
 * below that they broadcast an intent. getUriForFile supplies the URI for the scan broadcast in
 * notifyMediaStore, switching to a FileProvider content URI from API 24.
 */
package ninegrid.lib.cuts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class MediaUtils {

    public static String sharedPath;
    public static Bitmap thumbnail;
    public static Bitmap placeholder;

    /**
     * Multiplies by the system display density and truncates; 4 dp at density 2.625 gives 10.5,
     * returned as 10 px.
     */
    public static int dpToPx(final int number) {
        return (int) (number * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Uri getUriForFile(Context context, File file) {
        // From API 24 a content URI under the app's FileProvider authority; earlier versions get a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context,
                    "mobo.app.instrasave.provider",
                    file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static void notifyMediaStore(Context context, File mediaFile, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (mimeType.equals("video/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, mediaFile.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                // DATE_ADDED is in seconds, hence the division of the millisecond clock by 1000.
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else if (mimeType.equals("image/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, mediaFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } else {
            Intent mediaScanIntent;
            if (Build.VERSION.SDK_INT >= 19) {
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = getUriForFile(context, mediaFile);
                mediaScanIntent.setData(contentUri);
            } else {
                // Both branches produce the same scan intent carrying the file's URI, which below
                // API 24 is a file URI.
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getUriForFile(context, mediaFile));
            }
            context.sendBroadcast(mediaScanIntent);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Returns true at the first network in the CONNECTED state; a null service, a null
            // array or no connected entry gives false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static void removeFromMediaStore(Context context, File file, String mimeType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (mimeType.equals("video/*")) {
                String selection = MediaStore.Video.Media.DATA + "= ?";
                String[] selectionArgs = {file.getAbsolutePath()};
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else {
                String selection = MediaStore.Images.Media.DATA + "= ?";
                String[] selectionArgs = {file.getAbsolutePath()};
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
        } else {
            Intent mediaScanIntent;
            if (Build.VERSION.SDK_INT >= 19) {
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
            } else {
                // Below API 19 a media-mounted broadcast carrying the file URI is sent in place of
                // a scan request.
                mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file));
            }
            context.sendBroadcast(mediaScanIntent);
        }
    }
}
