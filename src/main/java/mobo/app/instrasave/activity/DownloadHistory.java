/*
 * Lists posts kept in PostDatabase in two RecyclerViews and handles the actions on their rows.
 * historyRecycler shows historyItems from getSavedPosts through HistoryAdapter2, and newRecycler
 * shows newItems from getUnsavedPosts through HistoryAdapter. loadPosts refills both lists on
 * background tasks: onCreate calls it once, onResume calls it on every resume after the first, and
 * the two clear buttons call it after deleting. A download runs through MediaDownloadTask, which
 * opens a progress dialog whose views sit in static fields, then starts a MediaDownloader whose
 * listener updates that dialog, marks the post downloaded and, in share mode, sends the file to
 * Instagram. onCreate must run first, since it sets the static app and activityContext that the
 * dialog buttons and repost read.
 */
package mobo.app.instrasave.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;
import mobo.app.instrasave.adapter.HistoryAdapter;
import mobo.app.instrasave.adapter.HistoryAdapter2;
import com.daimajia.numberprogressbar.NumberProgressBar;
import mobo.app.instrasave.rating.AppInitializer;
import mobo.app.instrasave.util.MediaInfo;
import mobo.app.instrasave.util.PostDatabase;
import mobo.app.instrasave.util.PostInfo;
import mobo.app.instrasave.wd.MobTextView;

/**
 * The methods whose names end in Click act on historyItems and historyAdapter, and onDownload,
 * onDelete and onRepost act on newItems and newAdapter. The list positions they receive index
 * those lists directly.
 */
public class DownloadHistory extends Activity implements View.OnClickListener, HistoryAdapter.HistoryActionListener, HistoryAdapter2.ActionListener {
    RecyclerView historyRecycler;
    RecyclerView newRecycler;
    HistoryAdapter2 historyAdapter;
    HistoryAdapter newAdapter;
    ArrayList<PostInfo> historyItems;
    ArrayList<PostInfo> newItems;
    PostDatabase storage;
    /**
     * False until the first onResume. That call only flips it, because onCreate has just called
     * loadPosts.
     */
    boolean resumed = false;
    /**
     * Static and replaced by each onCreate. It holds this activity's private preferences, read
     * here only for the "isRated" flag.
     */
    static SharedPreferences preferences;

