/*
 * Groups static helpers for screen measurements and for adding or removing media-store entries,
 * along with process-wide static fields that any class can read or replace. Adding and removing
 * both branch on the platform level. From API 20 they write to the media store's video or image
 * table directly; below that they broadcast an intent for the file to the system scanner.
 */
package mobo.app.instrasave.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class MediaUtils {
  /**
   * Process-wide static state shared by callers; nothing in this class reads the position or count
   * fields.
   */
  public static int videoPosition;
  public static int imagePosition;
  public static int failedCount;
  /**
   * Null until resetQueue assigns an empty list.
   */
  public static ArrayList<MediaInfo> downloadQueue;
  public static ArrayList<MediaItem> savedFiles = new ArrayList<MediaItem>();
  public static ArrayList<VideoItem> albumList = new ArrayList<VideoItem>();
  public static String currentPath;

  /**
   * Uses the system display density and truncates the result: at density 1.5, 16 dp gives 24 px
   * and 5 dp gives 7.
   */
  public static int dpToPx(int dp) {
    float density = Resources.getSystem().getDisplayMetrics().density;
    return (int) (dp * density);
  }

  public static void resetQueue(){
    downloadQueue = new ArrayList<MediaInfo>();
  }

  public static void scanMedia(Context context, File file, String contentType) {
    if (android.os.Build.VERSION.SDK_INT >= 20) {
      if (contentType.equals("video/*")) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        content.put(MediaStore.Video.Media.MIME_TYPE, contentType);
        content.put(MediaStore.Video.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
      } else if (contentType.equals("image/*")) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        content.put(MediaStore.Images.Media.MIME_TYPE, contentType);
        content.put(MediaStore.Images.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
      }
    } else {
      Intent mediaScanIntent;
      // Both branches build the same scan intent, with the file URI as its data.
      if (android.os.Build.VERSION.SDK_INT >= 19) {
        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
      } else {
        mediaScanIntent =
            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
      }
      context.sendBroadcast(mediaScanIntent);
    }
  }

  public static void deleteMediaByPath(String[] urls, Context context, String type) {
    try {
      String[] columns = {
          MediaStore.MediaColumns._ID, // identity (int)
          MediaStore.MediaColumns.DATA, // path (string)
          MediaStore.MediaColumns.TITLE
      };

      if (urls == null || urls.length == 0) {
        return;
      }

      String where = "";
      // Adds one placeholder per path, so two paths give "DATA=? OR DATA=?", with the urls bound
      // in order as selection arguments.
      for (String url : urls) {
        if (!where.equals("")) {
          where += " OR ";
        }
        where += MediaStore.MediaColumns.DATA + "=?";
      }

      Uri mediaLocation = null;
      if (type.equals("video/*")) {
        mediaLocation = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      } else if (type.equals("image/*")) {
        mediaLocation = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      }

      // query for uri to the media entry using the given condition about the
      // file path
      Cursor mediaCursor = context.getContentResolver().query(
          mediaLocation, columns, where,
          urls, null);

      mediaCursor.moveToFirst();

      // loop to the very end : some duplicate rows migth exists, and if
      // no row is found, cursor.isAfterLast() will be true at first
      while (true) {
        if (mediaCursor.isAfterLast()) {
          break;
        }

        // first get ID from content provider
        int curId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));

        // Construct Uri to that particular content
        Uri contentUri = ContentUris.withAppendedId(mediaLocation, curId);

        // delete this content entry
        context.getContentResolver().delete(contentUri, null, null);

        // move cursor just in case there are more than 1 files
        // matching this
        // filepath
        mediaCursor.moveToNext();
      }

      mediaCursor.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Full display width in pixels, taken from system resources, independent of any Context.
   */
  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static void removeFromMedia(Context context, File file, String fileType) {
    if (android.os.Build.VERSION.SDK_INT >= 20) {
      if (fileType.equals("video/*")) {
        String[] selectionArgs = new String[] { file.getAbsolutePath() };
        // Deletes every row whose stored path equals the file's absolute path.
        final String where = MediaStore.Video.Media.DATA + "= ?";
        context.getContentResolver().delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where,
            selectionArgs);
      } else {
        String[] selectionArgs = new String[] { file.getAbsolutePath() };
        final String where = MediaStore.Images.Media.DATA + "= ?";
        context.getContentResolver().delete(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where,
            selectionArgs);
      }
    } else {
      Intent mediaScanIntent;
      if (android.os.Build.VERSION.SDK_INT >= 19) {
        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
      } else {

        // Below API 19 this sends a media-mounted broadcast for the file instead of a scan
        // request.
        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file));
      }
      context.sendBroadcast(mediaScanIntent);
    }
  }
}
