package com.evtaza.acremotecontrol;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The ad SDK's interstitial, which never loads here: a test makes one loaded, then closes it. */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {

    static boolean loaded;
    static int loads;
    static int shows;
    static InterstitialAdListener listener;

    @Implementation
    protected void loadAd() {
        loads++;
    }

    @Implementation
    protected boolean isAdLoaded() {
        return loaded;
    }

    @Implementation
    protected boolean show() {
        shows++;
        loaded = false;
        return true;
    }

    @Implementation
    protected void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    /** A loaded ad waits for the next screen, with nothing shown or listening yet. */
    static void loadOne() {
        loaded = true;
        loads = 0;
        shows = 0;
        listener = null;
    }

    /** The user closes the ad that is showing. */
    static void close() {
        listener.onInterstitialDismissed(null);
    }
}
