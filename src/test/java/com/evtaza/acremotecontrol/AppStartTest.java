/*
 * Starts the app the way its launcher entry does and checks the splash timing under Robolectric's
 * paused main looper, where idleFor moves the clock by hand. The first test finds the launcher
 * activity through the package manager, expects nothing started at 3400 ms and the main list by
 * 3500 ms, then opens that list and prints its visible texts. The other two check that back during
 * the splash starts nothing, and that an ad paused before it shows still shows and opens the list
 * when it is closed.
 */
package com.evtaza.acremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.evtaza.acremotecontrol.appactivities.Activity_FirstIntro;
import com.evtaza.acremotecontrol.appactivities.Activity_MainList;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 1, and the README's start command: the app as its launcher entry starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheMainListAfterThreeAndAHalfSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MainApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity, so a
        // wrong launcher entry fails here rather than inside buildActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Together with the 100 ms below, this pins the start of the next screen to the window
        // between 3400 and 3500 ms after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        // peekNextStartedActivity leaves the queue as it is, so the getNextStartedActivity call
        // below still sees the same intent.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_MainList.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity reached = Robolectric.buildActivity(Activity_MainList.class, next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(reached.getWindow().getDecorView(), texts);
        System.out.println("Started " + launcher.getSimpleName() + ", reached "
                + reached.getClass().getSimpleName() + ", showing:" + texts);
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<Activity_FirstIntro> splash = Robolectric.buildActivity(Activity_FirstIntro.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        // Destroying the splash and then idling 5000 ms, well past the 3500 ms mark, shows that
        // the pending start is dropped and not merely delayed.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowInterstitialAd.class)
    public void anAdPausedBeforeItShowsStillShowsAndItsCloseOpensTheList() {
        ShadowInterstitialAd.loadOne();
        ActivityController<Activity_FirstIntro> splash = Robolectric.buildActivity(Activity_FirstIntro.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Pausing and resuming right at the 3500 ms mark, before the ad has had its 1250 ms,
        // checks that the ad survives the interruption.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(1, ShadowInterstitialAd.shows);
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());

        ShadowInterstitialAd.close();
        assertEquals(Activity_MainList.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    /**
     * Depth-first walk that appends each non-empty TextView text on its own indented line. A view
     * that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with all of its children,
     * so hidden text never reaches the printout.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
