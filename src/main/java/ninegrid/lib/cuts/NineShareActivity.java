/*
 * Shows one album's numbered square images in a three-column grid sized to the screen width, and
 * shares a tapped image through shareToInstagram via SequenceAdapter. onCreate runs in this order:
 * it may schedule a rating prompt, starts a native ad load into a placeholder, measures the
 * screen, then lists the paths for the "albumpath" extra on a background task and installs the
 * adapter. The static activityContext set in onCreate is the context the static share method uses,
 * so sharing depends on onCreate having run.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.R;
import mobo.app.instrasave.rating.AppInitializer;
import mobo.app.instrasave.wd.MobTextView;

public class NineShareActivity extends AppCompatActivity {
    /**
     * Static, so that shareToInstagram, which takes no context argument, can reach it. It holds
     * the most recently created instance of this activity.
     */
    static Context activityContext;
    String albumPath;
    /**
     * Screen size in pixels. The width sizes both the square content area and SequenceAdapter's
     * grid.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    RecyclerView gridView;
    ImageView homeButton;
    LinearLayout contentLayout;
    SequenceAdapter adapter;
    ArrayList<String> imagePaths;
    /**
     * Preferences private to this activity, returned by getPreferences.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean albumLoaded = false;

    /**
     * Same wiring as AlbumAdapter.bindNativeAd: each asset view is registered and filled, missing
     * price, store or rating assets are made INVISIBLE, and setNativeAd comes last.
     */
    private void bindNativeAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView nativeAppInstallAdView){
        nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.appinstall_body));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
        nativeAppInstallAdView.setPriceView(nativeAppInstallAdView.findViewById(R.id.appinstall_price));
        nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.appinstall_stars));
        nativeAppInstallAdView.setStoreView(nativeAppInstallAdView.findViewById(R.id.appinstall_store));
        nativeAppInstallAdView.setMediaView((MediaView) nativeAppInstallAdView.findViewById(R.id.appinstall_media));

        ((MobTextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((MobTextView) nativeAppInstallAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        if(nativeAd.getPrice() == null){
            nativeAppInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            nativeAppInstallAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getPriceView()).setText(nativeAd.getPrice());
        }
        if(nativeAd.getStore() == null){
            nativeAppInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
        }else{
            nativeAppInstallAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) nativeAppInstallAdView.getStoreView()).setText(nativeAd.getStore());
        }
        if(nativeAd.getStarRating() == null){
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) nativeAppInstallAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            nativeAppInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        nativeAppInstallAdView.setNativeAd(nativeAd);
    }


    public static void shareToInstagram(String filePath){
        boolean instagramFound = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(activityContext, "mobo.app.instrasave.provider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");
        List<ResolveInfo> resInfoList = activityContext.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            if (resInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                share.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                instagramFound = true;
                break;
            }
        }
        if (instagramFound) {
            activityContext.startActivity(share);
        } else {
            Toast.makeText(activityContext, "Instagram App is not installed!",  Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Creates a new rating-dialog configuration on each call, colored from the theme resources.
     * onCreate builds one instance for trackLaunch and a separate one for showIfNeeded.
     */
    private AppInitializer buildRateDialog() {
        int colorPrimary = getResources().getColor(R.color.colorPrimary);
        int colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
        return new AppInitializer.Builder()
                .titleTextColor(colorPrimaryDark)
                .ratingBarColor(colorPrimary
                )
                .positiveButtonColor(colorPrimaryDark)
                .negativeButtonColor(colorPrimary)
                .title(getResources().getString(R.string.app_name))
                .feedbackTextColor(colorPrimaryDark)
              .feedbackEmail("feedback@apps.example")
                .build();
    }

    /**
     * A plain request with no test devices, unlike AlbumAdapter's.
     */
    private synchronized AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        return adRequest;
    }

    /**
     * Only the number of directory entries is used, not their names. Example: a folder with 9
     * entries yields Square_1.jpg through Square_9.jpg in that order, so any extra file in the
     * folder adds one more numbered path.
     */
    ArrayList<String> listImages(String directoryName){
        ArrayList<String> tempList = new ArrayList<>();
        File directory = new File(directoryName);
        File[] fList = directory.listFiles();
        for (int i=1;i<=fList.length;i++){
            tempList.add(directoryName+"/Square_"+i+".jpg");
        }
        return tempList;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here: activityContext is set before anything can share, and the grid is
     * configured before the background task attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        prefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        activityContext = this;
        // The rating flow runs only while the isRated preference is false or unset.
        boolean isRated=prefs.getBoolean("isRated",false);
        if(!isRated){
            buildRateDialog().trackLaunch(this);
            Handler handler = new Handler();
            // Waits 1500 ms, then skips the prompt if the activity is already finishing, so no
            // dialog is shown over a closing screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing()) {
                        buildRateDialog().showIfNeeded(NineShareActivity.this);
                    }
                }
            }, 1500);
        }

                /*--- Start of Native Advanced App Install Ad ---*/
        final AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.nt));
        // The placeholder is made visible only after an ad arrives, and it is cleared first so a
        // later ad replaces an earlier one.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // Show the app install ad.
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                NineShareActivity.this.bindNativeAd(nativeAppInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(adView);
            }
        });

        AdListener adListener = new AdListener() {
            // Failure only registers the same handler again on the builder; no new load is
            // requested.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure, register the app install listener again.
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        // Show the app install ad.
                        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_installbanner, null);
                        NineShareActivity.this.bindNativeAd(nativeAppInstallAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.addView(adView);
                    }
                });

            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(buildAdRequest());
        /*---- end of native ad ----*/
        WindowManager windowManager = getWindowManager();
        Point size = new Point();
        // getSize fills the Point on newer versions, while older versions fall back to the
        // deprecated width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
        }
        imagePaths=new ArrayList<>();
        gridView=(RecyclerView) findViewById(R.id.grid);
        homeButton=(ImageView)findViewById(R.id.home);
        contentLayout=(LinearLayout)findViewById(R.id.content);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NineShareActivity.this.onBackPressed();
            }
        });
        contentLayout.setLayoutParams(new WindowManager.LayoutParams());
        // Makes the content area square at the full screen width; a 1080 px wide screen gives 1080
        // x 1080.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth));
        // Three columns match the 3 x 3 layout; each cell is screenWidth / 3, as sized in
        // SequenceAdapter.
        gridView.setLayoutManager(new GridLayoutManager(this,3));
        albumPath=getIntent().getStringExtra("albumpath");
        // The album is loaded only when the path is non-empty and exists on disk; otherwise a
        // toast reports it.
        if(albumPath.length()>0 && new File(albumPath).exists()){
            new AsyncTask<Void,Void,Void>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                // Runs off the UI thread and replaces imagePaths with the listed paths.
                @Override
                protected Void doInBackground(Void... voids) {
                    if(albumPath!=null) {
                        imagePaths = listImages(albumPath);
                    }
                    return null;
                }

                // Back on the UI thread, the adapter is attached only if at least one path was
                // found.
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if(imagePaths.size()>0) {
                        adapter = new SequenceAdapter(NineShareActivity.this, imagePaths, screenWidth);
                        // Selects the last index, which SequenceAdapter labels "1"; with 9 images,
                        // position 8 is selected and shows 9 - 8 = 1.
                        adapter.setSelectedPosition(imagePaths.size()-1);
                        gridView.setAdapter(adapter);
                        albumLoaded = true;
                        Toast.makeText(NineShareActivity.this,"Tap on Sequence to Share On Instagram!",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(NineShareActivity.this,"No Album Found!",Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }else{
            Toast.makeText(NineShareActivity.this,"Album Not Found!",Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
