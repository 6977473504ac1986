/*
 * Shows a timed waiting screen that switches after 5 to 6.5 seconds to a done state with a next
 * button, then forwards the brand name and remote file name it received to the model-finding
 * screen. While the "sharedprefrate" flag is unset in the app's private preferences, a next tap
 * only opens a rating dialog; the inner dialog class sets that flag through the activity's shared
 * editor. Once it is set, taps navigate at once or, when the interstitial has loaded, show a
 * loading dialog, wait 1250 ms, show the ad and navigate on its dismissal. onPause and onDestroy
 * cancel that wait and close the loading dialog.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.hsalf.smilerating.SmileRating;
import com.evtaza.acremotecontrol.LoadingDialog;
import com.evtaza.acremotecontrol.R;

import java.util.Random;

public class Activity_RemoteData extends AppCompatActivity {

    private TextView          titleText;
    private TextView          messageText;
    private ProgressBar       progressBar;
    private ImageView         doneImage;
    /**
     * Delay before the done state, chosen once per onCreate.
     */
    private int               delayMillis;
    private InterstitialAd    interstitialAd;
    /**
     * Set only when a tap waits for the ad; the null check guards the static dismissDialog call.
     */
    private LoadingDialog.Builder adLoader;
    private Handler           handler;
    private Runnable          pendingRunnable;
    LinearLayout nextButton;
    /**
     * Created once in onCreate and shared with RateDialog, which commits the rating flag through
     * it.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs = null;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_remotedata);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        // The preferences file is named after the package and opened in private mode.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        nextButton  = findViewById(R.id.next_button);
        messageText = findViewById(R.id.message_txt);
        titleText   = findViewById(R.id.title_txt);
        doneImage   = findViewById(R.id.done_img);
        progressBar = findViewById(R.id.before_progress);

        // nextInt(1500) returns 0 to 1499, so the delay is 5000 to 6499 ms; a draw of 700 gives
        // 5700 ms.
        delayMillis = new Random().nextInt(1500) + 5000;

        // After the delay the progress bar gives way to the done image, the done texts and the
        // next button; this is the only place here that makes the button visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                titleText.setText(getResources().getString(R.string.donetxt1));
                messageText.setText(getResources().getString(R.string.donetxt2));
                nextButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                doneImage.setVisibility(View.VISIBLE);
            }
        }, delayMillis);

        // Preload interstitial
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_ad_unit));
        interstitialAd.loadAd();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With the flag unset, the tap shows the rating dialog and stops without
                // navigating, so another tap is needed after the dialog closes.
                if (!prefs.getBoolean("sharedprefrate", false)) {
                    RateDialog dialog = new RateDialog(Activity_RemoteData.this);
                    // The window attributes are copied, widened to full width and reapplied after
                    // show(); the window is dimmed to 0.7 on a transparent background, and back or
                    // outside touches do not close it, leaving only the dialog's own buttons.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width  = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.show();
                    dialog.getWindow().setAttributes(params);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.getWindow().setDimAmount(0.7f);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    return;
                }

                // Both extras are passed through from this activity's intent unchanged; a missing
                // one arrives as null.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    Intent intent = new Intent(Activity_RemoteData.this, Activity_FindModel.class);
                    intent.putExtra("rmt_brand_name", getIntent().getStringExtra("rmt_brand_name"));
                    intent.putExtra("remotefilename",  getIntent().getStringExtra("remotefilename"));
                    startActivity(intent);
                    return;
                }

                // The dialog cannot be cancelled, so the user waits the full 1250 ms before the ad
                // appears.
                adLoader = new LoadingDialog.Builder(Activity_RemoteData.this);
                adLoader.cancelable = false;
                adLoader.show();

                handler = new Handler();
                pendingRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (adLoader != null) LoadingDialog.Builder.dismissDialog();
                        interstitialAd.show();
                        // Dismissing the ad opens the model-finding screen with the same forwarded
                        // extras; the interstitial is not reloaded here.
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override public final void onError(Ad ad, AdError adError) {}
                            @Override public final void onInterstitialDismissed(Ad ad) {
                                Intent intent = new Intent(Activity_RemoteData.this, Activity_FindModel.class);
                                intent.putExtra("rmt_brand_name", getIntent().getStringExtra("rmt_brand_name"));
                                intent.putExtra("remotefilename",  getIntent().getStringExtra("remotefilename"));
                                startActivity(intent);
                            }
                            @Override public final void onInterstitialDisplayed(Ad ad) {}
                            @Override public final void onAdLoaded(Ad ad) {}
                            @Override public final void onAdClicked(Ad ad) {}
                            @Override public final void onLoggingImpression(Ad ad) {}
                        });
                    }
                };
                handler.postDelayed(pendingRunnable, 1250L);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) interstitialAd.destroy();
        // After super, the pending ad runnable is removed and the loading dialog closed, so
        // neither acts on a destroyed activity.
        super.onDestroy();
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (adLoader != null) LoadingDialog.Builder.dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home triggers back navigation, and the item still goes to super, whose result is
        // returned.
        if (menuItem.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during the 1250 ms wait cancels the ad and closes the dialog; the
        // next button must be tapped again.
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (adLoader != null) LoadingDialog.Builder.dismissDialog();
    }

    /**
     * Asks for a smiley rating; every path that closes it stores sharedprefrate as true, so the
     * next button stops showing it.
     */
    public final class RateDialog extends Dialog implements View.OnClickListener {

        public Activity   activity;
        public Button     yesButton;
        public TextView   noButton;
        public ImageView  closeButton;
        public TextView   rateFirstText;
        public TextView   dataText;
        public SmileRating smileRating;

        public RateDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Close and cancel both store the flag and dismiss; the yes button acts only once a
            // smile is selected.
            int id = view.getId();
            if (id == R.id.closethis || id == R.id.nobutton) {
                // commit() writes synchronously, so the flag is saved before the dialog goes away.
                prefsEditor.putBoolean("sharedprefrate", true);
                prefsEditor.commit();
                dismiss();
            } else if (id == R.id.yesbutton) {
                int smiley = smileRating.getSelectedSmile();
                // A value of -1 means no smile chosen: the prompt shakes, the phone vibrates and
                // the dialog stays open with the flag still unset.
                if (smiley != -1) {
                    // Smiles 3 and 4 open this app's store page, trying the market: scheme first
                    // and the web page if no activity handles it; any other smile only stores the
                    // flag and closes.
                    switch (smiley) {
                        case 3:
                        case 4:
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException ex) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            prefsEditor.putBoolean("sharedprefrate", true);
                            prefsEditor.commit();
                            dismiss();
                            break;
                        default:
                            prefsEditor.putBoolean("sharedprefrate", true);
                            prefsEditor.commit();
                            dismiss();
                            break;
                    }
                } else {
                    // The vibration pattern starts at once and runs 50 ms on, 50 off, 50 on, 50
                    // off, then 100 on; -1 means it does not repeat.
                    rateFirstText.startAnimation(
                        AnimationUtils.loadAnimation(Activity_RemoteData.this, R.anim.empty_entry_vibration));
                    ((Vibrator) Activity_RemoteData.this.getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(new long[]{0, 50, 50, 50, 50, 100}, -1);
                }
            }
        }

        @Override
        protected final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Android requires window features to be requested before setContentView adds the
            // content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.layout_rateasking);
            yesButton   = findViewById(R.id.yesbutton);
            noButton    = findViewById(R.id.nobutton);
            closeButton = findViewById(R.id.closethis);
            // The underline spans the whole "CANCEL" text.
            SpannableString cancelText = new SpannableString("CANCEL");
            cancelText.setSpan(new UnderlineSpan(), 0, cancelText.length(), 0);
            noButton.setText(cancelText);
            rateFirstText = findViewById(R.id.ratefirst);
            dataText      = findViewById(R.id.textdata);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            // smileRating is read only in onClick, which a button click can trigger only after
            // this runs.
            smileRating = findViewById(R.id.smile_rating);
        }
    }
}
