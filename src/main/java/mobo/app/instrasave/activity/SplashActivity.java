/*
 * Splash screen that waits two seconds after each resume and then opens the home screen, going
 * through an interstitial first when one has loaded. It asks the application object to request its
 * own ad and also loads a local interstitial whose close listener starts homeIntent. onPause
 * clears the pending delay, so a splash that is left early does not open home later.
 */
package mobo.app.instrasave.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;

public class SplashActivity extends AppCompatActivity {
    Handler handler = new Handler();
    static InstraApplication application;
    SharedPreferences preferences;
    // Opened once the interstitial ad is closed
    Intent homeIntent;
    private InterstitialAd adHelper;

    /**
     * When an ad is loaded, the intent passed in is not started; home opens only from onAdClosed,
     * which reads the homeIntent field.
     */
    private void startIntentOrAd(Intent intent) {
        if (adHelper != null && adHelper.isLoaded()) {
            adHelper.show();
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on while the splash waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        application = (InstraApplication) getApplication();
        // Separate from the interstitial below; this asks the application object for its own ad.
        application.requestAd();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adHelper = new InterstitialAd(this);
        adHelper.setAdUnitId(getString(R.string.iid));
        adHelper.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                if (!adHelper.isLoading() && !adHelper.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adHelper.loadAd(adRequest);
                }
                startActivity(homeIntent);
            }
        });
        if (!adHelper.isLoading() && !adHelper.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adHelper.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // homeIntent is assigned before startIntentOrAd because the
                                    // ad's close listener starts that field instead of the
                                    // argument.
                                    homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    startIntentOrAd(new Intent(getApplicationContext(), HomeActivity.class));
                                    // The splash finishes right away in both cases, so back from
                                    // home does not return to it.
                                    finish();

                                }
                            }
                , 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next resume posts the delay again, so a left or re-resumed splash opens Home once.
        handler.removeCallbacksAndMessages(null);
    }
}
