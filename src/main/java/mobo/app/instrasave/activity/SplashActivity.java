package mobo.app.instrasave.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.c;
import android.view.WindowManager;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;

import mobo.app.instrasave.InstraApplication;
import mobo.app.instrasave.R;

/**
 * Waits 2000 ms after each resume, then opens HomeActivity, either directly or through adHelper.
 */
public class SplashActivity extends c {
    Handler handler = new Handler();
    static InstraApplication application;
    SharedPreferences preferences;
    // Opened once the interstitial ad is closed
    Intent homeIntent;
    private g adHelper;

    private void startIntentOrAd(Intent intent) {
        if (adHelper != null && adHelper.a()) {
            adHelper.c();
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while the splash is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        application = (InstraApplication) getApplication();
        application.requestAd();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        adHelper = new g(this);
        adHelper.a(getString(R.string.iid));
        adHelper.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void c() {
                if (!adHelper.b() && !adHelper.a()) {
                    c_2 adRequest = new c_2.a_2().a();
                    adHelper.a(adRequest);
                }
                startActivity(homeIntent);
            }
        });
        if (!adHelper.b() && !adHelper.a()) {
            c_2 adRequest = new c_2.a_2().a();
            adHelper.a(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // homeIntent is set before startIntentOrAd, because the listener starts that field.
        // finish() follows right after, so back never returns to the splash.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    startIntentOrAd(new Intent(getApplicationContext(), HomeActivity.class));
                                    finish();

                                }
                            }
                , 2000);
    }
}