    public static class DoneDialog {
        /**
         * Every view and the dialog are kept in static fields of DownloadHistory. Only the most
         * recently shown dialog is reachable, and the download listener callbacks update whichever
         * dialog that is. The button handlers read app and activityContext, so onCreate must have set
         * both before this is called. isDone picks which layout is visible: true shows the
         * finished layout, false shows the progress layout.
         */
        public static void showDoneDialog(Activity activity, String message, boolean isDone) {
            // Each call builds a new dialog and rebinds every static view field to it. An earlier
            // dialog is then no longer reachable through these fields.
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is not cancelable, so it closes only through its own buttons or through
            // the listener's notifyFailed.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.done_dialog);
            dialogMessage = (MobTextView) progressDialog.findViewById(R.id.dialog_msg);
            doneImage = (ImageView) progressDialog.findViewById(R.id.imgdone);
            doneButton = (Button) progressDialog.findViewById(R.id.dialog_done);
            viewButton = (Button) progressDialog.findViewById(R.id.dialog_view);
            progressBar = (NumberProgressBar) progressDialog.findViewById(R.id.dialog_probar);
            processLayout = (LinearLayout) progressDialog.findViewById(R.id.lay_process);
            doneLayout = (LinearLayout) progressDialog.findViewById(R.id.lay_done);
            dialogMessage.setText(message);
            if (isDone) {
                processLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
            } else {
                processLayout.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.GONE);
            }
            viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                    // activityContext is the activity from the last onCreate, which is not always
                    // the activity passed in.
                    activityContext.startActivity(new Intent(activityContext, MyDownloadActivity.class));
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                    // The done button shows an interstitial only when the application reports one
                    // loaded. Otherwise it just closes the dialog.
                    if (app.isAdLoaded()) {
                        app.countAndShowAd();
                    }
                }
            });
            cancelButton = (Button) progressDialog.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                    // downloader is null until the first MediaDownloadTask starts a download.
                    // After that it is the most recent one, and that is the download that gets
                    // cancelled.
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            });

            progressDialog.show();
        }
    }

    /**
     * Registers each asset view with the ad view, then fills it from the ad. A price, store or
     * rating that is null is hidden. setNativeAd comes last so that every asset view is registered
     * by the time the ad is bound.
     */
    private void populateAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

        ((MobTextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((MobTextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Made INVISIBLE, not GONE: a missing price, store or rating is hidden but still
        // takes up its space.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Builds a new rate-dialog configuration on each call. onCreate calls this twice, once to track
     * the launch and once for the delayed show.
     */
    private AppInitializer buildRateDialog() {
        // Both colors are read fresh on every build, and each is used for two of the dialog's
        // parts.
        int colorPrimary = getResources().getColor(R.color.colorPrimary);
        int colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
        return new AppInitializer.Builder()
                .titleTextColor(colorPrimaryDark)
                .ratingBarColor(colorPrimary)
                .positiveButtonColor(colorPrimaryDark)
                .negativeButtonColor(colorPrimary)
                .title(getResources().getString(R.string.app_name))
                .feedbackTextColor(colorPrimaryDark)
                .feedbackEmail("support@app.example")
                .build();
    }

    /**
     * NewApi lint is suppressed because android.content.ClipboardManager is only reached behind
     * the SDK_INT check below.
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(String text) {
        // Below API 11 only the older android.text.ClipboardManager exists. Above it, "" + text
        // copies a null caption as the text "null".
        if (Build.VERSION.SDK_INT < 11) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText("text to clip");
        } else {
            ((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text label", "" + text));
        }
    }

    /**
     * Builds a default request with no targeting, new on each call.
     */
    private synchronized AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Starts two independent AsyncTasks, one per list. Each one builds a new adapter over the list
     * it fetched and shows or hides that list's section. Either non-empty list hides txtNoPost,
     * and nothing in this method shows it again.
     */
    void loadPosts() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The field gets a new list object here. The list that onPreExecute cleared stays
                // with the old adapter until onPostExecute swaps in the new one.
                historyItems = storage.getSavedPosts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A new adapter is set on every load instead of notifying the old one, so the
                // adapter and historyItems always share the same list object.
                historyAdapter = new HistoryAdapter2(DownloadHistory.this, historyItems);
                historyAdapter.setListener(DownloadHistory.this);
                historyRecycler.setAdapter(historyAdapter);
                // With zero rows the whole history section, including its clear button, is hidden.
                if (historyItems.size() > 0) {
                    findViewById(R.id.lay_history).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtNoPost).setVisibility(View.GONE);
                } else
                    findViewById(R.id.lay_history).setVisibility(View.GONE);
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This is never null after onCreate, which creates both lists, but the check keeps
                // loadPosts usable before that.
                if (historyItems != null)
                    historyItems.clear();
            }
        }.execute();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                newItems = storage.getUnsavedPosts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                newAdapter = new HistoryAdapter(DownloadHistory.this, newItems);
                newAdapter.setListener(DownloadHistory.this);
                newRecycler.setAdapter(newAdapter);
                if (newItems.size() > 0) {
                    findViewById(R.id.lay_clearnew).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtNoPost).setVisibility(View.GONE);
                } else
                    findViewById(R.id.lay_clearnew).setVisibility(View.GONE);
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (newItems != null)
                    newItems.clear();
            }
        }.execute();
    }

    @Override
    public void onViewClick(View sourceView, int position) {
        // The position is ignored: every row opens the same downloads screen.
        startActivity(new Intent(DownloadHistory.this, MyDownloadActivity.class));
    }

    /**
     * Prefers the installed app's launch intent. Otherwise it opens the store page through a
     * market: URI, and if no activity handles that, through the https-less web URL. For example,
     * openApp("com.instagram.android") from the Instagram button launches the app when it is
     * installed.
     */
    public void openApp(String packageName) {
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
            return;
        }
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Sends a file already on external storage to Instagram. The path is built from type and
     * fileName: type "video" with "clip.mp4" gives <external>/<app_name>/Instra Video/clip.mp4,
     * and any other type looks in the Instra Image folder.
     */
    public void shareToInstagram(String fileName, String type) {
        boolean installed = false;
        for (ApplicationInfo applicationInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            Log.d("Installed package", " : " + applicationInfo.packageName);
            // The scan stops at the first match. When nothing matches, only the toast below
            // appears.
            if (applicationInfo.packageName.equals("com.instagram.android")) {
                installed = true;
                break;
            }
        }

        if (installed) {
            Intent instagramIntent = new Intent(Intent.ACTION_SEND);
            instagramIntent.setPackage("com.instagram.android");


            Uri instagramUri = null;
            // Only the exact string "video" picks the video folder and MIME type. Callers pass
            // "video" or "image".
            if (type.equals("video")) {
                File shareFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Instra Video" + "/" + fileName);
                instagramIntent.setType("video/*");
                if (Build.VERSION.SDK_INT <= 23)
                    instagramUri = Uri.fromFile(shareFile);
                else
                    instagramUri = FileProvider.getUriForFile(DownloadHistory.this, "mobo.app.instrasave.provider", shareFile);
            } else {
                File shareFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Instra Image" + "/" + fileName);
                instagramIntent.setType("image/*");
                if (Build.VERSION.SDK_INT <= 23)
                    instagramUri = Uri.fromFile(shareFile);
                else
                    instagramUri = FileProvider.getUriForFile(DownloadHistory.this, "mobo.app.instrasave.provider", shareFile);
            }


            instagramIntent.putExtra(Intent.EXTRA_STREAM, instagramUri);

            startActivity(instagramIntent);

        } else {

            Toast.makeText(DownloadHistory.this, "You need to installed Instagram first!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteClick(View view, final int position) {
        // position is captured when the dialog opens and used when the user confirms. Each confirm
        // removes one row from the database, the adapter and historyItems.
        new SweetAlertDialog(DownloadHistory.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete This Post?")
                .setContentText("Won't be able to download this post data!")
                .setConfirmText("Yes,delete it!")
                .setCancelText("Opps!No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();


                        // mediaUrl is read before the entry is removed. Both the adapter and
                        // the list are shortened at the same position so later clicks index the
                        // same item.
                        storage.deleteByImageUrl(historyItems.get(position).mediaUrl);
                        historyAdapter.removeItem(position);
                        historyItems.remove(position);
                    }
                })
                .show();
    }

    @Override
    public void onRepostClick(View view, int position) {
        // An ad is requested before the check, but the check right after it only sees an ad that
        // was already loaded earlier.
        app.requestAd();

        if (app.isAdLoaded()) {
            app.countAndShowAd();

        }
        // The caption goes to the clipboard before the share so that it can be pasted in
        // Instagram. A null comment is copied as the text "null".
        copyToClipboard(historyItems.get(position).comment);
        Toast.makeText(getApplicationContext(), "Caption Copied To Clip Board!", Toast.LENGTH_SHORT).show();

        // An isImage of "0" marks a video. File.getName keeps only the last segment of
        // mediaUrl's path, as the download named the file: ".../b/pic.jpg?x=1" gives "pic.jpg".
        shareToInstagram(new File(Uri.parse(historyItems.get(position).mediaUrl).getEncodedPath()).getName(), (historyItems.get(position).isImage.equals("0")) ? "video" : "image");
    }

    @Override
    public void onDownload(View view, int position) {
        // The mode "abc" does not contain "share", so the file is only saved. The thread-pool
        // executor keeps this task from waiting behind loadPosts tasks on the default serial
        // executor.
        new MediaDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{newItems.get(position).mediaUrl, "abc"});
    }

    @Override
    public void onDelete(View view, final int position) {
        new SweetAlertDialog(DownloadHistory.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete This Post?")
                .setContentText("Won't be able to download this post data!")
                .setConfirmText("Yes,delete it!")
                .setCancelText("Opps!No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Same order as onDeleteClick: the URL is read before the row goes, and
                        // the adapter and newItems lose the same position.
                        storage.deleteByImageUrl(newItems.get(position).mediaUrl);
                        newAdapter.removeAt(position);
                        newItems.remove(position);
                    }
                })
                .show();
    }

    @Override
    public void onRepost(View view, int position) {
        // Unlike onRepostClick, this list's posts have no file yet, so the share happens only
        // after the download finishes, through the "share" mode.
        copyToClipboard(newItems.get(position).comment);
        Toast.makeText(getApplicationContext(), "Caption Copied To Clip Board!", Toast.LENGTH_SHORT).show();

        // the "share" mode hands the finished file over to Instagram
        new MediaDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{newItems.get(position).mediaUrl, "share"});
    }

    @Override
    public void onBackPressed() {
        // Called on the UI thread, runOnUiThread runs this at once. Both lists stop scrolling, the
        // thread sleeps 500 ms, and then the default back handling runs. Any exception is only
        // printed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    historyRecycler.stopScroll();
                    newRecycler.stopScroll();
                    Thread.sleep(500);
                    DownloadHistory.super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Dispatches the four header views that onCreate registers. Any other id does nothing.
        switch (view.getId()) {
            case R.id.lay_back:
                onBackPressed();
                break;
            case R.id.lay_instagram:
                openApp("com.instagram.android");
                break;
            case R.id.clearNew:

                // Confirming deletes the rows not yet downloaded on a background thread. Both
                // lists are then reloaded, because loadPosts always refreshes both.
                new SweetAlertDialog(DownloadHistory.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("It Will Clear Your Not Downloaded Posts!")
                        .setConfirmText("Yes,Delete it!")
                        .setCancelText("Opps,No")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        storage.deleteNotDownloaded();
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        loadPosts();
                                        super.onPostExecute(aVoid);
                                    }
                                }.execute();
                            }
                        }).show();
                break;
            case R.id.clearHistory:

                // Same flow as clearNew, but it deletes the downloaded rows.
                new SweetAlertDialog(DownloadHistory.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("It Will Clear Your Downloaded Posts!")
                        .setConfirmText("Yes,Delete it!")
                        .setCancelText("Opps,No")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        storage.deleteDownloaded();
                                        return null;
                                    }


                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        loadPosts();
                                        super.onPostExecute(aVoid);
                                    }
                                }.execute();
                            }
                        }).show();
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_history);
        // getPreferences gives a preferences file private to this activity class, not the app's
        // default one.
        preferences = getPreferences(MODE_PRIVATE);
        app = (InstraApplication) getApplication();
        // The rate prompt logic runs only while "isRated" is absent or false.
        if (!preferences.getBoolean("isRated", false)) {
            AppInitializer appInitializer = buildRateDialog();
            // Every launch is counted, even when the delayed dialog below ends up not showing.
            appInitializer.trackLaunch(this);

            // After 1.5 s a fresh configuration decides whether to show. The isFinishing check
            // keeps the dialog off an activity that is closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        buildRateDialog().showIfNeeded(DownloadHistory.this);
                    }
                }
            }, 1500L);
        }
        // The dialog's view button and other static users rely on this being set before any
        // download starts.
        activityContext = this;
        storage = new PostDatabase(DownloadHistory.this);

        historyRecycler = (RecyclerView) findViewById(R.id.recycle_history);
        newRecycler = (RecyclerView) findViewById(R.id.recycle_new_history);

        // Both lists start empty, so the UI has valid lists before the first load finishes.
        newItems = new ArrayList<PostInfo>();
        historyItems = new ArrayList<PostInfo>();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills each list from the bottom, so with few rows they sit at the
        // bottom and a long list opens scrolled to its last row.
        linearLayoutManager.setStackFromEnd(true);

        final LinearLayoutManager newLayoutManager = new LinearLayoutManager(this);
        newLayoutManager.setStackFromEnd(true);

        historyRecycler.setLayoutManager(linearLayoutManager);
        newRecycler.setLayoutManager(newLayoutManager);

        // With nested scrolling off, the recyclers do not pass scroll deltas on to a
        // nested-scrolling parent.
        historyRecycler.setNestedScrollingEnabled(false);
        newRecycler.setNestedScrollingEnabled(false);


        findViewById(R.id.lay_instagram).setOnClickListener(this);
        findViewById(R.id.clearNew).setOnClickListener(this);
        findViewById(R.id.clearHistory).setOnClickListener(this);
        findViewById(R.id.lay_back).setOnClickListener(this);

        // The caught exceptions are swallowed silently. If the ad setup throws one, loadPosts
        // below is skipped for this launch and runs only on a later resume.
        try {
            // The ad unit id comes from a string resource.
            final AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nt));
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                    populateAdView(nativeAppInstallAd, adView);
                    // Old children are cleared first, so each loaded ad replaces the one before it
                    // instead of stacking.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.addView(adView);
                }
            });
            // This listener reacts only to failures, and it leaves the placeholder's visibility as
            // the layout set it.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                            populateAdView(nativeAppInstallAd, adView);
                            frameLayout.removeAllViews();
                            frameLayout.setVisibility(View.VISIBLE);
                            frameLayout.addView(adView);
                        }
                    });
                }
            }).build().loadAd(buildAdRequest());
            loadPosts();
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, which already loaded both lists, so it is
        // skipped.
        if (!resumed) {
            resumed = true;
            return;
        }

        loadPosts();
    }

    /**
     * The static fields below tie the most recent DoneDialog and download together. showDoneDialog
     * writes the views, MediaDownloadTask writes downloader, and DialogDownloadListener reads them
     * all.
     */
    static mobo.app.instrasave.util.MediaDownloader downloader;
    static NumberProgressBar progressBar;
    static LinearLayout processLayout;
    static LinearLayout doneLayout;

    static Button doneButton;
    static Button cancelButton;
    static Button viewButton;

    static MobTextView dialogMessage;
    static ImageView doneImage;
    static Dialog progressDialog;
    /**
     * Set by onCreate. It is the context the dialog's view button starts MyDownloadActivity from.
     */
    static Context activityContext;

    /**
     * Set by onCreate from getApplication(), and read by the dialog's done button and by
     * onRepostClick.
     */
    static InstraApplication app;
    /**
     * Takes {mediaUrl, mode}. The background step only records the mode and hands the URL back, so
     * the real work runs in onPostExecute on the UI thread. There it shows the dialog and starts
     * the downloader.
     */
    private class MediaDownloadTask extends AsyncTask<String, Void, String> {
        String caption;
        String thumbUrl;
        String videoUrl;
        String userName;
        String postUrl;
        String mode;
        String mediaType;
        String fileName;
        String extension;

        /**
         * Left at 0 and passed on to MediaDownloader as its retry count.
         */
        private int retryCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // mode is written here and read later by the listener on the UI thread. AsyncTask
            // makes the write visible to onPostExecute and to everything after it.
            mode = params[1];
            return params[0];
        }

        @Override
        protected void onPostExecute(String mediaUrl) {
            downloadMedia(mediaUrl);
        }

        protected void downloadMedia(String mediaUrl) {
            // A null URL ends the task silently, with no dialog and no toast.
            if (mediaUrl == null)
                return;
            // Any URL containing "instagram" anywhere passes, for example in its host or its
            // query.
            if (!mediaUrl.contains("instagram")) {
                Toast.makeText(getApplicationContext(), "((Instra Save:Invalid url))", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                URL aURL = new URL(mediaUrl);

                extension = FilenameUtils.getExtension(aURL.getPath());
                fileName = FilenameUtils.getBaseName(aURL.getPath()) + "." + extension;
            } catch (MalformedURLException e) {
                // On a malformed URL, extension stays null. The equals call below then throws, and
                // the catch at the end shows the invalid-url toast.
                e.printStackTrace();
            }
            // postUrl keeps the exact URL the task was given. It is used as the MediaInfo URL for
            // images and as the key for markDownloaded.
            postUrl = mediaUrl;

            ArrayList<MediaInfo> mediaList = new ArrayList<>();
            String message;
            try {
                // anything that is not a known image extension is treated as video
                mediaType = (extension.equals("jpg") || extension.equals("png") || extension.equals
                        ("gif") || extension.equals("jpeg")) ? "image" : "video";

                Intent intent = new Intent(DownloadHistory.this, MyDownloadActivity.class);
                intent.setAction("main");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent.getActivity(DownloadHistory.this, 0, intent, 0);
                message = (mediaType.equals("video")) ? "Your video file is downloading..." : "Your Image file is downloading...";

                // The dialog is shown before the downloader is created, so its static views exist
                // before any listener callback can touch them.
                DoneDialog.showDoneDialog(DownloadHistory.this, message, false);
                if (mediaType.equals("video")) {
                    mediaList.add(new MediaInfo(userName, thumbUrl, caption, videoUrl, mediaType, postUrl, postUrl));
                    Log.d("video image url", "" + videoUrl);

                } else {
                    mediaList.add(new MediaInfo(userName, thumbUrl, caption, postUrl, mediaType, "", postUrl));
                }
                // Replaces the static downloader, so the dialog's cancel button always stops this
                // newest download.
                downloader = new mobo.app.instrasave.util.MediaDownloader(DownloadHistory.this, fileName, extension, new DialogDownloadListener(), retryCount);
                downloader.startDownload(mediaList);
            } catch (Exception e) {
                Toast.makeText(DownloadHistory.this, "Instra Save:invalid url", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        /**
         * Runs against the static dialog views, so it updates whichever DoneDialog was shown last.
         * As an inner class it reads this task's mediaType, postUrl, fileName and mode.
         */
        class DialogDownloadListener implements mobo.app.instrasave.util.MediaDownloader.DownloadListener {
            @Override
            public void notifyFailed(int downloadId) {
                Toast.makeText(DownloadHistory.this, "Invalid Url Or Internet Not Working", Toast.LENGTH_SHORT).show();
                // The dialog is closed only if one was ever created. The failed post stays in the
                // list and is not marked.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void updateProgress(int downloadId, int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void notifyComplete(final int downloadId, String filepath) {

                // The finished message depends on this task's mediaType, which was fixed from the
                // extension before the download started.
                dialogMessage.setText(mediaType.equals("video") ? "Video have been saved to " + getResources().getString(R.string.app_name) + " folder in Gallery.!" : "Image have been saved to " + getResources().getString(R.string.app_name) + " folder in Gallery.!");

                doneImage.setVisibility(View.VISIBLE);
                // The progress bar and the progress layout are hidden, and the finished layout
                // with its view and done buttons is shown.
                progressBar.setVisibility(View.GONE);
                processLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);

                // Rows are keyed by the URL the task was started with. onDownload and onRepost
                // pass mediaUrl, the same key that deleteByImageUrl uses.
                storage.markDownloaded(postUrl);

                // The match is on a substring: "share" triggers the Instagram share, while
                // onDownload's "abc" does not. fileName and mediaType are the same values used to
                // name this download.
                if (mode.contains("share"))
                    shareToInstagram(fileName, mediaType);

            }
        }
    }
}
