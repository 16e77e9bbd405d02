/*
 * Runs as a foreground service that polls the clipboard every second and, for each newly copied
 * link containing the Instagram address, fetches the post page, records each media URL in
 * PostDatabase and, in auto mode, downloads them in turn. onCreate sets the static appContext and
 * prefs, creates the notification channel on API 26+, posts the ongoing notification, registers
 * the stop receiver and starts the timer, in that order. PostFetchTask parses the page on a pool
 * thread and passes its URL list to a DownloadTask. Each DownloadTask downloads the list's last
 * entry and, once MediaDownloader reports completion, removes it and starts the next task on the
 * same list.
 */
package mobo.app.instrasave.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mobo.app.instrasave.R;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.activity.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class InstraExecutor extends Service{

    /**
     * Copy of the last handled clipboard text, reloaded from the lastPath preference on every
     * poll; the preference, not this field, is what survives a restart.
     */
    String lastPath="";

    PostDatabase database;
    Timer timer;
    TimerTask clipboardTask;
    BroadcastReceiver stopReceiver;

    /**
     * Static so showRunningNotification can read isAuto without an instance; it is set in
     * onCreate, so it is null until a service instance has been created.
     */
    static SharedPreferences prefs;
    /**
     * Editor kept from onCreate and used from the timer thread to record lastPath.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Application context saved by onCreate for the static notification method.
     */
    static Context appContext;

    /**
     * Low importance makes the channel's notifications silent on API 26 and above.
     */
    int importance = NotificationManager.IMPORTANCE_LOW;

    /**
     * Returns screen density divided by 3: a density of 3.0 leaves the launcher icon at its
     * decoded size, and a density of 2.0 gives about 0.667, turning a 192-pixel width into
     * (int)(192*0.667)=128.
     */
    public static float getScale(Resources resources){
        float dips = 3f;
        float scale=(resources.getDisplayMetrics()).density;
        return scale/dips;
    }


    /**
     * Rebuilds the running notification from the static context and posts it under id 545, the id
     * startForeground uses, so it replaces the foreground notification and its title shows the
     * current isAuto mode. onCreate must have run first, since appContext and prefs are set there.
     */
    public static void showRunningNotification(){
        Intent intent = new Intent(appContext, SplashActivity.class);
        intent.setAction("main");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,0);

        Intent stopSelf = new Intent("stopforeground");
        PendingIntent pStopSelf = PendingIntent.getBroadcast(appContext, 0, stopSelf, 0);

        Bitmap icon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);

        float sc=getScale(appContext.getResources());
        // Scaled without filtering; the int casts truncate, so fractional sizes round down.
        Bitmap iconBM = Bitmap.createScaledBitmap(icon, (int)(icon.getWidth()*sc), (int)(icon.getHeight()*sc), false);

        NotificationCompat.Builder builder=null;
        // Below API 26 there are no channels; from 26 on the builder names the channel that
        // onCreate creates.
        if(Build.VERSION.SDK_INT<26) {
            builder =new NotificationCompat.Builder(appContext);
        }
        else{
            builder =new NotificationCompat.Builder(appContext, "instrasave_id");
        }

        Notification notification = builder.setContentTitle(("Instra Save ("+(prefs.getBoolean("isAuto",false)?"Auto Mode":"Manual Mode")+") Running"))
                .setTicker("Instra Save Service On")
                .setContentText("Just Copy Link From Instagram To Download Posts!")
                .setSmallIcon(R.drawable.noti)
                .setLargeIcon(iconBM)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();
        int notificationID=545;
        NotificationManager notificationManager=(NotificationManager)appContext.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID,notification);

    }

    /**
     * Unregistering first stops further start and stop broadcasts from reaching this instance;
     * stopForeground(true) also removes the ongoing notification before the service stops.
     */
    private void shutdown() {
        unregisterReceiver(stopReceiver);
        stopForeground(true);
        stopSelf();
    }
    /**
     * Builds the same notification as showRunningNotification, but with this service's context,
     * and passes it to startForeground so the service runs in the foreground. prefs must already
     * be set and, on API 26+, the channel must exist; the order of steps in onCreate ensures both.
     */
    private void startForegroundNotification() {




        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("main");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,0);

        Intent stopSelf = new Intent("stopforeground");
        PendingIntent pStopSelf = PendingIntent.getBroadcast(this, 0, stopSelf, 0);


        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        float sc=getScale(getResources());
        Bitmap iconBM = Bitmap.createScaledBitmap(icon, (int)(icon.getWidth()*sc), (int)(icon.getHeight()*sc), false);

        NotificationCompat.Builder builder=null;
        if(Build.VERSION.SDK_INT<26) {
            builder =new NotificationCompat.Builder(getApplicationContext());
        }
        else{
            builder =new NotificationCompat.Builder(getApplicationContext(), "instrasave_id");
        }

        Notification notification = builder.setContentTitle(("Instra Save ("+(prefs.getBoolean("isAuto",false)?"Auto Mode":"Manual Mode")+") Running"))
                .setTicker("Instra Save Service On")
                .setContentText("Just Copy Link From Instagram To Download Posts!")
                .setSmallIcon(R.drawable.noti)
                .setLargeIcon(iconBM)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();

        startForeground(545, notification);

    }



    /**
     * Returns null, so the service cannot be bound; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set before anything reads them: the notification built below reads
        // prefs, and the static method reads appContext.
        appContext=getApplicationContext();
        database=new PostDatabase(getApplicationContext());
        MediaUtils.resetQueue();
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is reused for every lastPath write made by the polling task.
        prefsEditor=prefs.edit();


        // Handles the two actions registered below: startforeground does nothing, and
        // stopforeground turns the service off.
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("startforeground")){

                }
                else if(intent.getAction().equals("stopforeground")){
                    // isEnabled is committed synchronously before shutdown, so the onDestroy that
                    // stopSelf leads to reads false and cancels the timer instead of starting the
                    // service again.
                    SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    ed.putBoolean("isEnabled",false);
                    ed.commit();
                    shutdown();
                }

            }
        };


        // Channels exist only from API 26, and this one must be created before
        // startForegroundNotification posts to instrasave_id.
        if(Build.VERSION.SDK_INT>=26){
            NotificationChannel notificationChannel = new NotificationChannel("instrasave_id", "Instra Save", importance);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(0xFF00FF00);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForegroundNotification();


        // Both actions go to the same receiver, which stays registered until shutdown unregisters
        // it.
        IntentFilter filter = new IntentFilter("startforeground");
        filter.addAction("stopforeground");
        registerReceiver(stopReceiver, filter);


        // polls the clipboard every second for a newly copied Instagram link
        clipboardTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the main thread. getText() returns null for a clip
                // item without text, and the exception that follows is swallowed below, so
                // non-text clips are skipped.
                ClipData clipData = clipboardManager.getPrimaryClip();
                if(clipData!=null){
                    try {
                        String clipBoardText=clipData.getItemAt(0).getText().toString();
                        // Reloaded on every tick, so a value written by an earlier run of the
                        // service is still honoured.
                        lastPath=prefs.getString("lastPath","");

                        // Only a change is handled. Copying link X triggers one fetch, and later
                        // ticks see X equal to lastPath and skip it. Copying Y and then X again
                        // fetches X again, because only the last link is remembered. The test is a
                        // substring match, so a link anywhere inside the copied text counts.
                        if (!lastPath.equals(clipBoardText) && clipBoardText.contains("https://www.instagram.com")) {

                            // Committed before the fetch starts, so the next tick, one second
                            // later, already sees the new value.
                            prefsEditor.putString("lastPath", clipBoardText);
                            prefsEditor.commit();
                            PostFetchTask postFetchTask=new PostFetchTask(clipBoardText);
                            // Runs on the thread pool, so fetches for successive links can overlap
                            // instead of queueing on AsyncTask's serial executor.
                            postFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    catch (Exception e){

                    }
                }
            }
        };
        timer=new Timer();
        // First poll after one second, then one every second.
        timer.schedule(clipboardTask,1000,1000);




    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // While isEnabled is still true, destroying the service starts it again, and the new
            // instance polls with its own timer, so this one's is cancelled first.
            if(prefs.getBoolean("isEnabled",false)){
                timer.cancel();
                startService(new Intent(getApplicationContext(),InstraExecutor.class));
                return;
            }
            else{
                // With isEnabled false, both the timer and its task are cancelled, so polling
                // stops for good.
                timer.cancel();
                clipboardTask.cancel();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent, which
     * may then be null, is never read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Fetches one post page in doInBackground and fills pendingUrls; onPostExecute runs on the
     * main thread and may start the download chain.
     */
    class PostFetchTask extends AsyncTask<Void,Void,Void>{
        String pageUrl;
        // This fetch's own queue, handed on to the download chain that it starts.
        ArrayList<String> pendingUrls;
        PostFetchTask(String url){
            pageUrl=url;
            // Each new fetch starts its own pendingUrls list, so a fetch or a download chain still
            // running keeps its own.
            pendingUrls =new ArrayList<>();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null on every path. Its real output is the rows inserted into database and the
         * URLs added to pendingUrls, which onFetchFinished reads.
         */
        protected Void fetchPosts(Void... params){
            Document document=null;
            try {
                 // On IOException, document stays null and the select below throws, which the
                 // catch turns into an early return with nothing stored.
                 document = Jsoup.connect(pageUrl).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // the post data is embedded in the page as the window._sharedData JSON
            String jsonData = null;
            try{
                Elements scriptElements = document.select("script[type=text/javascript]");
                if(scriptElements==null)
                    return null;
                // The loop does not stop at the first match, so if several scripts contain the
                // marker, the last one wins. The prefix and suffix are removed as literal text,
                // leaving the JSON object.
                for(int i=0;i<scriptElements.size();i++){
                    if(String.valueOf(scriptElements.get(i)).contains("window._sharedData =")){

                            jsonData=String.valueOf(scriptElements.get(i)).replace("<script type=\"text/javascript\">window._sharedData = ","").replace(";</script>","");


                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }

            try {
                // The path walked is entry_data.PostPage[0].graphql.shortcode_media, and each
                // level is read as a string and parsed again. If no script matched, jsonData is
                // still null, parsing throws, and the outer catch ends the fetch with nothing
                // stored.
                JSONObject jsonObject=new JSONObject(jsonData);
                String entryData=jsonObject.getString("entry_data");

                jsonObject=new JSONObject(entryData);
                String postPage=jsonObject.getString("PostPage");

                JSONArray jsonArray=new JSONArray(postPage);
                jsonObject=jsonArray.getJSONObject(0);
                String graphql=jsonObject.getString("graphql");
                jsonObject=new JSONObject(graphql);

                String shortcodeMedia=jsonObject.getString("shortcode_media");

                jsonObject=new JSONObject(shortcodeMedia);


                // The owner fields are required: a missing username or profile_pic_url ends the
                // fetch through the outer catch.
                String owner=jsonObject.getString("owner");
                JSONObject ownerObject=new JSONObject(owner);

                String userName=ownerObject.getString("username");
                String userPicture=ownerObject.getString("profile_pic_url");


                // The caption, edge_media_to_caption.edges[0].node.text, is optional and stays
                // empty when any step is missing, for example when edges is an empty array.
                String comment="";
                try {
                    String edge = jsonObject.getString("edge_media_to_caption");
                    JSONObject captionObject = new JSONObject(edge);
                    edge = captionObject.getString("edges");
                    jsonArray = new JSONArray(edge);
                    captionObject = jsonArray.getJSONObject(0);
                    edge = captionObject.getString("node");
                    captionObject = new JSONObject(edge);
                    comment = captionObject.getString("text");
                }
                catch (Exception e){

                }

                String mediaUrl="";
                boolean isImage=true;
                // display_url is the default, and video_url replaces it when is_video is true. If
                // either of the first two keys is missing, the fetch returns before any row is
                // stored.
                try{
                    mediaUrl=jsonObject.getString("display_url");
                    if(jsonObject.getBoolean("is_video")){
                        mediaUrl=jsonObject.getString("video_url");
                        isImage=false;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    return null;
                }


                try {
                    // A multi-item post gets one row per child, each sharing the post's URL, owner
                    // and caption; jsonObject is reused for each child. A child with a bad node is
                    // skipped without stopping the others, and URLs enter pendingUrls in child
                    // order.
                    if (jsonObject.has("edge_sidecar_to_children")) {
                        String edgeSideCarToChildren = jsonObject.getString("edge_sidecar_to_children");
                        edgeSideCarToChildren = new JSONObject(edgeSideCarToChildren).getString("edges");
                        jsonArray = new JSONArray(edgeSideCarToChildren);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                String node = jsonArray.getJSONObject(i).getString("node");
                                jsonObject = new JSONObject(node);
                                String imageUrl = jsonObject.getString("display_url");
                                boolean isimage = true;
                                if (jsonObject.getBoolean("is_video")) {
                                    imageUrl = jsonObject.getString("video_url");
                                    isimage = false;
                                }
                                // isImage travels as "1" or "0" because insertPost parses it with
                                // Integer.parseInt.
                                database.insertPost(new PostInfo(pageUrl, userName, userPicture, imageUrl, comment, (isimage ? "1" : "0")));
                                pendingUrls.add(imageUrl);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //write one post
                        database.insertPost(new PostInfo(pageUrl, userName, userPicture, mediaUrl, comment, (isImage ? "1" : "0")));
                        pendingUrls.add(mediaUrl);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
        /**
         * Runs on the main thread. Only auto mode starts downloading, and only when the fetch queued
         * a URL; in manual mode the rows stay with is_downloaded 0.
         */
        protected void onFetchFinished(Void values) {
            super.onPostExecute(values);
            if(prefs.getBoolean("isAuto",false) && !pendingUrls.isEmpty()){
                DownloadTask downloadTask=new DownloadTask();
                // The same list object is handed over; the download chain removes entries from it
                // as each download completes.
                downloadTask.pendingUrls=pendingUrls;
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            return fetchPosts(params);
        }
        protected void onPostExecute(Void result) {
            onFetchFinished(result);
        }
    }

    /**
     * Downloads one URL per task. onPreExecute picks the last entry of the shared pendingUrls,
     * doInBackground posts a progress notification and starts MediaDownloader, and
     * DownloadCallback removes that entry when it completes and starts the next task. For [A,B,C]
     * the order is C, then B, then A, and the chain ends when the list is empty.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {
        String extension, fileName;
        NotificationCompat.Builder builder = null;
        private NotificationManager notificationManager;
        private int notificationId;
        Notification notification;
        /**
         * Set in onPreExecute to the URL this task downloads; downloadMedia does nothing while it
         * is null.
         */
        String currentUrl=null;
        /**
         * Set only when both the main block and its fallback throw; finishTask shows a toast for
         * it.
         */
        boolean failed=false;
        // The queue of the fetch that started this chain, handed on from task to task, and this
        // task's index in it.
        ArrayList<String> pendingUrls;
        int pendingIndex;
        protected Void downloadMedia(Void... params) {

            if(currentUrl==null)
                return null;

            // A URL without "instagram" is rejected. The toast is posted to the main looper
            // because this method runs on a pool thread.
            if(!currentUrl.contains("instagram")){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"((Instra Save:Invalid url))",Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            try {
                URL u=new URL(currentUrl);
                // FilenameUtils works on the URL path, so a query string is ignored: for
                // /v/abc.jpg?x=1 the path is /v/abc.jpg, giving extension jpg and fileName
                // abc.jpg. A malformed URL leaves both null.
                extension= org.apache.commons.io.FilenameUtils.getExtension(u.getPath());
                fileName= org.apache.commons.io.FilenameUtils.getBaseName(u.getPath())+"."+ extension;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ArrayList<MediaInfo> mediaList=new ArrayList<>();
            // The low 32 bits of the current time serve as this task's notification id. It is
            // passed to MediaDownloader, and the callbacks act on the id they are given.
            notificationId = (int) System.currentTimeMillis();

            try{
                // Only the four lowercase extensions count as images; anything else, including JPG
                // or an empty extension, is treated as video. A null extension throws here and
                // sends control to the catch.
                mediaType = (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) ? "image" : "video";

                Intent intent = new Intent(getApplicationContext(), MyDownloadActivity.class);
                intent.setAction("main");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the download notification opens MyDownloadActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);



                if(mediaType.equals("video")) {
                    builder.setContentTitle("Instra Save").setContentIntent(pendingIntent).setContentText("Video Downloading")
                            .setSmallIcon(R.drawable.ic_download);
                    mediaList.add(new MediaInfo(userName,profilePicUrl,caption,mediaUrl,mediaType,currentUrl,currentUrl));
                }
                else {
                    builder.setContentTitle("Instra Save").setContentIntent(pendingIntent).setContentText("Photo Downloading")
                            .setSmallIcon(R.drawable.ic_download);
                    mediaList.add(new MediaInfo(userName,profilePicUrl,caption,currentUrl,mediaType,"",currentUrl));
                }

                // Indeterminate bar until the first updateProgress call switches it to a value
                // from 0 to 100.
                builder.setProgress(100, 0, true);
                notification = builder.build();
                notificationManager.notify(notificationId, notification);
                Log.d("CoreUrl",currentUrl);
                // Only auto mode marks the row and starts the download. pendingIndex-1 is still
                // the index chosen in onPreExecute, because finishTask decrements it only after
                // this method returns, so the row marked is the one for currentUrl. It is marked
                // before MediaDownloader starts.
                if(prefs.getBoolean("isAuto",false)) {
                    database.markDownloaded(pendingUrls.get(pendingIndex-1));
                    MediaDownloader mediaDownloader = new MediaDownloader(getApplicationContext(), fileName, extension, new DownloadCallback(),notificationId);
                    mediaDownloader.startDownload(mediaList);
                }

            }
            catch (Exception e){
                // The fallback repeats the same steps once; if it throws as well, failed is set.
                try{
                    mediaType = (extension.equals("jpg") || extension.equals("png") || extension.equals("gif") || extension.equals("jpeg")) ? "image" : "video";

                    Intent intent = new Intent(getApplicationContext(), MyDownloadActivity.class);
                    intent.setAction("main");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);



                    if(mediaType.equals("video")) {
                        builder.setContentTitle("Instra Save").setContentIntent(pendingIntent).setContentText("Video Downloading")
                                .setSmallIcon(R.drawable.ic_download);
                        mediaList.add(new MediaInfo(userName,profilePicUrl,caption,mediaUrl,mediaType,currentUrl,currentUrl));
                    }
                    else {
                        builder.setContentTitle("Instra Save").setContentIntent(pendingIntent).setContentText("Photo Downloading")
                                .setSmallIcon(R.drawable.ic_download);
                        mediaList.add(new MediaInfo(userName,profilePicUrl,caption,currentUrl,mediaType,"",currentUrl));
                    }

                    builder.setProgress(100, 0, true);
                    notification = builder.build();
                    notificationManager.notify(notificationId, notification);
                    if(prefs.getBoolean("isAuto",false)) {
                        database.markDownloaded(pendingUrls.get(pendingIndex-1));
                        MediaDownloader mediaDownloader = new MediaDownloader(getApplicationContext(), fileName, extension, new DownloadCallback(),notificationId);
                        mediaDownloader.startDownload(mediaList);
                    }

                }
                catch (Exception exs){
                    exs.printStackTrace();
                    failed=true;
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after downloadMedia. The decrement makes pendingIndex the index
         * of this task's URL (for [A,B,C], 3 becomes 2), which notifyComplete relies on, so it has
         * to happen before the download completes.
         */
        protected void finishTask(Void result) {
            super.onPostExecute(result);

            pendingIndex--;
            if(failed) {
                Toast.makeText(getApplicationContext(),"Invalid Url Or Internet Not Working!",Toast.LENGTH_SHORT).show();
            }
        }
        String mediaUrl,mediaType;
        String profilePicUrl;
        String caption;
        String userName;

        /**
         * Listener given to MediaDownloader; each method receives this task's notification id and
         * works through the task's builder and notificationManager.
         */
        class DownloadCallback implements MediaDownloader.DownloadListener{
            @Override
            public void notifyFailed(int id) {
                // Cancels the progress notification. No next task is started, so URLs left in
                // pendingUrls are not downloaded by this chain.
                Toast.makeText(getApplicationContext(),"Invalid url or no working internet",Toast.LENGTH_SHORT).show();
                notificationManager.cancel(id);
            }
            @Override
            public void updateProgress(int id, int progress) {
                // Progress is a percentage against a maximum of 100.
                builder.setProgress(100, progress, false);
                notificationManager.notify(id, builder.build());
            }
            @Override
            public void notifyComplete(int id, String filePath) {
                // Cancelling and then notifying the same id replaces the progress notification
                // with a completion one.
                notificationManager.cancel(id);



                if(mediaType.equals("video")){
                    Toast.makeText(getApplicationContext(),"Instra Save: Video Saved!",Toast.LENGTH_SHORT).show();
                    // Videos get a fixed player icon; photos use the saved file itself, decoded
                    // from filePath, as the large icon.
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.videoplayer));
                }
                else {
                    Toast.makeText(getApplicationContext(),"Instra Save: Photo Saved!",Toast.LENGTH_SHORT).show();
                    builder.setLargeIcon(BitmapFactory.decodeFile(filePath));
                }



                builder.setContentTitle("Download Complete");
                builder.setSmallIcon(R.drawable.ic_done);
                builder.setContentText("Tap To View");
                // A zero maximum and zero progress remove the bar.
                builder.setProgress(0, 0, false);
                notificationManager.notify(id, builder.build());

                //continue to next download
                if (pendingIndex != -1) {
                    // pendingIndex now points at this task's URL, so that entry is removed: for
                    // [A,B,C] with index 2, C goes, leaving [A,B], and the new task takes B. When
                    // the removal empties the list, no task is started and the chain ends.
                    currentUrl = pendingUrls.get(pendingIndex);
                    pendingUrls.remove(pendingIndex);
                    if (!pendingUrls.isEmpty()) {
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.pendingUrls = pendingUrls;
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task gets its own builder, so two chains running at once do not overwrite each
            // other's progress.
            if(Build.VERSION.SDK_INT<26)
                builder = new NotificationCompat.Builder(getApplicationContext());
            else
                builder = new NotificationCompat.Builder(getApplicationContext(),"instrasave_id");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);



            // pendingUrls must be set and non-empty before execute, and both callers check this.
            // The last entry is chosen: size 3 gives index 3 and currentUrl from index 2.
            pendingIndex= pendingUrls.size();
            currentUrl= pendingUrls.get(pendingIndex-1);


        }
        @Override
        protected Void doInBackground(Void... params) {
            return downloadMedia(params);
        }
        protected void onPostExecute(Void result) {
            finishTask(result);
        }
    }
}
