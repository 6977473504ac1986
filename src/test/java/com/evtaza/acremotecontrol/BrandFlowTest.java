/*
 * Drives the brand screens: the brand list and its search filter, then a tapped brand that passes
 * its name and remote file on to the info screen and the remote-data screen. It also covers the
 * timed progress on the remote-data screen, the rating dialog and the find-model screen it leads
 * to. Each hand-off is checked through the started intent's class and its rmt_brand_name and
 * remotefilename extras, which brandIntent also supplies when a screen is built directly. Ad tests
 * load through ShadowInterstitialAd's static hooks and expect the next screen only after the ad is
 * closed.
 */
package com.evtaza.acremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.acremotecontrol.appactivities.Activity_ACRemoteInfo;
import com.evtaza.acremotecontrol.appactivities.Activity_FindModel;
import com.evtaza.acremotecontrol.appactivities.Activity_NamesList;
import com.evtaza.acremotecontrol.appactivities.Activity_RemoteData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 to 9: the brand list and its search, a brand picked, the remote data and the rating. */
@RunWith(RobolectricTestRunner.class)
public class BrandFlowTest {

    /**
     * Runs every task already due on the main looper without moving the clock. That is enough for
     * layout and posted filter results, but not for delayed steps.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-visible so RemoteFlowTest and RemoteRulesTest can build screens with the same Daikin
     * extras; acno4.txt is the remote file those tests load.
     */
    static Intent brandIntent(Class<?> screen) {
        return new Intent().setClassName("com.evtaza.acremotecontrol", screen.getName())
                .putExtra("rmt_brand_name", "Daikin").putExtra("remotefilename", "acno4.txt");
    }

    /**
     * Every brand hand-off must carry both extras unchanged. A mismatch in either one shows the
     * screen read or forwarded the wrong value.
     */
    private static void assertBrandExtras(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("Daikin", intent.getStringExtra("rmt_brand_name"));
        assertEquals("acno4.txt", intent.getStringExtra("remotefilename"));
    }

    @Test
    public void searchFiltersTheThirtySixBrands() {
        Activity_NamesList activity = Robolectric.buildActivity(Activity_NamesList.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.losebellyfatrecyclerview);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.mi_search).getActionView();
        // Before any query, all 36 brands are in the adapter.
        assertEquals(36, list.getAdapter().getItemCount());

        // setQuery with submit false only changes the text. Two matches, Samsung and Sanyo, for
        // "SA" show that the filter ignores case. The idle lays out the new rows, so children 0
        // and 1 are adapter positions 0 and 1.
        search.setQuery("SA", false);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Samsung", ((TextView) list.getChildAt(0).findViewById(R.id.home_list_title)).getText().toString());
        assertEquals("Sanyo", ((TextView) list.getChildAt(1).findViewById(R.id.home_list_title)).getText().toString());

        // Visibility is read without idling, so the empty-result view and the list must switch as
        // soon as the query changes.
        search.setQuery("no such brand", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nosearchresults).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Clearing the query must bring back all 36 brands and hide the no-results view again.
        search.setQuery("", false);
        assertEquals(36, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.nosearchresults).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aTappedBrandOpensItsInfoAndThenItsRemoteData() {
        Activity_NamesList names = Robolectric.buildActivity(Activity_NamesList.class).setup().get();
        RecyclerView list = names.findViewById(R.id.losebellyfatrecyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls to position 6 and idles first. The extras checked below show position 6 is
        // Daikin.
        list.scrollToPosition(6);
        idle();
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent info = shadowOf(names).getNextStartedActivity();
        assertBrandExtras(Activity_ACRemoteInfo.class, info);

        Activity_ACRemoteInfo infoScreen = Robolectric.buildActivity(Activity_ACRemoteInfo.class, info).setup().get();
        infoScreen.findViewById(R.id.next_button).performClick();
        assertBrandExtras(Activity_RemoteData.class, shadowOf(infoScreen).getNextStartedActivity());
    }

    @Test
    public void remoteDataShowsProgressThenRatingThenFindsTheModel() {
        Activity_RemoteData activity = Robolectric.buildActivity(Activity_RemoteData.class,
                brandIntent(Activity_RemoteData.class)).setup().get();
        View next = activity.findViewById(R.id.next_button);
        // At 4999 ms the progress view is still up. The extra 1500 ms, to 6499 ms, must bring the
        // done state, so the switch falls inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.before_progress).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.before_progress).getVisibility());
        assertEquals(activity.getString(R.string.donetxt1),
                ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());

        // The first press on next opens the rating dialog instead of moving on, so no activity has
        // started yet.
        next.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pressing yes before any smile is picked only animates the ratefirst view and vibrates
        // with exactly the pattern below; the dialog stays open.
        rate.findViewById(R.id.yesbutton).performClick();
        assertNotNull(rate.findViewById(R.id.ratefirst).getAnimation());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 50, 50, 50, 50, 100}, shadowOf(vibrator).getPattern());
        assertTrue(rate.isShowing());

