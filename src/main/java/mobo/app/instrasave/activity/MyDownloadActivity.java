/*
 * Hosts an images tab and a videos tab in a pager with a sliding tab strip, loads a native install
 * ad into a placeholder, and may show a rating prompt. Back presses go first to a listener
 * registered for the visible tab, held in static fields, and fall through to normal back only when
 * that tab has none. The activity stores itself in a static instance field, which getContext
 * returns and onCreate sets before the ad loader needs it. The tab adapter uses reflection to find
 * fragments the fragment manager already holds, so restored tabs are reused instead of being
 * created again.
 */
package mobo.app.instrasave.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import java.lang.reflect.Field;
import java.util.ArrayList;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;
import mobo.app.instrasave.customview.CustomViewPager;
import com.astuetz.PagerSlidingTabStrip;
import mobo.app.instrasave.gallery.ImageFragment;
import mobo.app.instrasave.gallery.VideoFragment;
import mobo.app.instrasave.rating.AppInitializer;
import mobo.app.instrasave.wd.MobTextView;

public class MyDownloadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so a listener set through one instance stays visible to later instances until the
     * matching clear method runs.
     */
    protected static ImagesBackListener imagesListener;
    protected static VideosBackListener videosListener;
    public static int selectedTab;
    /**
     * Activity-private preferences from getPreferences; onCreate reads the isRated flag from them.
     */
    static SharedPreferences preferences;
    ImageView backIcon;
    /**
     * Order fixes pager positions: images at 0 and videos at 1, which onBackPressed relies on.
     */
    private MediaType[] tabTypes = {MediaType.IMAGES, MediaType.VIDEOS};
    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    Handler handler = new Handler();
    PagerSlidingTabStrip tabStrip;
    Toolbar toolbar;

    public interface ImagesBackListener {
        void onBack();
    }

    public interface VideosBackListener {
        void onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the AdLoader.Builder below, because getContext returns this field.
        instance = this;
        setContentView(R.layout.activity_my_download);

        preferences = getPreferences(MODE_PRIVATE);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), getResources().getString(R.string.nt));
// Install ad loaded: show it in the placeholder.
        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_installbanner, null);
                populateAdView(appInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.addView(adView);
            }
        });

// Ad loader construction with an ad listener.
       final AdLoader adLoader = adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A native ad didn't load; register the install ad listener again.

                adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Show the ad.
                        FrameLayout frameLayout =
                                findViewById(R.id.fl_adplaceholder);
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_installbanner, null);
                        populateAdView(ad, adView);
                        frameLayout.removeAllViews();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.addView(adView);
                    }
                });
            }
        }).build();

