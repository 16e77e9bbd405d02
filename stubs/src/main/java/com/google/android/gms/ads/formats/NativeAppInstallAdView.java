// Stand-in for the Google Mobile Ads SDK, which is not served here. It only holds the asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    private View headline, body, callToAction, icon, price, starRating, store;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headline = view; }
    public View getHeadlineView() { return headline; }
    public void setBodyView(View view) { body = view; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View view) { callToAction = view; }
    public View getCallToActionView() { return callToAction; }
    public void setIconView(View view) { icon = view; }
    public View getIconView() { return icon; }
    public void setPriceView(View view) { price = view; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View view) { starRating = view; }
    public View getStarRatingView() { return starRating; }
    public void setStoreView(View view) { store = view; }
    public View getStoreView() { return store; }

    /**
     * Ignored; the SDK shows the ad's media in it.
     */
    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Ignored; the SDK ties the ad to the asset views set above.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
