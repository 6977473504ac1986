/*
 * Runs the find-model, save and remote screens end to end, with ShadowConsumerIrManager recording
 * each infrared send in its static frequencies and patterns lists. A tap on a test remote sends
 * its Power Off and asks whether it worked. Yes opens the save screen with the test number, and
 * saving writes the remote under Favourites/NewRemote and opens the remote screen. The remote's
 * buttons must then send the keys daikinRemote reads from the bundled file. The static helpers
 * here are also used by MainListTest and RemoteRulesTest.
 */
package com.evtaza.acremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.acremotecontrol.appactivities.Activity_EditName;
import com.evtaza.acremotecontrol.appactivities.Activity_FindModel;
import com.evtaza.acremotecontrol.appactivities.Activity_MainRemote;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 12 as a user runs them: find the model, save it, drive the AC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsumerIrManager.class)
public class RemoteFlowTest {

    /**
     * The shadow's lists are static, so they are cleared before each test to keep sends from
     * earlier tests out of the last-entry checks.
     */
    @Before
    public void clearEmitter() {
        ShadowConsumerIrManager.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * loadRemoteArray reads acno4.txt from the ac/ folder. Element number test holds its codes
     * under the key of the same number, so daikinRemote(2) is array[2]["2"].
     */
    static JSONObject daikinRemote(int test) throws Exception {
        return RemoteLoader.loadRemoteArray(RuntimeEnvironment.getApplication(), "acno4.txt", "ac/")
                .getJSONObject(test).getJSONObject(String.valueOf(test));
    }

    /** The frequency and microsecond pattern that a remote's code of the "frequency,counts" form gives. */
    static void assertSentCycles(String code) {
        // The code is a frequency followed by counts of carrier cycles.
        String[] words = code.split(",");
        int frequency = Integer.parseInt(words[0]);
        int[] micros = new int[words.length - 1];
        for (int i = 1; i < words.length; i++) {
            // Each count is turned into microseconds as count times 1000000 over the frequency,
            // truncated. For example, 342 at 38028 Hz gives 342000000 / 38028 = 8993. Doing the
            // product in long keeps counts above 2147 from overflowing int.
            micros[i - 1] = (int) (Integer.parseInt(words[i]) * 1000000L / frequency);
        }
        assertSent(frequency, micros);
    }

    static void assertSent(int frequency, int[] pattern) {
        // Only the newest send is compared, so earlier presses in a test don't matter. With
        // nothing recorded, last is -1 and get throws.
        int last = ShadowConsumerIrManager.patterns.size() - 1;
        assertEquals(frequency, (int) ShadowConsumerIrManager.frequencies.get(last));
        // Comparing through Arrays.toString gives a readable difference when the patterns
        // disagree.
        assertEquals(java.util.Arrays.toString(pattern), java.util.Arrays.toString(ShadowConsumerIrManager.patterns.get(last)));
    }

    static View row(RecyclerView list, int position) {
        // Idles first so the row is laid out; otherwise findViewHolderForAdapterPosition returns
        // null.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void findModelSendsEachTestRemotesPowerOffAndAsksWhetherItWorked() throws Exception {
        Activity_FindModel activity = Robolectric.buildActivity(Activity_FindModel.class,
                BrandFlowTest.brandIntent(Activity_FindModel.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_testapp);
        // Four test remotes are listed, and position 2 is titled "Test Remote - 3", so the labels
        // count from 1.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Test Remote - 3", ((TextView) row(list, 2).findViewById(R.id.home_list_title)).getText().toString());

        row(list, 2).performClick();
        assertSentCycles(daikinRemote(2).getString("Power Off"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // No only closes the sheet.
        sheet.findViewById(R.id.no_btn).performClick();
        assertFalse(sheet.isShowing());

        // A second tap on the same row, followed by yes this time, must lead to the save screen.
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertSaveIntent(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertSaveIntent(Intent save) {
        assertEquals(Activity_EditName.class.getName(), save.getComponent().getClassName());
        // test_number is the zero-based position 2. The default of -1 would show up if the extra
        // were absent.
        assertEquals(2, save.getIntExtra("test_number", -1));
        assertEquals("Daikin AC", save.getStringExtra("equipmentname"));
        assertEquals("acno4.txt", save.getStringExtra("remotefilename"));
        assertEquals("Daikin", save.getStringExtra("rmt_brand_name"));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void yesWithAnAdLoadedOpensTheSaveScreenWhenTheAdCloses() {
        ShadowInterstitialAd.loadOne();
        Activity_FindModel activity = Robolectric.buildActivity(Activity_FindModel.class,
                BrandFlowTest.brandIntent(Activity_FindModel.class)).setup().get();
        row(activity.findViewById(R.id.recycler_testapp), 2).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.yes_btn).performClick();
        // The ad gets 1250 ms to show, and the save screen waits for it to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(1, ShadowInterstitialAd.shows);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ShadowInterstitialAd.close();
        // Closing the ad must also close the sheet before the save screen starts.
        assertFalse(sheet.isShowing());
        assertSaveIntent(shadowOf(activity).getNextStartedActivity());
    }

    static Intent editNameIntent() {
        return new Intent().setClassName("com.evtaza.acremotecontrol", Activity_EditName.class.getName())
                .putExtra("test_number", 2).putExtra("equipmentname", "Daikin AC")
                .putExtra("remotefilename", "acno4.txt").putExtra("rmt_brand_name", "Daikin");
    }

    /** Saves test remote 3 of Daikin under the name given and returns the intent that opens it. */
    static Intent saveAs(Activity_EditName activity, String deviceName) throws Exception {
        // Sets the name, grants storage and calls the permission callback directly with 0,
        // PERMISSION_GRANTED, so the save proceeds without a dialog.
        EditText name = activity.findViewById(R.id.ed_device_name);
        name.setText(deviceName);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // Sleeping real time between idles gives work off the main looper time to finish. The loop
        // stops at the first started activity or after 500 rounds of about 10 ms, after which the
        // returned intent may be null.
        for (int wait = 0; wait < 500 && shadowOf(activity).peekNextStartedActivity() == null; wait++) {
            Thread.sleep(10);
            idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editNameSavesTheRemoteEncryptedAndOpensIt() throws Exception {
        Activity_EditName activity = Robolectric.buildActivity(Activity_EditName.class, editNameIntent()).setup().get();
        EditText name = activity.findViewById(R.id.ed_device_name);
        assertEquals("Daikin AC", name.getText().toString());

        // An empty name must be rejected with a toast before any permission is asked for.
        name.setText("");
        activity.findViewById(R.id.save_button).performClick();
        assertEquals("Please enter device name", ShadowToast.getTextOfLatestToast());

        name.setText("Bedroom");
        activity.findViewById(R.id.save_button).performClick();
        // Storage is asked for with request code 1, and the refusal below must show a dialog.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        androidx.appcompat.app.AlertDialog denied = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Drops the intent the dialog's button started, so saveAs reads only the one the save
        // itself starts.
        shadowOf(activity).clearNextStartedActivities();

        Intent open = saveAs(activity, "Bedroom");
        // The saved file is named brand@device@file_test: Daikin, Bedroom and acno4 with test
        // number 2.
        File saved = new File(activity.getFilesDir(), "Favourites/NewRemote/Daikin@Bedroom@acno4_2.txt");
        assertTrue(saved.exists());
        // Loading the file back through loadFavouriteRemote must give the same JSON as the bundled
        // test remote.
        assertEquals(daikinRemote(2).toString(), RemoteLoader.loadFavouriteRemote(activity, saved.getName()).toString());
        assertEquals(Activity_MainRemote.class.getName(), open.getComponent().getClassName());
        assertEquals(saved.getName(), open.getStringExtra("file"));
        assertEquals("Bedroom", open.getStringExtra("rmt_brand_name"));
        assertEquals("Daikin", open.getStringExtra("action_title"));
    }

    @Test
    public void aNameTheFilesCannotHoldIsToldAsNotSaved() throws Exception {
        Activity_EditName activity = Robolectric.buildActivity(Activity_EditName.class, editNameIntent()).setup().get();
        // A slash in the device name must end in the not-saved toast.
        saveAs(activity, "Bed/room");
        assertEquals("Sorry ! Your remote not save check device storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainRemoteDrivesTheSavedRemote() throws Exception {
        Activity_EditName editName = Robolectric.buildActivity(Activity_EditName.class, editNameIntent()).setup().get();
        Intent open = saveAs(editName, "Bedroom");
        // The emitter feature is switched on before the remote screen is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, true);
        Activity_MainRemote remote = Robolectric.buildActivity(Activity_MainRemote.class, open).setup().get();
        JSONObject codes = daikinRemote(2);
        TextView temperature = remote.findViewById(R.id.id_tempture);
        TextView fan = remote.findViewById(R.id.id_speed_view);
        // Before power is pressed, the temperature label reads Off.
        assertEquals("Off", temperature.getText().toString());

        remote.findViewById(R.id.id_power).performClick();
        // Power On sets the display to 24° C and shows the fan label.
        assertSentCycles(codes.getString("Power On"));
        assertEquals("24° C", temperature.getText().toString());
        assertEquals(View.VISIBLE, fan.getVisibility());

        // Keys are composed as C, the temperature, F and the fan step, so 25 with fan 1 sends
        // C25F1.
        remote.findViewById(R.id.id_tempture_up).performClick();
        assertSentCycles(codes.getString("C25F1"));
        assertEquals("25° C", temperature.getText().toString());
        remote.findViewById(R.id.id_tempture_down).performClick();
        assertSentCycles(codes.getString("C24F1"));
        // After two fan presses the key is C24F2 and the label reads Fan Medium.
        remote.findViewById(R.id.id_speed).performClick();
        remote.findViewById(R.id.id_speed).performClick();
        assertSentCycles(codes.getString("C24F2"));
        assertEquals("Fan Medium", fan.getText().toString());
        remote.findViewById(R.id.id_swing).performClick();
        assertSentCycles(codes.getString("Swing 1"));

        // Power Off sets the label back to Off and hides the fan label.
        remote.findViewById(R.id.id_power).performClick();
        assertSentCycles(codes.getString("Power Off"));
        assertEquals("Off", temperature.getText().toString());
        assertEquals(View.GONE, fan.getVisibility());

        // Back must finish both the remote screen and the save screen that opened it.
        remote.onBackPressed();
        assertTrue(remote.isFinishing());
        assertTrue(editName.isFinishing());
    }
}