// Fetch a native ad.
        adLoader.loadAd(buildAdRequest());

        // Views are bound before setSupportActionBar, which needs the toolbar found in setupViews.
        setupViews();
        setSupportActionBar(toolbar);
        InstraApplication application = (InstraApplication) getApplication();
        // The rating flow runs only while isRated is false. Each launch is tracked, and after 1.5
        // seconds showIfNeeded decides whether to prompt; the isFinishing check keeps a dialog off
        // a closing activity.
        if (!preferences.getBoolean("isRated", false)) {
            buildRateConfig().trackLaunch(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        buildRateConfig().showIfNeeded(MyDownloadActivity.this);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Each asset view is registered on the ad view first, so the getters used below return those
     * same views before they are filled.
     */
    private void populateAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_media));


        ((MobTextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((MobTextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Price, store and rating may be missing, so they are hidden when absent.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the space, so the banner layout does not shift when
            // an optional asset is missing.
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
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Bind the populated view to the native ad.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Returns null until an instance has run onCreate.
     */
    public static Context getContext() {
        return instance;
    }


    public static void clearImagesListener() {
        imagesListener = null;
    }

    public static void clearVideosListener() {
        videosListener = null;
    }

    /**
     * Builds a new rating configuration from the theme colours and app name; onCreate calls it
     * once for trackLaunch and again for showIfNeeded.
     */
    private AppInitializer buildRateConfig() {

        int primary = getResources().getColor(R.color.colorPrimary);
        int dark_primary = getResources().getColor(R.color.colorPrimaryDark);
        return new AppInitializer.Builder()
                .titleTextColor(dark_primary)
                .ratingBarColor(primary)
                .positiveButtonColor(dark_primary)
                .negativeButtonColor(primary)
                .title(getResources().getString(R.string.app_name))
                .feedbackTextColor(dark_primary)
                .feedbackEmail("feedback@mail.example")
                .build();
    }

    private synchronized AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }

    public void setVideosListener(VideosBackListener videosListener) {
        this.videosListener = videosListener;
    }

    public void setImagesListener(ImagesBackListener imagesListener) {
        this.imagesListener = imagesListener;
    }

    /**
     * Binds the toolbar, pager and tab strip. The strip is attached after the adapter is set, so
     * it can read tab titles from getPageTitle, and the pager starts on the images tab.
     */
    void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = (CustomViewPager) findViewById(R.id.main_vp);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        Typeface font = Typeface.createFromAsset(getAssets(), "font/hce.ttf");
        tabStrip.setTypeface(font, Typeface.BOLD);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTypes);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);

    }

    @Override
    public void onBackPressed() {
        // Example: on tab 1 with a videos listener set, back calls that listener and returns. With
        // no listener it falls through to the default back. Any position other than 0 or 1
        // swallows the press.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (imagesListener != null) {
                    imagesListener.onBack();
                    return;
                }
                break;
            case 1:
                if (videosListener != null) {
                    videosListener.onBack();
                    return;
                }
                break;
            default:
                return;
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        if (view == backIcon) {
            onBackPressed();
        }
    }


    /**
     * Reuses fragments already held by the fragment manager, for example after a restore, so each
     * tab does not get a second instance. If the reflective lookup fails, the read in the
     * constructor throws, the exception is caught, and getItem() creates the fragments fresh.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter {
        Fragment[] fragments;
        private static final Field mActiveField;

        // Reflective access to the fragment manager's active list, to reuse restored fragments
        static {
            // Stays null if the class or field lookup fails. mActiveField is then null, and the
            // get call in the constructor throws inside its try block.
            Field f = null;
            try {
                f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
                f.setAccessible(true);
            } catch (Exception e) {
            }

            mActiveField = f;
        }

        MediaType[] tabs;

        public TabPagerAdapter(FragmentManager fm, MediaType[] types) {
            super(fm);
            tabs = types;
            // One slot per tab, null until a fragment is placed here or getItem creates one.
            fragments = new Fragment[tabs.length];

            try {
                ArrayList<Fragment> frgmnts = (ArrayList<Fragment>) mActiveField.get(fm);

                if (frgmnts != null) {
                    // Each held fragment of a known type goes into the slot for its tab. Null
                    // entries fail both instanceof checks and are skipped, along with fragments of
                    // any other class.
                    for (Fragment frgmnt : frgmnts) {
                        MediaType t = null;
                        if (frgmnt instanceof ImageFragment) {
                            t = MediaType.IMAGES;
                        } else if (frgmnt instanceof VideoFragment) {
                            t = MediaType.VIDEOS;
                        } else {
                            continue;
                        }

                        placeFragment(t, frgmnt);

                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Fills the first tab whose type matches. If two held fragments share a type, the later
         * one overwrites the earlier one, and a type with no tab places nothing.
         */
        private void placeFragment(MediaType type, Fragment fragment) {
            for (int i = 0; i < tabs.length; i++) {
                MediaType t = tabs[i];
                if (t == type) {
                    fragments[i] = fragment;
                    return;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fragment only for a slot that is still empty, so a reused fragment is
            // returned as it is.
            if (fragments[position] == null) {
                switch (tabs[position]) {
                    case IMAGES:
                        fragments[position] = ImageFragment.newInstance();
                        break;
                    case VIDEOS:
                        fragments[position] = VideoFragment.newInstance();
                        break;
                }
            }

            return fragments[position];
        }

        @Override
        public int getCount() {
            // Equals the number of tab types, two with the array set in this activity.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the label in upper case, for example "Images" becomes "IMAGES".
            return tabs[position].toString().toUpperCase();
        }

    }

    /**
     * Set in onCreate and read through getContext.
     */
    public static MyDownloadActivity instance;


    /**
     * Tab kinds; each keeps a display label that toString returns and getPageTitle upper-cases.
     */
    public enum MediaType {
        IMAGES("Images"), VIDEOS("Videos");

        private final String label;

        private MediaType(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }

    }
}
