/*
 * Lists the models stored in one remote file as numbered test rows and lets the user try each one.
 * onCreate reads the file once through loadRemoteCode to size the list, sets up the infrared
 * transmitter and CommandBuilder, and installs a click listener on the adapter. A tap reloads that
 * row's entry, sends its "Power Off" code, then opens a bottom sheet. Confirming in the sheet
 * opens Activity_EditName, either at once or, when an interstitial ad has loaded, after a delayed
 * loading dialog and the ad. handler, pendingRunnable and loadDialog are shared between that path
 * and the lifecycle methods, which remove the pending step and close the dialog.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infrared.core.InfraredManager;
import com.infrared.core.log.IrLogger;
import com.infrared.core.pattern.CommandBuilder;
import com.infrared.core.pattern.PatternType;
import com.infrared.core.pattern.SignalPattern;
import com.infrared.core.transmit.IrSignal;
import com.infrared.core.transmit.TransmitterType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtaza.acremotecontrol.DensityUtil;
import com.evtaza.acremotecontrol.LoadingDialog;
import com.evtaza.acremotecontrol.R;
import com.evtaza.acremotecontrol.RemoteLoader;
import com.evtaza.acremotecontrol.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_FindModel extends AppCompatActivity {
    /**
     * Set in onCreate; it holds the most recently created instance until that one is destroyed.
     */
    public static Activity_FindModel instance;

    /**
     * Built in onCreate for the detected transmitter type and used only for codes that are not
     * "raw", which carry their own frequency.
     */
    CommandBuilder commandBuilder;
    InfraredManager irController;

    /**
     * Its listener is assigned after construction, in onCreate.
     */
    TestRemoteAdapter mAdapter;
    private RecyclerView testRemoteList;

    /**
     * The entry last read by loadRemoteCode. It stays null if no read has succeeded; a tap then
     * throws on remoteJson.has, and the outer try catches it.
     */
    JSONObject remoteJson;
    Vibrator myVib;
    /**
     * Length of the file's top-level array, which becomes the fixed row count of the adapter. It
     * stays 0 if the first read fails, which gives an empty list.
     */
    int modelCount;
    boolean loadFinish = false;

    /**
     * Carrier in Hz used only for "raw" codes.
     */
    int carrierFrequency = 40000;

    /**
     * The delayed step that closes the loading dialog and shows the ad. It is kept so onPause and
     * onDestroy can remove it from handler.
     */
    private Runnable pendingRunnable;

    /**
     * Row of the latest tap. The confirm button reads this field when it is clicked, not a
     * captured position.
     */
    int selectedIndex;

    private InterstitialAd interstitialad;

    private Handler handler;

    private LoadingDialog.Builder loadDialog;

    /**
     * Reads the array for rmtName from the "ac/" set, takes element index and, inside it, the
     * object under the key number written as text. Index 2 and number 2 give element 2's key "2".
     * Any failure is printed and changes nothing. Because modelCount is assigned after remoteJson,
     * a missing key also leaves modelCount unchanged, so the first load only sizes the list when
     * element 0 has a key "0".
     */
    private void loadRemoteCode(String rmtName, int index, int number) {
        try {
            JSONArray remoteTop = RemoteLoader.loadRemoteArray(this, rmtName, "ac/");
            remoteJson = remoteTop.getJSONObject(index).getJSONObject(String.valueOf(number));
            modelCount = remoteTop.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_findmodel);
        setSupportActionBar(findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // A missing brand extra is concatenated as "null Remote".
            getSupportActionBar().setTitle(getIntent().getStringExtra("rmt_brand_name") + " Remote");
        }

        testRemoteList = findViewById(R.id.recycler_testapp);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        testRemoteList.setLayoutManager(layoutManager);

        testRemoteList.setHasFixedSize(true);
        testRemoteList.setItemAnimator(new DefaultItemAnimator());
        testRemoteList.addItemDecoration(new SpacingItemDecoration((int) DensityUtil.dpToPx(this)));

        Application application = getApplication();
        IrLogger logger = new IrLogger("Remote") {
        };

        // detectTransmitter and createTransmitter below must run before any transmit call on this
        // controller.
        irController = new InfraredManager(application, logger);

        instance = this;

        // Must run before the adapter is built, because modelCount sets the number of rows.
        loadRemoteCode(getIntent().getStringExtra("remotefilename"), 0, 0);

        TransmitterType transmitterType = irController.detectTransmitter();
        irController.createTransmitter(transmitterType);

        // Uses the same detected type as the created transmitter, so the signals it builds match
        // that transmitter type.
        commandBuilder = new CommandBuilder(transmitterType);
        myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mAdapter = new TestRemoteAdapter(this, modelCount);
        testRemoteList.setAdapter(mAdapter);

        // View holders copy this listener when they are created, so it has to be set before the
        // list lays out its first rows. Holders built earlier would keep null and ignore taps.
        mAdapter.listener = new TestRemoteAdapter.OnModelClickListener() {
            @Override
            public void onItemClick(int position) {
                myVib.vibrate(50);
                // Index and number are both the row position, so row 3 reads element 3 and its key
                // "3". If that read fails, remoteJson keeps the previous row's entry and that
                // entry's code is sent.
                loadRemoteCode(getIntent().getStringExtra("remotefilename"), position, position);
                try {
                    // "raw" entries are a plain comma list with no frequency, and spaces are
                    // stripped. "9000, 4500, 560" gives {9000, 4500, 560}, which is passed with
                    // carrierFrequency to IrSignal.
                    if (remoteJson.has("raw")) {
                        IrSignal signal;
                        // Both branches send only the "Power Off" code of the entry.
                        String powerOff = remoteJson.getString("Power Off");
                        try {
                            String[] txtArray = powerOff.replace(" ", "").split(",");
                            int[] intArray = new int[txtArray.length];
                            for (int i = 0; i < txtArray.length; i++) {
                                // An empty value or a non-integer throws NumberFormatException. It
                                // is caught here, and irController.transmit is not called.
                                intArray[i] = Integer.parseInt(txtArray[i]);
                            }
                            signal = new IrSignal(carrierFrequency, intArray);
                            irController.transmit(signal);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception", e.getMessage());
                        }
                    } else {
                        String powerOff = remoteJson.getString("Power Off");
                        try {
                            // Codes that start with "0000 " are rewritten by
                            // RemoteLoader.buildCodeString before the comma split below.
                            if (powerOff.startsWith("0000 ")) {
                                powerOff = RemoteLoader.buildCodeString(powerOff);
                            }
                            // Unlike the raw branch, spaces are not stripped here. "38000, 342"
                            // throws NumberFormatException on " 342", and nothing is sent.
                            String[] txtArray = powerOff.split(",");
                            List<String> txtList = new ArrayList<String>();

                            // the first value is the frequency, the rest is the pattern
                            for (int i = 0; i < txtArray.length; i++) {
                                if (i != 0) {
                                    txtList.add(txtArray[i]);
                                }
                            }
                            // For "38000,342,171,21", txFrequency is 38000 and intArray becomes
                            // {342, 171, 21}.
                            int txFrequency = Integer.parseInt(txtArray[0]);
                            txtArray = txtList.toArray(new String[txtList.size()]);
                            int[] intArray = new int[txtArray.length];
                            for (int i = 0; i < txtArray.length; i++) {
                                intArray[i] = Integer.parseInt(txtArray[i]);
                            }

                            // The values are handed to commandBuilder tagged as
                            // PatternType.Cycles, together with the code's own frequency.
                            IrSignal signal = commandBuilder.build(new SignalPattern(PatternType.Cycles, txFrequency, intArray));
                            irController.transmit(signal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Catches a null remoteJson or a missing "Power Off" key. The bottom sheet
                    // below still opens whether or not a code was sent.
                    e.printStackTrace();
                }

                final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(Activity_FindModel.this);
                View sheetView = getLayoutInflater().inflate(R.layout.bottomsheetdialog, null);

                Button yesButton = sheetView.findViewById(R.id.yes_btn);
                Button noButton = sheetView.findViewById(R.id.no_btn);

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomSheetDialog.dismiss();
                    }
                });

                selectedIndex = position;
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no loaded ad, the sheet closes and Activity_EditName opens at once.
                        // Both paths pass the same four extras.
                        if (interstitialad != null && interstitialad.isAdLoaded()) {

                            loadDialog = new LoadingDialog.Builder(Activity_FindModel.this);
                            // The dialog cannot be cancelled, so it stays up for the whole delay.
                            loadDialog.cancelable = false;
                            loadDialog.show();

                            // keep the loading dialog up briefly before the ad is shown
                            handler = new Handler();
                            pendingRunnable =
                                    new Runnable() {
                                        public void run() {
                                            if (loadDialog != null) {
                                                LoadingDialog.Builder.dismissDialog();
                                            }
                                            // The listener is attached right after show. Only
                                            // onInterstitialDismissed acts: it closes the sheet
                                            // and opens Activity_EditName.
                                            interstitialad.show();
                                            interstitialad
                                                    .setAdListener(
                                                            new InterstitialAdListener() {
                                                                @Override
                                                                public void onInterstitialDisplayed(Ad ad) {

                                                                }

                                                                @Override
                                                                public void onInterstitialDismissed(Ad ad) {
                                                                    mBottomSheetDialog.dismiss();
                                                                    Intent intent = new Intent(Activity_FindModel.this, Activity_EditName.class);
                                                                    // test_number carries the chosen row, and
                                                                    // equipmentname is the brand with " AC" appended.
                                                                    intent.putExtra("test_number", selectedIndex);
                                                                    intent.putExtra("equipmentname", getIntent().getStringExtra("rmt_brand_name") + " AC");
                                                                    intent.putExtra("remotefilename", getIntent().getStringExtra("remotefilename"));
                                                                    intent.putExtra("rmt_brand_name", getIntent().getStringExtra("rmt_brand_name"));
                                                                    startActivity(intent);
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

                            // If the activity pauses during the 1250 ms, onPause removes this step
                            // and closes the dialog. Nothing in this class posts it again, so
                            // neither the ad nor Activity_EditName follows.
                            handler.postDelayed(pendingRunnable, 1250);
                        } else {
                            mBottomSheetDialog.dismiss();
                            Intent intent = new Intent(Activity_FindModel.this, Activity_EditName.class);
                            intent.putExtra("test_number", selectedIndex);
                            intent.putExtra("equipmentname", getIntent().getStringExtra("rmt_brand_name") + " AC");
                            intent.putExtra("remotefilename", getIntent().getStringExtra("remotefilename"));
                            intent.putExtra("rmt_brand_name", getIntent().getStringExtra("rmt_brand_name"));
                            startActivity(intent);
                        }
                    }
                });

                mBottomSheetDialog.setContentView(sheetView);
                mBottomSheetDialog.show();
            }
        };



        String interstitialSID = getResources().getString(R.string.interstitial_ad_unit);
        interstitialad = new InterstitialAd(Activity_FindModel.this, interstitialSID);
        interstitialad.loadAd();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        }

        if (loadDialog != null) {
            LoadingDialog.Builder.dismissDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy.
        if (interstitialad != null) {
            interstitialad.destroy();
        }

        super.onDestroy();
        // Cleared only while it still points here, so a newer instance that has already set itself
        // is kept.
        if (instance == this) instance = null;
        if (handler != null) {
            if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        }

        if (loadDialog != null) {
            LoadingDialog.Builder.dismissDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows count rows titled by their 1-based position and holds no model data. Taps are reported
     * to listener by row position.
     */
    public static final class TestRemoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int count;

        private Context context;
        OnModelClickListener listener;

        public final class TestRemoteViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;

            TestRemoteViewHolder(View view, final OnModelClickListener listener) {
                super(view);

                titleText = view.findViewById(R.id.home_list_title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // getAdapterPosition returns NO_POSITION while a row is being removed
                            // or is not yet laid out. Such taps are dropped.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                listener.onItemClick(position);
                            }
                        }
                    }
                });
            }
        }

        public interface OnModelClickListener {
            void onItemClick(int position);
        }

        public TestRemoteAdapter(Context context, int count) {
            this.context = context;
            // The row count is fixed here and not changed later.
            this.count = count;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.findmodel_single, viewGroup, false);
            return new TestRemoteViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TestRemoteViewHolder holder = (TestRemoteViewHolder) viewHolder;
            // Row 0 is shown as "Test Remote - 1".
            holder.titleText.setText("Test Remote - " + (position + 1));
        }
    }
}
