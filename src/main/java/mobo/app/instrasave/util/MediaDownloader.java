/*
 * Downloads a list of media URLs one after another on an AsyncTask worker thread. Each file is
 * saved to an image or video folder on external storage and registered with the media store. The
 * listener gets the current item's percent as progress, and one notifyComplete or notifyFailed
 * call on the main thread ends the batch. startDownload must run before cancel, because cancel
 * acts on the task that startDownload creates.
 */
package mobo.app.instrasave.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobo.app.instrasave.R;

public class MediaDownloader {
  File outputFile;
  int requestId;
  String extension;
  String fileName;
  Context context;
  DownloadTask downloadTask;

  DownloadListener listener;

  public interface DownloadListener {
    public void updateProgress(int id, int progress);

    public void notifyComplete(int id, String outputFile);

    public void notifyFailed(int id);
  }

  /**
   * Each progress value is an Integer triple: the 1-based item index, the item count and the
   * percent done for the current item.
   */
  public class DownloadTask extends AsyncTask<Void, Integer[], Boolean> {
    private ArrayList<MediaInfo> items;
    DownloadTask(ArrayList<MediaInfo> items) {
      this.items = items;
      this.lastProgress = 0;
    }

    /**
     * Returns false at the first exception or cancellation and skips any items after it; returns
     * true only when every item was saved or already present.
     */
    protected Boolean download(Void... params) {
      HttpURLConnection connection = null;
      int pending = items.size();
      int prgress = 0;
      for (int i = 0; i < pending; i++) {
        MediaInfo item = items.get(i);
        try {
          URL url = new URL(item.url);
          connection = (HttpURLConnection) url.openConnection();
          connection.connect();
          int fileLength = connection.getContentLength();

          // download the file
          InputStream input =
              new BufferedInputStream(url.openStream(), 8192);

          // Only "video" selects the video folder; any other mediaType is saved under the image
          // folder.
          if (item.mediaType.equals("video")) {
            outputFile = new File(Environment.getExternalStorageDirectory() +
                                  "/" +
                                  context.getResources().getString(R.string.app_name) +
                                  "/Instra Video/" + fileName);
          } else {
            outputFile = new File(Environment.getExternalStorageDirectory() +
                                  "/" +
                                  context.getResources().getString(R.string.app_name) +
                                  "/Instra Image/" + fileName);
          }
          // A file that already exists is kept, reported at 100 percent and not registered again.
          if (outputFile.exists()) {
            publishProgress(new Integer[][] {{i + 1, pending, 100}});
            input.close();
            continue;
          }
          OutputStream output = new FileOutputStream(outputFile);

          byte data[] = new byte[8192];
          publishProgress(new Integer[][] {{i + 1, pending, prgress}});
          long total = 0;
          int count;
          while ((count = input.read(data)) != -1) {
            // A cancelled download stops here, removes its partial file and registers nothing.
            if (isCancelled()) {
              output.close();
              input.close();
              outputFile.delete();
              return false;
            }
            total += count;
            // Percent of the content length read so far: for example, 4096 of 8192 bytes gives 50.
            prgress = (int) (total * 100 / fileLength);
            // Publishes only when the percent rises above the last published value, so a chunk
            // that leaves the percent unchanged sends no update.
            if (prgress - lastProgress > 0) {
              publishProgress(new Integer[][] {{i + 1, pending, prgress}});
              lastProgress = prgress;
            }
            output.write(data, 0, count);
          }
          if (item.mediaType.equals("image")) {
            MediaUtils.scanMedia(context, outputFile, "image/*");
          } else {
            // A failure while registering a video ends the whole batch as failed.
            try {
              MediaUtils.scanMedia(context, outputFile, "video/*");
            } catch (Exception e) {
              return false;
            }
          }
          output.flush();
          output.close();
          input.close();
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        } finally {
          if (connection != null)
            connection.disconnect();
        }
      }

      return true;
    }

    float lastProgress;

    /**
     * On success this passes the path of the last item handled; any exception thrown by the
     * listener is swallowed.
     */
    protected void onDownloadComplete(Boolean result) {
      try {
        if (result) {
          listener.notifyComplete(requestId,outputFile.getAbsolutePath());
        } else {
          listener.notifyFailed(requestId);
        }
      } catch (Exception e) {
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      return download(params);
    }

    /**
     * Runs on the main thread, and AsyncTask skips it after a cancel, so a cancelled batch calls
     * neither listener callback.
     */
    @Override
    protected void onPostExecute(Boolean result) {
      onDownloadComplete(result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer[]... progress) {
      reportProgress(progress);
    }

    protected void reportProgress(Integer[]... progress) {
      listener.updateProgress(requestId, progress[0][2]);
      super.onProgressUpdate(progress);
    }
  }

  /**
   * Every item in one download is written under this same fileName; extension is kept only in
   * this.extension.
   */
  public MediaDownloader(Context context,String fileName, String extension,
                         DownloadListener listener, int id) {
    this.listener = listener;
    this.context = context;
    this.requestId = id;
    this.fileName = fileName;
    this.extension = extension;
  }

  public void cancel() {
    downloadTask.cancel(true);
  }

  public void startDownload(ArrayList<MediaInfo> items) {
    downloadTask = new DownloadTask(items);
    // The thread pool lets several downloaders run at once instead of queuing on AsyncTask's
    // serial executor.
    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
