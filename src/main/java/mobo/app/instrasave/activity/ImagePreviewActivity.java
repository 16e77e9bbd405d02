/*
 * Shows saved media files one per page in a swipeable pager. The user can step through them, run a
 * timed slideshow, share, repost, delete, or open the current file in a grid screen. Every handler
 * writes the current page into MediaUtils.imagePosition before it reads savedFiles. The slideshow
 * runs on a java.util.Timer whose task moves to the UI thread on each tick, and stopSlideshow
 * cancels both and restores the panels. Deletion goes through a confirm dialog, then an AsyncTask
 * that deletes the file in the background, removes the list entry on the UI thread, and leaves the
 * screen.
 */
package mobo.app.instrasave.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ninegrid.lib.cuts.NineGridActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import mobo.app.instrasave.R;
import mobo.app.instrasave.adapter.ImagePagerAdapter;
import mobo.app.instrasave.customview.HackyViewPager;
import mobo.app.instrasave.util.MediaUtils;
import mobo.app.instrasave.wd.MobTextView;

/**
 * Full-screen pager over MediaUtils.savedFiles. The current page lives in the shared static
 * MediaUtils.imagePosition, which the pager listener, the prev/next buttons, the slideshow, share
 * and delete all read or write, so every lookup in savedFiles here follows that one value.
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Interstitial shown before the grid screen opens. It is created and first loaded in onCreate,
     * and its close listener starts gridIntent.
     */
    private InterstitialAd adHelper;
    // Opened once the interstitial ad is closed
    Intent gridIntent;

    HackyViewPager viewPager;
    ImagePagerAdapter adapter;
    MobTextView imageName;
    LinearLayout playerPanel;
    FrameLayout hidePanel;
    Handler handler;
    Button playButton, prevButton, nextButton, backButton, deleteButton, repostButton, shareButton;
    /**
     * Slideshow period in milliseconds. It is used as both the first delay and the repeat
     * interval, so the first page change comes one second after play starts.
     */
    int slideDelay = 1000;
    /**
     * Set when a show starts and cleared by stopSlideshow or by the stop at the last page.
     * stopSlideshow checks it, so the timer and task, which are null before the first start, are
     * only cancelled while a show is running.
     */
    boolean isPlaying = false;
    /**
     * A new Timer and task are built on every start, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    Timer slideTimer;
    TimerTask slideTask;

    /**
     * Works on the path string alone and returns null when there is no extension or MimeTypeMap
     * does not know it.
     */
    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * When isLoaded() is true, adHelper.show() runs instead and the intent passed here is not
     * started. The listener set in onCreate then starts the gridIntent field, so callers must
     * assign that field before calling this.
     */
    private void startIntentOrAd(Intent intent) {
        if (adHelper != null && adHelper.isLoaded()) {
            adHelper.show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Brings the player panel back after a tap on it hid it; onClick posts this with a one-second
     * delay. Removing its own callbacks first drops any other queued copy, so several quick taps
     * still produce a single restore.
     */
    Runnable hidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(hidePanelRunnable);
            hidePanel.setVisibility(View.GONE);
            playerPanel.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Timer ticks run on the timer's own thread, so each tick posts AdvanceSlideRunnable to the UI
     * thread, where the pager and text views may be changed.
     */
    class SlideshowTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new AdvanceSlideRunnable());
        }

        class AdvanceSlideRunnable implements Runnable {
            @Override
            public void run() {
                // The show stops on the last index and resets the buttons and panels the same way
                // stopSlideshow does. Otherwise it moves one page forward. For example, with 5
                // files it stops once imagePosition reaches 4.
                if (MediaUtils.imagePosition >= MediaUtils.savedFiles.size() - 1) {
                    isPlaying = false;
                    // Cancelling from inside a tick ends further ticks, and the next play builds a
                    // fresh timer.
                    slideTask.cancel();
                    slideTimer.cancel();
                    playButton.setBackgroundResource(R.drawable.btnplay_selector);
                    hidePanel.setVisibility(View.VISIBLE);
                    playerPanel.setClickable(false);
                    playerPanel.setVisibility(View.GONE);
                    if (handler != null) {
                        handler.removeCallbacks(hidePanelRunnable);
                    }
                } else {
                    // The index moves first, so the pager and the name label both read the new
                    // value. setCurrentItem then fires onPageSelected, which writes the same index
                    // again.
                    MediaUtils.imagePosition++;
                    viewPager.setCurrentItem(MediaUtils.imagePosition);
                    imageName.setText(MediaUtils.savedFiles.get(MediaUtils.imagePosition).fileName);
                }
            }
        }
    }

    /**
     * Copies the position it is given into imagePosition and shows that file's name, so the
     * buttons, share and delete act on the page being shown.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageSelected(int newPosition) {
            MediaUtils.imagePosition = newPosition;
            imageName.setText(MediaUtils.savedFiles.get(MediaUtils.imagePosition).fileName);
            Log.d("PageSelected", MediaUtils.imagePosition + "");
        }

        // Scroll state and offsets are not used; only the settled page updates the shared index.
        @Override public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * The path is read at imagePosition before the entry is removed, because removal shifts later
     * entries down one index. If the file no longer exists or can't be deleted, nothing else is
     * deleted and the list is left unchanged.
     */
    private void deleteCurrentFile() {
        // Example: with files A, B, C, D and imagePosition 2, C's file is deleted and its path
        // passed on with an image MIME type. Index 2 is then removed on the UI thread, so D moves
        // into index 2.
        File imgFile = new File(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path);
        if (imgFile.exists()) {
            if (!new File(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path).delete()) return;
            MediaUtils.deleteMediaByPath(new String[]{MediaUtils.savedFiles.get(MediaUtils.imagePosition).path}, this, "image/*");
            // The pager's adapter reads the list, so the entry leaves it on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediaUtils.savedFiles.remove(MediaUtils.imagePosition);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // onAdClosed sends a new request only when both isLoading() and isLoaded() are
        // false, and then starts gridIntent.
        adHelper = new InterstitialAd(this);
        adHelper.setAdUnitId(getString(R.string.iid));
        adHelper.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                if (!adHelper.isLoading() && !adHelper.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adHelper.loadAd(adRequest);
                }
                startActivity(gridIntent);
            }
        });

        if (!adHelper.isLoading() && !adHelper.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adHelper.loadAd(adRequest);
        }

        // Created on the UI thread, so hidePanelRunnable posted through it runs where views may be
        // touched.
        handler = new Handler();
        playerPanel = findViewById(R.id.playerPanel);
        // A tap on the player panel during playback briefly swaps it for hidePanel (see the
        // playerPanel case in onClick).
        playerPanel.setOnClickListener(this);
        hidePanel = findViewById(R.id.hidePanel);
        imageName = findViewById(R.id.txtImgName);

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        playButton = findViewById(R.id.btnPlay);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        backButton = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btnDelete);
        repostButton = findViewById(R.id.btnrepost);
        shareButton = findViewById(R.id.btnShare);
        findViewById(R.id.btngrid).setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);

        adapter = new ImagePagerAdapter(ImagePreviewActivity.this);

        // A null or empty list closes the activity before the slideshow block runs, because every
        // later step reads savedFiles at imagePosition. An empty list also shows a toast; a null
        // list finishes silently.
        if (MediaUtils.savedFiles != null) {
            if (MediaUtils.savedFiles.size() > 0) {
                viewPager.setAdapter(adapter);
                // imagePosition comes from whichever screen opened this one and is used as given,
                // so it must already be a valid index into savedFiles.
                viewPager.setCurrentItem(MediaUtils.imagePosition);
                imageName.setText(MediaUtils.savedFiles.get(MediaUtils.imagePosition).fileName);
            } else {
                Toast.makeText(ImagePreviewActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Opening with isSlideshow true starts playback at once with the same steps as the play
        // button. isPlaying is false in a fresh onCreate, so the stop branch is not taken here.
        if (getIntent().getBooleanExtra("isSlideshow", false)) {
            if (isPlaying) {
                stopSlideshow();
            } else {
                isPlaying = true;
                playButton.setBackgroundResource(R.drawable.btnpause_selector);
                hidePanel.setVisibility(View.GONE);
                playerPanel.setVisibility(View.VISIBLE);
                playerPanel.setClickable(true);
                slideTimer = new Timer();
                slideTask = new SlideshowTask();
                slideTimer.scheduleAtFixedRate(slideTask, slideDelay, slideDelay);
            }
        }

    }

    @Override
    protected void onResume() {
        // No work of its own; resuming does not restart a slideshow that was stopped.
        super.onResume();
    }


    public void shareImage() {
        try {
            Uri imageUri;
            if (Build.VERSION.SDK_INT > 23) {
                imageUri = FileProvider.getUriForFile(ImagePreviewActivity.this, "mobo.app.instrasave.provider", new File(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path));
            } else {
                imageUri = Uri.fromFile(new File(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(intent, "Share File"));
        } catch (Exception e) {

        }
    }

    public void shareToInstagram() {
        try {
            // The target app counts as installed only when the package manager returns a launch
            // intent for its package.
            if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                // The MIME type comes from the path's extension through getMimeType, for example a
                // .jpg path gives image/jpeg.
                String mimeType = getMimeType(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(mimeType);
                File sendFile = new File(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(mimeType);
                Uri fileUri;
                if (Build.VERSION.SDK_INT > 23) {
                    fileUri = FileProvider.getUriForFile(ImagePreviewActivity.this, "mobo.app.instrasave.provider", sendFile);
                } else {
                    fileUri = Uri.fromFile(sendFile);
                }
                // The stream URI follows the same API-level rule as shareImage, and setPackage
                // sends the intent straight to the named app instead of through a chooser.
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out our cool " + getResources().getString(R.string.app_name) + " app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setPackage("com.instagram.android");
                startActivity(shareIntent);

            } else {
                Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
                // Without the app, a store link opens; if nothing can handle it, the
                // ActivityNotFoundException below shows the same toast.
                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(promptInstall);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You need to install Instagram App First!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless a show is playing, so back, destroy, share and delete can all call it
     * freely. It resets the same panels and buttons as the stop at the last page.
     */
    void stopSlideshow() {
        if (isPlaying) {
            isPlaying = false;
            playButton.setBackgroundResource(R.drawable.btnplay_selector);
            hidePanel.setVisibility(View.VISIBLE);
            playerPanel.setClickable(false);
            playerPanel.setVisibility(View.GONE);
            slideTask.cancel();
            slideTimer.cancel();
            if (handler != null) {
                handler.removeCallbacks(hidePanelRunnable);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer before teardown so no later tick posts work against a destroyed
        // activity.
        stopSlideshow();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The show stops before the default back handling finishes the screen.
        stopSlideshow();
        super.onBackPressed();
    }

    /**
     * Reuses the confirm dialog it is given, first as a progress view and then as a success view.
     */
    public class DeleteFileTask extends AsyncTask<Void, Void, Void> {

        SweetAlertDialog dialog;

        public DeleteFileTask(SweetAlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
            dialog.setTitleText("Deleting...");
            dialog.setCancelable(false);
            dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread. The file is deleted here, while the list change
            // inside deleteCurrentFile is posted back to the UI thread.
            deleteCurrentFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.setTitleText("Deleted!")
                    .setContentText("Your imaginary file has been deleted!")
                    .setConfirmText("OK")
                    .setConfirmClickListener(null)
                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

            // After the success view is set, the screen closes through onBackPressed, which also
            // calls stopSlideshow.
            onBackPressed();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay: {
                // Play toggles: a running show stops; otherwise a new timer starts and the pause
                // icon and player panel appear.
                if (isPlaying) {
                    stopSlideshow();
                } else {
                    isPlaying = true;
                    playButton.setBackgroundResource(R.drawable.btnpause_selector);
                    hidePanel.setVisibility(View.GONE);
                    playerPanel.setVisibility(View.VISIBLE);
                    playerPanel.setClickable(true);
                    slideTimer = new Timer();
                    slideTask = new SlideshowTask();
                    slideTimer.scheduleAtFixedRate(slideTask, slideDelay, slideDelay);
                }
                break;
            }
            case R.id.btnPrev: {
                // Prev stops at 0 and next stops at size - 1, which keeps imagePosition a valid
                // index.
                if (MediaUtils.imagePosition > 0) {
                    MediaUtils.imagePosition--;
                    imageName.setText(MediaUtils.savedFiles.get(MediaUtils.imagePosition).fileName);
                    viewPager.setCurrentItem(MediaUtils.imagePosition);
                }
                break;
            }
            case R.id.btnNext: {
                if (MediaUtils.imagePosition < MediaUtils.savedFiles.size() - 1) {
                    MediaUtils.imagePosition++;
                    imageName.setText(MediaUtils.savedFiles.get(MediaUtils.imagePosition).fileName);
                    viewPager.setCurrentItem(MediaUtils.imagePosition);
                }
                break;
            }
            case R.id.btnBack: {
                // Goes through onBackPressed so the slideshow is stopped before the screen closes.
                onBackPressed();
                break;
            }
            case R.id.btnrepost: {
                // The show stops before another app takes over, so the page cannot move while the
                // current file is being sent.
                stopSlideshow();
                shareToInstagram();
                break;
            }
            case R.id.btnShare: {
                stopSlideshow();
                shareImage();
                break;
            }
            case R.id.playerPanel: {
                // Hides the player panel for one second; hidePanelRunnable then shows it again.
                playerPanel.setVisibility(View.GONE);
                hidePanel.setVisibility(View.VISIBLE);
                handler.postDelayed(hidePanelRunnable, 1000);
                break;
            }
            case R.id.btnDelete: {
                // Stopping the show before the confirm dialog keeps imagePosition fixed, so the
                // deleted file is the one that was shown.
                stopSlideshow();
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("Won't be able to recover this file!")
                        .setConfirmText("Yes, Delete it!")
                        .setCancelText("Opps!, No")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // Hands the dialog to the task so it can switch to progress and
                                // then success while the delete runs off the UI thread.
                                new DeleteFileTask(sDialog).execute();
                            }
                        });
                pDialog.show();
                break;
            }
            case R.id.btngrid: {
                // Both intents carry the current file's path under the uri extra. If an ad is
                // loaded, only gridIntent is started, from onAdClosed; otherwise the argument
                // intent starts at once.
                gridIntent = new Intent(ImagePreviewActivity.this, NineGridActivity.class).putExtra("uri", MediaUtils.savedFiles.get(MediaUtils.imagePosition).path);
                startIntentOrAd(new Intent(ImagePreviewActivity.this, NineGridActivity.class).putExtra("uri", MediaUtils.savedFiles.get(MediaUtils.imagePosition).path));
                break;
            }
        }
    }

}
