/*
 * Pins how the remote screen picks the key to send for Fan, Swing and Temp in each config format
 * of Daikin's test remotes. It also covers the conversion of codes that begin with 0000 and the
 * find-model screen's Power Off sends. powerOn saves a chosen test remote, opens the remote screen
 * on that file and presses power once, leaving remote and codes set for the helpers. Each test
 * then counts presses from 24° C and checks the last send and the labels.
 */
package com.evtaza.acremotecontrol;

import static com.evtaza.acremotecontrol.RemoteFlowTest.assertSent;
import static com.evtaza.acremotecontrol.RemoteFlowTest.assertSentCycles;
import static com.evtaza.acremotecontrol.RemoteFlowTest.daikinRemote;
import static com.evtaza.acremotecontrol.RemoteFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the remote rests on: the key each config format sends for Fan, Swing and Temp, with
 * their wrap and clamp; the "0000" code conversion; the forms of Power Off in Activity_FindModel.
 * Daikin's file holds test remote 0 raw with type, 1 raw, 2 json, 3 plain keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsumerIrManager.class)
public class RemoteRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity_MainRemote remote;
    private JSONObject codes;

    @Before
    public void clearEmitter() {
        ShadowConsumerIrManager.clear();
        // The feature is switched on before every test; the emitter test turns it off again before
        // powerOn.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, true);
    }

    private void powerOn(int test) throws Exception {
        codes = daikinRemote(test);
        File dir = new File(app.getFilesDir(), "Favourites/NewRemote");
        // The file name follows the brand@device@file_test pattern, and the intent below opens it
        // through its file extra alone.
        Activity_EditName.saveRemote(codes.toString(), dir, new File(dir, "Daikin@Test@acno4_" + test + ".txt"));
        remote = Robolectric.buildActivity(Activity_MainRemote.class, new Intent(app, Activity_MainRemote.class)
                .putExtra("file", "Daikin@Test@acno4_" + test + ".txt")).setup().get();
        press(R.id.id_power, 1);
    }

    private void press(int control, int times) {
        for (int i = 0; i < times; i++) {
            remote.findViewById(control).performClick();
        }
    }

    private String label(int view) {
        return ((TextView) remote.findViewById(view)).getText().toString();
    }

    /**
     * Raw codes are used as is: every word is a duration, sent at 40000 Hz with no frequency word.
     */
    private void assertSentRaw(String key) throws Exception {
        String[] words = codes.getString(key).split(",");
        int[] pattern = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            pattern[i] = Integer.parseInt(words[i]);
        }
        assertSent(40000, pattern);
    }

    private void assertSentCode(String key) throws Exception {
        String code = codes.getString(key);
        // A code that starts with "0000 " is turned into frequency,counts form through
        // buildCodeString before the cycle check.
        assertSentCycles(code.startsWith("0000 ") ? RemoteLoader.buildCodeString(code) : code);
    }

    @Test
    public void rawWithTypeCyclesItsListsFromFanMediumAndClampsTempToTheConfigBounds() throws Exception {
        powerOn(0);
        // Starting from Fan Medium after power on, one press gives Fan High and the next gives Fan
        // Auto.
        press(R.id.id_speed, 1);
        assertSentRaw("Fan High");
        press(R.id.id_speed, 1);
        assertSentRaw("Fan Auto");
        assertEquals("Fan Auto", label(R.id.id_speed_view));
        press(R.id.id_swing, 1);
        assertSentRaw("swing up");

        // 24 - 9 would be 15, but the key and label stop at 16. 16 + 15 would be 31, and they stop
        // at 30.
        press(R.id.id_tempture_down, 9);
        assertSentRaw("Temp 16");
        assertEquals("16° C", label(R.id.id_tempture));
        press(R.id.id_tempture_up, 15);
        assertSentRaw("Temp 30");
        assertEquals("30° C", label(R.id.id_tempture));
    }

    @Test
    public void rawAloneStepsFixedKeysAndHoldsTheFloor() throws Exception {
        powerOn(1);
        press(R.id.id_speed, 1);
        assertSentCode("Fan Low");
        // Four more presses still send Fan Low and keep its label.
        press(R.id.id_speed, 4);
        assertSentCode("Fan Low");
        assertEquals("Fan Low", label(R.id.id_speed_view));
        // Swing alternates, sending Swing Off and then Swing On.
        press(R.id.id_swing, 1);
        assertSentCode("Swing Off");
        press(R.id.id_swing, 1);
        assertSentCode("Swing On");

        press(R.id.id_tempture_up, 1);
        assertSentCode("Temp Up");
        assertEquals("25° C", label(R.id.id_tempture));
        // 25 - 8 would be 17, but the label holds at 18.
        press(R.id.id_tempture_down, 8);
        assertSentCode("Temp Down");
        assertEquals("18° C", label(R.id.id_tempture));
    }

    @Test
    public void jsonComposesTemperatureAndFanAndSendsNothingPastThirty() throws Exception {
        powerOn(2);
        // Five fan presses come back around to fan 1, so the key is C24F1.
        press(R.id.id_speed, 5);
        assertSentCode("C24F1");
        // 24 - 7 would be 17, but the key is C18F1.
        press(R.id.id_tempture_down, 7);
        assertSentCode("C18F1");
        press(R.id.id_swing, 2);
        assertSentCode("Swing 2");

        // 18 + 12 is 30, which sends C30F1. One more press sends nothing, so the recorded count is
        // unchanged and the label stays 30.
        press(R.id.id_tempture_up, 12);
        assertSentCode("C30F1");
        int sent = ShadowConsumerIrManager.patterns.size();
        press(R.id.id_tempture_up, 1);
        assertEquals(sent, ShadowConsumerIrManager.patterns.size());
        assertEquals("30° C", label(R.id.id_tempture));
    }

    @Test
    public void powerOnAgainStartsAt24WhateverTheTemperatureWas() throws Exception {
        powerOn(2);
        press(R.id.id_tempture_up, 3);
        // The two power presses turn the unit off and on again, which resets 27 back to 24.
        press(R.id.id_power, 2);
        assertEquals("24° C", label(R.id.id_tempture));
        press(R.id.id_tempture_up, 1);
        assertSentCode("C25F1");
        assertEquals("25° C", label(R.id.id_tempture));
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void theSixthPressShowsALoadedAdAndClosingItLoadsTheNext() throws Exception {
        ShadowInterstitialAd.loadOne();
        powerOn(3);
        // Power is press one and the five downs are presses two to six. 2250 ms gives the ad time
        // to show.
        press(R.id.id_tempture_down, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
        assertEquals(1, ShadowInterstitialAd.shows);
        ShadowInterstitialAd.close();
        // Closing the ad must load the next one, which brings the count to 2.
        assertEquals(2, ShadowInterstitialAd.loads);
    }

    @Test
    public void plainKeysNameTheCoolTemperature() throws Exception {
        powerOn(3);
        // 24 - 1 is 23, sent under the plain key "Cool Temp 23".
        press(R.id.id_tempture_down, 1);
        assertSentCode("Cool Temp 23");
        // Three fan presses land on Fan High.
        press(R.id.id_speed, 3);
        assertSentCode("Fan High");
        press(R.id.id_swing, 1);
        assertSentCode("Swing 1");
    }

    @Test
    public void aDeviceWithoutEmitterIsWarnedAndTheCodeStillGoes() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, false);
        powerOn(3);
        // The warning toast appears, and Power On is still recorded as sent.
        assertEquals("Your Device does not have IR Sensor", ShadowToast.getTextOfLatestToast());
        assertSentCode("Power On");
    }

    @Test
    public void buildCodeStringGivesTheFrequencyThenTheCountsFromTheFifthWord() {
        // The words from the fifth on are read as hexadecimal counts, so 0156 is 342 and 05F1 is
        // 1521, each followed by a comma. The frequency 38028 comes first.
        assertEquals("38028,342,171,21,1521,", RemoteLoader.buildCodeString("0000 006D 0002 0000 0156 00AB 0015 05F1"));
    }

    @Test
    public void findModelSendsRawPowerOffAt40000AndConvertsZeroZeroCodes() throws Exception {
        Activity_FindModel activity = Robolectric.buildActivity(Activity_FindModel.class,
                BrandFlowTest.brandIntent(Activity_FindModel.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_testapp);
        // Row 0 is the raw-with-type remote, so its Power Off words must go out unchanged at 40000
        // Hz.
        row(list, 0).performClick();
        codes = daikinRemote(0);
        assertSentRaw("Power Off");

        row(list, 3).performClick();
        codes = daikinRemote(3);
        // Confirms this Power Off really has the 0000 form before checking that it was converted.
        assertTrue(codes.getString("Power Off").startsWith("0000 006D "));
        assertSentCode("Power Off");
    }
}