        ((ViewGroup) rate.findViewById(R.id.smile_rating)).getChildAt(3).performClick();
        // With child 3 of the smile bar picked, yes opens this package's store page and closes the
        // dialog.
        rate.findViewById(R.id.yesbutton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evtaza.acremotecontrol", store.getDataString());
        assertFalse(rate.isShowing());

        // Once rated, next goes straight to the find-model screen with the brand extras.
        next.performClick();
        assertBrandExtras(Activity_FindModel.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void everyOtherWayOutOfTheRatingRecordsItWithoutTheStore() {
        Activity_RemoteData activity = Robolectric.buildActivity(Activity_RemoteData.class,
                brandIntent(Activity_RemoteData.class)).setup().get();
        // 6500 ms is past the progress phase, so the next button is already showing when the loop
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        for (int way = 0; way < 3; way++) {
            // Clearing the preferences removes sharedprefrate, so every round opens the rating
            // dialog afresh.
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
            activity.findViewById(R.id.next_button).performClick();
            Dialog rate = ShadowDialog.getLatestDialog();
            // Three ways out are tried: the no button, the close view, and picking child 1 then
            // yes. Each must close the dialog, start nothing and still store sharedprefrate as
            // true.
            if (way == 0) {
                rate.findViewById(R.id.nobutton).performClick();
            } else if (way == 1) {
                rate.findViewById(R.id.closethis).performClick();
            } else {
                ((ViewGroup) rate.findViewById(R.id.smile_rating)).getChildAt(1).performClick();
                rate.findViewById(R.id.yesbutton).performClick();
            }
            assertFalse(rate.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean("sharedprefrate", false));
        }
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void aLoadedAdGoesFirstAndClosingItOpensTheNextScreen() {
        ShadowInterstitialAd.loadOne();
        Activity_NamesList names = Robolectric.buildActivity(Activity_NamesList.class).setup().get();
        RecyclerView list = names.findViewById(R.id.losebellyfatrecyclerview);
        list.scrollToPosition(6);
        idle();
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        // 1250 ms gives the loaded ad time to show. The next screen must not start until the ad is
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(1, ShadowInterstitialAd.shows);
        assertNull(shadowOf(names).peekNextStartedActivity());
        ShadowInterstitialAd.close();
        assertBrandExtras(Activity_ACRemoteInfo.class, shadowOf(names).getNextStartedActivity());
        // Closing the ad is expected to load another one, which brings the count to 2.
        assertEquals(2, ShadowInterstitialAd.loads);

        // A fresh ad is loaded so the remote-data screen has one of its own to show.
        ShadowInterstitialAd.loadOne();
        Activity_RemoteData data = Robolectric.buildActivity(Activity_RemoteData.class,
                brandIntent(Activity_RemoteData.class)).setup().get();
        // Storing sharedprefrate as true beforehand skips the rating dialog, so the next press
        // leads straight to the ad.
        data.getSharedPreferences(data.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("sharedprefrate", true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        data.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(1, ShadowInterstitialAd.shows);
        assertNull(shadowOf(data).peekNextStartedActivity());
        ShadowInterstitialAd.close();
        assertBrandExtras(Activity_FindModel.class, shadowOf(data).getNextStartedActivity());
    }
}
