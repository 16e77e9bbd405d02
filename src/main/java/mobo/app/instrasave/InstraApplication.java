/*
 * Application subclass that enables multidex, starts the ads SDK and the rating helper, and keeps
 * one interstitial ad and a static preference store for the process. loadInterstitial only builds
 * and configures the ad; requestAd starts the network load, and the close listener calls requestAd
 * so a new ad is fetched after each dismissal. countAndShowAd relies on prefs, which stay null
 * until onCreate has run.
 */
package mobo.app.instrasave;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import mobo.app.instrasave.rating.AppInitializer;

public class InstraApplication extends Application {

    public static final String TAG = "InstraApplication";
    static SharedPreferences prefs;
    public InterstitialAd interstitialAd;
    private static InstraApplication instance;

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.iid));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Fetches the replacement as soon as the shown ad is dismissed, so the next
                // countAndShowAd has an ad to show.
                requestAd();
                super.onAdClosed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files
        // load for everything initialized afterwards.
        android.support.multidex.MultiDex.install(this);
    }

    public void requestAd() {
        if (interstitialAd == null) loadInterstitial();
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public boolean isAdLoaded() {
        if (interstitialAd.isLoaded()) return true;
        return false;
    }

    public void countAndShowAd() {
        // the interstitial is shown on every second call, counted across launches
        int adCount = prefs.getInt("ctn1", 0);
        // The count starts at 0 and is incremented after this check, so calls 1 to 5 read 0, 1, 2,
        // 3, 4 and the ad shows on the third and fifth calls.
        if (adCount > 0 && adCount % 2 == 0) {
            interstitialAd.show();
        }
        adCount++;
        prefs.edit().putInt("ctn1", adCount).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, getResources().getString(R.string.appid));
        AppInitializer.init(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadInterstitial();

        instance = this;

    }


}
