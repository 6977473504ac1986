/*
 * Shows a full-screen, portrait intro screen for 3500 ms, then opens Activity_MainList and
 * finishes. The interstitial ad starts loading in onCreate. When introRunnable fires and the ad
 * has loaded, a non-cancelable loading dialog appears; pendingRunnable closes it 1250 ms later and
 * shows the ad, and dismissing the ad opens the list. If the ad has not loaded, the list opens at
 * once. onPause and onResume cancel and repost pendingRunnable, and onDestroy removes both
 * runnables and closes the dialog.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evtaza.acremotecontrol.LoadingDialog;
import com.evtaza.acremotecontrol.R;

public class Activity_FirstIntro extends AppCompatActivity {
    /**
     * Runs once on uiHandler 3500 ms after onCreate and chooses between the ad path and opening
     * the list directly.
     */
    Runnable introRunnable;
    private Handler uiHandler = new Handler();

    InterstitialAd interstitialad;
    LoadingDialog.Builder loadDialog;


    /**
     * Set when the ad path starts and set to null when it runs, so it is non-null only while its
     * step is still due.
     */
    private Runnable pendingRunnable;
    private Handler handler;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(bundle);
        setContentView(R.layout.activity_firstinfo);

        introRunnable =
                new Runnable() {
                    public void run() {
                        // If the ad has not finished loading within the 3500 ms, the ad is
                        // skipped.
                        if (interstitialad != null && interstitialad.isAdLoaded()) {

                            loadDialog = new LoadingDialog.Builder(Activity_FirstIntro.this);
                            loadDialog.cancelable = false;
                            loadDialog.show();

                            // keep the loading dialog up briefly before the ad is shown
                            handler = new Handler();
                            pendingRunnable =
                                    new Runnable() {
                                        public void run() {
                                            // Cleared first so that a later onResume does not post
                                            // a step that has already run.
                                            pendingRunnable = null;
                                            if (loadDialog != null) {
                                                LoadingDialog.Builder.dismissDialog();
                                            }
                                            interstitialad.show();
                                            interstitialad
                                                    .setAdListener(
                                                            new InterstitialAdListener() {
                                                                @Override
                                                                public void onInterstitialDisplayed(Ad ad) {

                                                                }

                                                                @Override
                                                                public void onInterstitialDismissed(Ad ad) {
                                                                    startActivity(new Intent(Activity_FirstIntro.this, Activity_MainList.class));
                                                                    // Finishing the intro keeps the back key from
                                                                    // returning to it.
                                                                    finish();
                                                                }

                                                                @Override
                                                                public void onError(Ad ad, AdError adError) {

                                                                }

                                                                @Override
                                                                public void onAdLoaded(Ad ad) {
                                                                    // Interstitial ad is loaded and ready to be displayed
                                                                }

                                                                @Override
                                                                public void onAdClicked(Ad ad) {
                                                                    // Ad clicked callback
                                                                }

                                                                @Override
                                                                public void onLoggingImpression(Ad ad) {
                                                                    // Ad impression logged callback
                                                                }
                                                            });
                                        }
                                    };

                            // The loading dialog stays up for 1250 ms before the ad shows. onPause
                            // cancels this runnable and onResume posts it again.
                            handler.postDelayed(pendingRunnable, 1250);
                        }else{
                            startActivity(new Intent(Activity_FirstIntro.this, Activity_MainList.class));
                            finish();
                        }
                    }
                };

        // Posted in the same onCreate that starts the ad load, so the ad has the full 3500 ms to
        // load before isAdLoaded is checked.
        uiHandler.postDelayed(introRunnable, 3500);

        String interstitialSID = getResources().getString(R.string.interstitial_ad_unit);
        interstitialad = new InterstitialAd(Activity_FirstIntro.this, interstitialSID);
        interstitialad.loadAd();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (interstitialad != null) {
            interstitialad.destroy();
        }

        super.onDestroy();
        // Removing introRunnable keeps a destroyed intro from starting Activity_MainList later.
        uiHandler.removeCallbacks(introRunnable);
        if (handler != null) {
            if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        }

        if (loadDialog != null) {
            LoadingDialog.Builder.dismissDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pendingRunnable is removed here. If the activity is paused while the loading dialog
        // is up, onResume posts it again.
        if (handler != null) {
            if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        }

        if (loadDialog != null) {
            LoadingDialog.Builder.dismissDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // handler is null until the ad path starts, so the first onResume after onCreate posts
        // nothing. After a pause, the full 1250 ms delay starts again, but the loading dialog that
        // onPause closed is not reopened.
        if (handler != null && pendingRunnable != null) handler.postDelayed(pendingRunnable, 1250);
    }
}
