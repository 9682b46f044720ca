/*
 * Checks the launch paths of the free settings screen, the randomize proxy and the pro check under
 * Robolectric. With no wallpaper set, the free screen's dialog leads through OpenActivity to the
 * live wallpaper preview for MyServicePaperseaPro. With that wallpaper set, the dialog offers the
 * pro store page instead. Each test reads the latest AlertDialog and the application's queue of
 * started activities, so the main looper is idled after each launch or click to let posted work
 * run.
 */
package com.allarix.wp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.allarix.wp.gl.SceneTest;
import com.allarix.wp.lib.gl.OpenActivity;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.service.MyServicePaperseaPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityFreeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling after setup lets the activity show its dialog before the test reads it.
     */
    private SettingsActivityFree launchFree() {
        SettingsActivityFree a = Robolectric.buildActivity(SettingsActivityFree.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks the positive button of the most recent dialog and idles the looper so the click's
     * effects have run. The dialog is returned.
     */
    private AlertDialog clickPositive() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void unsetWallpaperLeadsToThePreviewOfThisService() {
        SettingsActivityFree free = launchFree();
        // The message is the CurrentNotSetFormatShort string formatted with "Underwater Scene",
        // shown because no wallpaper is set in a fresh environment.
        assertEquals(app.getString(com.allarix.papersea.R.string.CurrentNotSetFormatShort, "Underwater Scene"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        clickPositive();
        assertTrue(free.isFinishing());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());

        // OpenActivity is started from the captured intent so that its own start-up runs and
        // queues the preview intent checked next.
        OpenActivity opener = Robolectric.buildActivity(OpenActivity.class, open).setup().get();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, MyServicePaperseaPro.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(opener.isFinishing());
    }

    @Test
    public void cancellingTheSetWallpaperDialogFinishes() {
        SettingsActivityFree free = launchFree();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(free.isFinishing());
        // A null next activity means cancelling started nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withThisWallpaperSetTheProOfferOpensTheStorePage() throws Exception {
        // Robolectric requires this permission before setWallpaperComponent, and
        // Util.isWallpaperSet must then see the wallpaper.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MyServicePaperseaPro.class));
        assertTrue(Util.isWallpaperSet(app));

        SettingsActivityFree free = launchFree();
        assertEquals(app.getString(com.allarix.papersea.R.string.ShowProMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickPositive();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store link targets the pro package id in market: form.
        assertEquals("market://details?id=com.allarix.paperseapro", store.getDataString());
        assertTrue(free.isFinishing());
    }

    @Test
    public void randomizeProxyOpensTheRandomizeScreenAndFinishes() {
        RandomizeProxy proxy = Robolectric.buildActivity(RandomizeProxy.class).setup().get();
        assertEquals(RandomizeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void isProHoldsOnlyInTheProPackage() {
        // The plain application is not pro. SceneTest.proContext() reports the pro package and is.
        assertFalse(Util.isPro(app));
        assertTrue(Util.isPro(SceneTest.proContext()));
    }
}
