/*
 * Plays the saved video at MediaUtils.albumList[MediaUtils.videoPosition] with a seek bar, elapsed
 * and total time labels, and buttons to share, repost through a fixed external package, or delete
 * it. onCreate binds the views and then calls setupPlayer, whose prepared listener sizes the seek
 * bar in milliseconds to the video's length. While the video plays, progressRunnable reposts
 * itself on handler every 100 ms to move the bar and the elapsed label, and each path that pauses,
 * finishes or leaves removes it. Deleting goes from a confirm dialog to DeleteVideoTask on a
 * worker thread, and then the screen closes.
 */
package mobo.app.instrasave.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;
import mobo.app.instrasave.util.Counters;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.wd.MobTextView;

/**
 * Plays one entry of MediaUtils.albumList, chosen by MediaUtils.videoPosition. Every read of the
 * current video goes through that index, so it must point at a valid entry while this screen is
 * open.
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Created in onCreate on the main thread, so progressRunnable runs there and may touch the
     * views; removing it needs this same handler.
     */
    Handler handler;
    Button playButton;
    Button prevButton;
    Button nextButton;
    Button backButton;
    Button deleteButton;
    Button shareButton;
    Button repostButton;
    SeekBar seekBar;
    private MobTextView rightTimeText;
    private MobTextView leftTimeText;
    private MobTextView videoNameText;
    private VideoView videoView;


    private Counters helper = new Counters();
    /**
     * Runs until handler.removeCallbacks is called with this same object, because each run
     * schedules the next. The bar's max is the duration in ms, so the position in ms maps straight
     * to progress. Progress set from code reports fromUser as false, so onProgressChanged does not
     * seek back.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            int curentposition = videoView.getCurrentPosition();

            seekBar.setProgress(curentposition);

            leftTimeText.setText(formatTime(curentposition, true));

            handler.postDelayed(progressRunnable, 100);

        }
    };

    /**
     * minutes holds total minutes and is shown modulo 60, and seconds is what remains after the
     * whole minutes. For 3,723,000 ms: hours 1, minutes 62, seconds (3,723,000 - 3,720,000) / 1000
     * = 3, which gives "01:02:03" when inFull and "1:02:03" otherwise. Hours are not padded from
     * 10 up, and leftover milliseconds are dropped, so 100 ms prints "00:00:00".
     */
    public static String formatTime(int millis, boolean inFull) {
        int hours = millis / (1000 * 60 * 60);
        int minutes = (millis / (1000 * 60));
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String time = (inFull && hours < 10 ? "0" : "") + hours + ":" + ((minutes % 60 < 10) ? "0" + minutes % 60 : minutes % 60) + ":" + (seconds < 10 ? "0" + seconds : seconds);
        Log.d("Last duration", "" + time);

        return time;
    }

    /**
     * Looks up the extension at the end of the path in the platform's table; the result is null
     * when the table has no entry for it.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Must run after the views are bound, because it and both listeners write to them.
     */
    private void setupPlayer() {
        videoView.setVideoPath(MediaUtils.albumList.get(MediaUtils.videoPosition).path);
        videoNameText.setText(MediaUtils.albumList.get(MediaUtils.videoPosition).title);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The length is known only once the player is prepared, so the bar's range and the
                // right-hand label are set here and not in setupPlayer.
                int duration = mp.getDuration();

                rightTimeText.setText("" + formatTime(duration, true));
                videoView.seekTo(100);
                VideoPreviewActivity.this.seekBar.setMax(duration);
                VideoPreviewActivity.this.seekBar.setProgress(100);

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the poll first so it cannot overwrite the reset bar. The video is parked
                // at 100 ms as in onPrepared, and the label reads "00:00:00" because 100 ms has no
                // whole seconds.
                handler.removeCallbacks(progressRunnable);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                leftTimeText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setBackgroundResource(R.drawable.btnplay_selector);
            }
        });
    }

    /**
     * Each start is paired with a postDelayed and each pause with a removeCallbacks, so a poll is
     * queued only while the video plays. The button drawable shows the next action.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressRunnable);
            playButton.setBackgroundResource(R.drawable.btnplay_selector);
        } else {
            videoView.start();
            playButton.setBackgroundResource(R.drawable.btnpause_selector);
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Runs on DeleteVideoTask's worker thread. The list entry is removed last because the file
     * delete and the media-store update both read the path from that same entry. If the file is
     * already gone or can't be deleted, nothing happens and the entry stays in the list.
     */
    private void deleteVideoFile() {
        if (new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path).exists()){
            if (!new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path).delete()) return;
            MediaUtils.removeFromMedia(VideoPreviewActivity.this, new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path), "video/*");
            MediaUtils.albumList.remove(MediaUtils.videoPosition);

        }

    }

    /**
     * Above API 23 the file goes out as a content URI from the app's FileProvider authority, and
     * otherwise as a plain file URI. Any exception, including a path outside the provider's
     * configured roots, ends the method with no message.
     */
    public void shareVideo() {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(VideoPreviewActivity.this, "mobo.app.instrasave.provider", new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path));
            } else {
                uri = Uri.fromFile(new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, "Share File"));
        } catch (Exception ex) {

        }
    }

    /**
     * A null launch intent is taken to mean the target package is not installed. In that case a
     * toast shows and its store page opens through the market scheme. Otherwise the video goes
     * straight to that package through setPackage, with no chooser, and a MIME type taken from its
     * extension. If no activity handles either intent, the ActivityNotFoundException shows the
     * same toast.
     */
    public void shareToInstagram() {
        try {
            Intent shareIntent;
            PackageManager manager = getPackageManager();
            Intent launchIntent = manager.getLaunchIntentForPackage("com.instagram.android");
            if (launchIntent != null) {
                String mimetype = getMimeType(MediaUtils.albumList.get(MediaUtils.videoPosition).path);
                Log.d("MiMe Type", "" + mimetype);
                shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                shareIntent.setType(mimetype);
                Uri uri;
                File file = new File(MediaUtils.albumList.get(MediaUtils.videoPosition).path);
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType(mimetype);
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(VideoPreviewActivity.this, "mobo.app.instrasave.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);


            } else {
                Toast.makeText(VideoPreviewActivity.this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();

                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                promptInstall.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
                startActivity(promptInstall);
            }


        } catch (ActivityNotFoundException ex) {

            Toast.makeText(VideoPreviewActivity.this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        // Requests an ad each time the screen opens, and shows one through the application's
        // counter only if one has already loaded.
        InstraApplication instraApplication = (InstraApplication) getApplication();
        instraApplication.requestAd();

        if (instraApplication.isAdLoaded()) {
            instraApplication.countAndShowAd();
        }
        handler = new Handler();
        videoView = findViewById(R.id.videoview);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        leftTimeText = findViewById(R.id.tvLeftSeek);
        rightTimeText = findViewById(R.id.tvRightSeek);
        videoNameText = findViewById(R.id.txtVideoName);
        playButton = findViewById(R.id.btnPlay);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btnDelete);
        repostButton= findViewById(R.id.btnrepost);
        shareButton = findViewById(R.id.btnShare);

        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        // Called last because it and its listeners use the video view, the labels, the seek bar
        // and the play button.
        setupPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        // Stops the 100 ms poll before the activity finishes, so it stops reading the views. The
        // back button and DeleteVideoTask both close the screen through this method.
        handler.removeCallbacks(progressRunnable);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view == shareButton) {

            // Sharing, deleting and reposting each pause the video and stop the poll first, so it
            // does not keep playing behind the chooser or dialog.
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setBackgroundResource(R.drawable.btnplay_selector);
            }
            shareVideo();
        } else if (view == backButton) {
            onBackPressed();

        } else if (view == deleteButton) {
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setBackgroundResource(R.drawable.btnplay_selector);
            }
            new SweetAlertDialog(VideoPreviewActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("It will delete selected videos permanently!")
                    .setConfirmText("Yes, Delete it!")
                    .setCancelText("Opps!, No")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            return;
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                            // The confirm dialog itself goes to the task, which turns it into the
                            // progress view and then the success view.
                            new DeleteVideoTask(sDialog).execute();
                        }
                    })
                    .show();
        } else if (view == nextButton) {
            return;

        } else if (view == prevButton) {
            return;

        } else if (view == repostButton) {
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(progressRunnable);
                playButton.setBackgroundResource(R.drawable.btnplay_selector);
            }
            shareToInstagram();
        } else if (view == playButton) {
            togglePlayback();

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a drag by the user moves the video; the poll's own updates do not.
        if (fromUser) {
            videoView.seekTo(progress);
            leftTimeText.setText(formatTime(progress, true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public class DeleteVideoTask extends AsyncTask<Void, Void, Void> {


        SweetAlertDialog dialog;

        public DeleteVideoTask(SweetAlertDialog sDialog) {
            dialog = sDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Makes the dialog a spinner that cannot be cancelled while the file is removed.
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText("Deleting...");
            dialog.setCancelable(false);
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads no views itself, so it can run on the worker thread.
            deleteVideoFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.setTitleText("Deleted!")
                    .setContentText("Your Video file has been deleted!")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            // Closes the screen after deletion, because videoPosition no longer refers to the
            // video that was shown.
            VideoPreviewActivity.this.onBackPressed();

        }
    }

}
