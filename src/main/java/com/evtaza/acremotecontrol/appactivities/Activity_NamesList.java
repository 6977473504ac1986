/*
 * Lists air-conditioner brands in a searchable RecyclerView and opens the remote-info screen for
 * the tapped brand, passing the brand name and a matching ".txt" remote file name. The search box
 * rebuilds a list that the adapter shares, so refilling filteredNames and notifying the adapter
 * redraws the rows. A tap either navigates at once or, when the interstitial has loaded, shows a
 * loading dialog, waits 1250 ms, shows the ad and navigates when the ad is dismissed. handler and
 * pendingRunnable stay in fields so onPause and onDestroy can cancel that wait and close the
 * dialog, while a banner ad fills its container once it loads.
 */
package com.evtaza.acremotecontrol.appactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.evtaza.acremotecontrol.DensityUtil;
import com.evtaza.acremotecontrol.LoadingDialog;
import com.evtaza.acremotecontrol.R;
import com.evtaza.acremotecontrol.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Activity_NamesList extends AppCompatActivity {

    private RecyclerView       list;
    private BrandAdapter       adapter;
    private LinearLayout       noResultsView;
    /**
     * Loaded in onCreate and reloaded after each dismissal, so later taps can show it again.
     */
    private InterstitialAd     interstitialAd;
    /**
     * Set only when a tap waits for the ad; the null check guards the static dismissDialog call.
     */
    private LoadingDialog.Builder adLoader;
    /**
     * handler and pendingRunnable hold the most recently scheduled ad display; each waiting tap
     * replaces both, so only the latest runnable can be cancelled.
     */
    private Handler            handler;
    private Runnable           pendingRunnable;
    private FrameLayout        adContainer;
    private AdView             bannerAd;

    // 36 brand names
    String[] brandNames = {
            "Americool", "Aux", "Bosch", "Boss", "Carrier",
            "Consul", "Daikin", "Electra", "Electrolux", "Gree",
            "Haier", "Hisense", "Hitachi", "Hyundai", "LG",
            "Lloyd", "Midea", "Mitsubishi Heavy Industries", "Multi Jocker", "National",
            "O General", "Onida", "Panasonic", "PhilcoAir Cleanerlon", "Samsung",
            "Sanyo", "Sharp", "Toshiba", "Toyotomi", "Trane",
            "United", "Vestel", "Videocon", "Voltas", "Whirlpool", "York"
    };

    // Corresponding file codes (remote files named <code>.txt)
    String[] fileCodes = {
            "acno1",  "acno28", "acno29", "acno30", "acno2",
            "acno3",  "acno4",  "acno5",  "acno6",  "acno7",
            "acno8",  "acno9",  "acno31", "acno10", "acno11",
            "acno38", "acno13", "acno14", "acno37", "acno15",
            "acno32", "acno33", "acno17", "acno18", "acno19",
            "acno34", "acno20", "acno21", "acno22", "acno23",
            "acno24", "acno35", "acno25", "acno26", "acno36", "acno27"
    };

    /**
     * filteredNames is the very list object handed to the adapter, so it must be changed in place,
     * not reassigned, for filtering to show; allNames keeps every brand and refills it when the
     * query is empty.
     */
    List<String> filteredNames = new ArrayList<>();
    ArrayList<String> allNames = new ArrayList<>();

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_nameslist);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.selectac));
        }

        noResultsView = findViewById(R.id.nosearchresults);
        list = findViewById(R.id.losebellyfatrecyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        list.setLayoutManager(llm);
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());

        // Names are copied in array order, so position i in filteredNames starts out equal to
        // index i in brandNames; the listed names contain no underscores, so the copies match the
        // array.
        for (int i = 0; i < brandNames.length; i++) {
            String name = brandNames[i].replace("_", " ");
            filteredNames.add(name);
            allNames.add(name);
        }
        // The adapter gets filteredNames itself, not a copy.
        adapter = new BrandAdapter(Activity_NamesList.this, filteredNames);
        list.setAdapter(adapter);
        list.addItemDecoration(new SpacingItemDecoration(
                (int) DensityUtil.dpToPx(Activity_NamesList.this)));

        // Pre-load interstitial
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_ad_unit));
        // Loading starts here, so isAdLoaded() can be true by the first tap; until then taps
        // navigate directly.
        interstitialAd.loadAd();

        // Banner ad
        adContainer = findViewById(R.id.adap_container_list);
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_unit), AdSize.BANNER_HEIGHT_50);
        AdListener bannerListener = new AdListener() {
            @Override public final void onError(Ad ad, AdError adError) {}
            // The banner is added only after a successful load, and removeAllViews clears the
            // container first; onError does nothing, so on failure the container keeps its layout
            // content.
            @Override public final void onAdLoaded(Ad ad) {
                adContainer.removeAllViews();
                adContainer.addView(bannerAd);
            }
            @Override public final void onAdClicked(Ad ad) {}
            @Override public final void onLoggingImpression(Ad ad) {}
        };
        bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(bannerListener).build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.allacnames_filter, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.mi_search).getActionView();
        searchView.setFocusable(false);
        // Integer.MAX_VALUE removes the SearchView's default width cap, letting it span the
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit to the SearchView's default handling; filtering
            // already happens on every keystroke in onQueryTextChange.
            @Override public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public final boolean onQueryTextChange(String newText) {
                // Filter the brand list by the query text
                String lowerCase = newText.toLowerCase(Locale.getDefault());
                filteredNames.clear();
                // Matching is a case-insensitive substring test against brandNames in array order,
                // e.g. "sa" keeps "Samsung" and "Sanyo"; an empty query restores the full list
                // from allNames.
                if (lowerCase.length() == 0) {
                    filteredNames.addAll(allNames);
                } else {
                    for (String str : brandNames) {
                        if (str.toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                            filteredNames.add(str);
                        }
                    }
                }
                // The whole list has changed, so the adapter is fully notified; with zero matches
                // the no-results view replaces the list.
                adapter.notifyDataSetChanged();
                if (filteredNames.size() == 0) {
                    noResultsView.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    noResultsView.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Ads are destroyed first; after super, the pending ad runnable is removed and the loading
        // dialog closed, so neither acts on a destroyed activity.
        if (interstitialAd != null) interstitialAd.destroy();
        if (bannerAd != null) bannerAd.destroy();
        super.onDestroy();
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (adLoader != null) LoadingDialog.Builder.dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during the 1250 ms wait cancels the scheduled ad and closes the
        // dialog; the ad is not shown and no screen opens until a row is tapped again.
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (adLoader != null) LoadingDialog.Builder.dismissDialog();
    }

    /**
     * Binds filteredNames to nameslist_single rows; each row's click opens the info screen, behind
     * the interstitial when one is loaded.
     */
    public final class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> names;
        private Context context;
        SharedPreferences prefs = null;

        public BrandAdapter(Context context, List<String> list) {
            names   = list;
            this.context = context;
        }

        @Override public final int getItemCount() {
            return names.size();
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row view itself.
         */
        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new BrandViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.nameslist_single, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            BrandViewHolder holder = (BrandViewHolder) viewHolder;
            String name = names.get(i);

            // An entry containing "acno" is titled with the brand at the same position in
            // brandNames; any other entry is shown as it is.
            if (name.contains("acno")) {
                holder.titleView.setText(brandNames[i]);
            } else {
                holder.titleView.setText(name);
            }

            // The listener captures the bind-time position i and reads filteredNames.get(i) at
            // click time, so it resolves against whatever the list holds when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // With no loaded ad, the info screen opens immediately.
                    if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                        Intent intent = new Intent(Activity_NamesList.this, Activity_ACRemoteInfo.class);
                        String brandName = filteredNames.get(i);
                        intent.putExtra("rmt_brand_name", brandName);
                        // The file code comes from the parallel fileCodes array at the index of
                        // the case-insensitively matching brand, e.g. "Aux" at index 1 gives
                        // "acno28.txt"; with no match the remotefilename extra is left out.
                        for (int j = 0; j < brandNames.length; j++) {
                            if (brandNames[j].equalsIgnoreCase(brandName)) {
                                intent.putExtra("remotefilename", fileCodes[j] + ".txt");
                                break;
                            }
                        }
                        Activity_NamesList.this.startActivity(intent);
                        return;
                    }

                    // The dialog cannot be cancelled, so the user waits the full 1250 ms before
                    // the ad appears.
                    adLoader = new LoadingDialog.Builder(Activity_NamesList.this);
                    adLoader.cancelable = false;
                    adLoader.show();

                    handler = new Handler();
                    pendingRunnable = new Runnable() {
                        @Override
                        public final void run() {
                            if (adLoader != null) LoadingDialog.Builder.dismissDialog();
                            interstitialAd.show();
                            // On dismissal the interstitial is reloaded for the next tap, then the
                            // same brand lookup and navigation as the no-ad path run.
                            interstitialAd
                                .setAdListener(new InterstitialAdListener() {
                                    @Override public final void onError(Ad ad, AdError adError) {}
                                    @Override public final void onInterstitialDismissed(Ad ad) {
                                        interstitialAd.loadAd();
                                        Intent intent = new Intent(Activity_NamesList.this, Activity_ACRemoteInfo.class);
                                        String brandName = filteredNames.get(i);
                                        intent.putExtra("rmt_brand_name", brandName);
                                        for (int j = 0; j < brandNames.length; j++) {
                                            if (brandNames[j].equalsIgnoreCase(brandName)) {
                                                intent.putExtra("remotefilename", fileCodes[j] + ".txt");
                                                break;
                                            }
                                        }
                                        Activity_NamesList.this.startActivity(intent);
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

        public final class BrandViewHolder extends RecyclerView.ViewHolder {
            TextView  titleView;
            ImageView roundImage;

            BrandViewHolder(View view) {
                super(view);
                titleView  = view.findViewById(R.id.home_list_title);
                roundImage = view.findViewById(R.id.round);
            }
        }
    }
}
