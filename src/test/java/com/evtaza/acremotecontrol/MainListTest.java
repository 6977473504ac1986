/*
 * Checks the home screen that lists saved remotes. A remote file written to Favourites/NewRemote
 * shows as a row named by its device part and opens the remote screen, while an empty folder shows
 * the no-remote view. A refused storage permission leads to this app's settings page, and the
 * drawer, the exit question and the add-new button are checked too. start builds the screen with
 * or without the storage permission and drops whatever the screen started during setup, so each
 * test sees only the intents its own actions cause.
 */
package com.evtaza.acremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.acremotecontrol.appactivities.Activity_EditName;
import com.evtaza.acremotecontrol.appactivities.Activity_MainList;
import com.evtaza.acremotecontrol.appactivities.Activity_MainRemote;
import com.evtaza.acremotecontrol.appactivities.Activity_NamesList;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 6: the saved remotes, the drawer, exit and "add new". */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The permission must be granted before buildActivity, since the screen checks it during
     * setup.
     */
    private Activity_MainList start(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Activity_MainList activity = Robolectric.buildActivity(Activity_MainList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The drawer slides as it is drawn, which Robolectric does not do: step it frame by frame. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, close to one second, with computeScroll after each frame moving the
        // drawer's slide forward by hand.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private void saveRemote(String fileName) throws Exception {
        // Writes test remote 0 of Daikin into the folder the list reads, under the file name
        // given.
        File dir = new File(app.getFilesDir(), "Favourites/NewRemote");
        String remote = RemoteFlowTest.daikinRemote(0).toString();
        Activity_EditName.saveRemote(remote, dir, new File(dir, fileName));
    }

    @Test
    public void savedRemotesAreListedByDeviceNameAndOpen() throws Exception {
        // The file name's parts are the brand Daikin, the device Bedroom and acno4_0, joined by @.
        saveRemote("Daikin@Bedroom@acno4_0.txt");
        Activity_MainList activity = start(true);

        RecyclerView list = activity.findViewById(R.id.listSavedRemote);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yes_remote).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_remote).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Bedroom", ((TextView) row.findViewById(R.id.home_list_title)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_MainRemote.class.getName(), opened.getComponent().getClassName());
        // The extras carry the full file name, the device part under rmt_brand_name and the brand
        // part under action_title.
        assertEquals("Daikin@Bedroom@acno4_0.txt", opened.getStringExtra("file"));
        assertEquals("Bedroom", opened.getStringExtra("rmt_brand_name"));
        assertEquals("Daikin", opened.getStringExtra("action_title"));
    }

    @Test
    public void noSavedRemoteShowsTheNoRemoteView() {
        Activity_MainList activity = start(true);
        assertEquals(View.GONE, activity.findViewById(R.id.yes_remote).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_remote).getVisibility());
    }

    @Test
    public void deniedStorageOffersThisAppsSettings() {
        Activity_MainList activity = start(false);
        // Without the grant, setup asks for storage with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // -1 is PackageManager.PERMISSION_DENIED, so this reports a refused request to the screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This app needs storage permission for storing your remote in your storage.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must open this app's details page in Settings. The idle runs any
        // work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.evtaza.acremotecontrol", settings.getDataString());
    }

    @Test
    public void drawerOpensFromTheToolbarAndSharesTheApp() {
        Activity_MainList activity = start(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // android.R.id.home is the id the toolbar's navigation button reports as a menu item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the navigation menu's listener, as a tap on the
        // share item would.
        nav.getMenu().performIdentifierAction(R.id.share_app, 0);
        settle(drawer);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out AC Remote Controller app:\n"
                + "https://play.google.com/store/apps/details?id=com.evtaza.acremotecontrol",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // After the share item is chosen, the drawer must be closed again.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backAsksBeforeExitingAndClosesAnOpenDrawerFirst() {
        Activity_MainList activity = start(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // With the drawer open, back only closes it. A null latest alert dialog shows no exit
        // question has appeared yet.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());
        // The negative answer keeps the screen, and the positive one below finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addNewOpensTheBrandListOnlyWithStoragePermission() {
        // Without storage permission, add-new starts nothing. After the grant, the same button
        // opens the brand list.
        Activity_MainList activity = start(false);
        activity.findViewById(R.id.add_new).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.add_new).performClick();
        assertEquals(Activity_NamesList.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
