/*
 * Launches one entry point of the app under Robolectric, picked by the entry system property, and
 * prints what it shows to standard output. For the wallpaper entry, it binds the service found in
 * the manifest, calls the engine and renderer callbacks in device order, and steps 33 ms frames.
 * At each step it prints the clock, the model counts and the layer pans. The activity entries are
 * printed through printScreen, which walks preference screens, view trees and any dialog on top.
 * The shuffle entry compares prefs before and after. The weather entry polls a local stub server
 * until a result or an error appears.
 */
package com.allarix.wp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allarix.wp.gl.Scene;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.service.MyService;
import com.allarix.wp.settings.MyPrefEnums.PrefEnum;
import com.allarix.wp.stubs.WeatherStub;
import com.allarix.wp.weather.WeatherClient;
import com.allarix.wp.weather.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts one entry of the app under Robolectric, as Android would, and prints what it shows:
 * mvn -q test -Dtest=Start -Dentry=NAME (wallpaper, settings, free, shuffle, themes, randomize, screenshot,
 * weather). What a user does after that is for the tests. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // With no entry property set, the wallpaper entry runs.
        String entry = System.getProperty("entry", "wallpaper");
        say("== entry: " + entry);
        switch (entry) {
            case "wallpaper": wallpaper(); break;
            case "settings": printScreen(launch(com.allarix.wp.settings.SettingsActivityPro.class, null)); break;
            case "free": free(); break;
            case "shuffle": shuffle(); break;
            case "themes": printScreen(launch(com.allarix.wp.settings.ThemeManager.class, null)); break;
            case "randomize": printScreen(launch(com.allarix.wp.settings.RandomizeActivity.class, null)); break;
            case "screenshot": printScreen(launch(com.allarix.wp.settings.ScreenShotActivity.class, null)); break;
            case "weather": weather(); break;
            // An unknown entry throws, so the run fails instead of printing nothing.
            default: throw new IllegalArgumentException("unknown entry " + entry);
        }
        say("== done");
    }

    static void wallpaper() throws Exception {
        // Android finds the wallpaper service in the manifest, binds it and creates its engine.
        Intent bind = new Intent(MyService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        // The first service answering the wallpaper interface in this package is the one used.
        android.content.pm.ServiceInfo si = app().getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        say("service " + si.name + " (permission " + si.permission + ")");
        MyService service = Robolectric.setupService(Class.forName(si.name).asSubclass(MyService.class));
        MyService.GLEngine engine = (MyService.GLEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // Unlike the tests, onSurfaceCreated is also called, matching the order in which Android
        // calls the engine.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), android.graphics.PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);

        // The runner stands in for the device's GL thread: surface, then frames.
        JokoRenderer r = engine.getRenderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        // One frame is drawn before the scene is read.
        frames(r, 1);
        Scene scene = (Scene) r.getScene();
        printScene(scene, true);
        say("-- frames");
        // Three batches of 10 frames, each batch advancing the clock by 330 ms.
        for (int i = 0; i < 3; i++) {
            frames(r, 10);
            printScene(scene, false);
        }

        say("-- the launcher's page offsets");
        for (float offset : new float[] { 0f, 0.5f, 1f }) {
            // An x step of 0.25 means five pages, so 0, 0.5 and 1 are the first, middle and last
            // pages.
            engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            frames(r, 1);
            say(String.format(java.util.Locale.US, "  offset %.1f: pan Hills %.3f Clouds %.3f Back %.3f", offset,
                    scene.getPanOffset(Model.Layer.Hills), scene.getPanOffset(Model.Layer.Clouds),
                    scene.getPanOffset(Model.Layer.Back)));
        }

        say("-- hidden for 30 frames, then shown for 10");
        printScene(scene, false);
        for (boolean visible : new boolean[] { false, true }) {
            engine.onVisibilityChanged(visible);
            // Hidden for 30 frames, then visible for 10, with the scene printed after each phase.
            frames(r, visible ? 10 : 30);
            printScene(scene, false);
        }

        say("-- destroyed");
        // The engine is hidden before it is destroyed, and the scene is printed after the service
        // is destroyed.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        service.onDestroy();
        printScene(scene, true);
    }

    /** n frames, each after 33 ms of device time. */
    static void frames(JokoRenderer r, int n) {
        for (int i = 0; i < n; i++) {
            // The clock is advanced before idling the looper, so delayed messages due by then run
            // before the frame is drawn.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(33));
            shadowOf(Looper.getMainLooper()).idle();
            r.onDrawFrame(null);
        }
    }

    /** The clock, the models (by class where asked) and the first model of each moving class. */
    static void printScene(Scene scene, boolean byClass) {
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        StringBuilder movers = new StringBuilder();
        for (Model m : scene.models) {
            String name = m.getClass().getSimpleName();
            // merge returns 1 only on the first model of a class, so only the first model of each
            // mover class gets its position printed.
            if (counts.merge(name, 1, Integer::sum) == 1 && name.matches("Shark|Fish|Turtle|Crab|Bubble")) {
                movers.append(String.format(java.util.Locale.US, "  %s(%.3f, %.3f)", name, m.x, m.y));
            }
        }
        say("  clock " + scene.mCurrentTime + " ms, " + scene.models.size() + " models"
                + (byClass ? " by class " + counts : "") + movers);
    }

    /** The launcher icon SettingsProxy, followed to the activity it starts. */
    static void free() {
        // The package's launch intent is given to SettingsProxy, and the activity that
        // SettingsProxy starts is then launched with the intent it sent.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity proxy = launch(com.allarix.wp.settings.SettingsProxy.class, launcher);
        Intent next = shadowOf(app()).getNextStartedActivity();
        say("SettingsProxy finishing " + proxy.isFinishing() + ", started " + next.getComponent().getClassName());
        printScreen(launch(com.allarix.wp.settings.SettingsActivityFree.class, next));
    }

    /** The Shuffle launcher entry; prints each preference it changed. */
    static void shuffle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // A snapshot of all prefs taken before Shuffle runs, for the comparison below.
        java.util.Map<String, ?> before = prefs.getAll();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), com.allarix.wp.settings.Shuffle.class);
        android.content.pm.PackageManager pm = app().getPackageManager();
        say("launcher icon " + pm.resolveActivity(launcher, 0).loadLabel(pm));
        say(launch(com.allarix.wp.settings.Shuffle.class, launcher).isFinishing() ? "finished" : "still open");
        for (PrefEnum p : PrefEnum.values()) {
            Object was = before.get(p.getName()), now = prefs.getAll().get(p.getName());
            // Only prefs that now hold a new value are printed, and a missing earlier value prints
            // as "default". Removed keys are not printed.
            if (now != null && !now.equals(was)) {
                say("  " + p.getDisplayName() + ": " + (was != null ? was : "default") + " -> " + now);
            }
        }
    }

    /** Fetches the weather for one custom location from the stand-in in stubs/, ticking as frames would. */
    static void weather() throws Exception {
        WeatherStub stub = WeatherStub.start();
        // The system property points the weather client at the stub instead of a real service.
        System.setProperty("weather.api.base", stub.baseUrl());
        say("stand-in weather server (not the real service) at " + stub.baseUrl());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("SHARED_PREFS_CUSTOM_LOCATION", true)
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LAT", "48.86")
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LON", "2.35").commit();
        SharedPreferences wp = WeatherService.getWeatherPrefs(app());
        Scene scene = (Scene) com.allarix.wp.service.MyRenderer.generate(app(), false, 0).getScene();
        WeatherClient client = new WeatherClient(app(), scene);
        // Polling stops after a result, after an error, or after 750 rounds of about 20 ms,
        // roughly 15 seconds.
        for (int i = 0; i < 750 && client.getResultCount() == 0
                && WeatherService.getErrorState(wp) == WeatherService.WeatherError.None; i++) {
            // Idling first lets callbacks posted to the main looper run before the next update.
            shadowOf(Looper.getMainLooper()).idle();
            client.update();
            Thread.sleep(20);
        }
        say("location " + client.getLoc().toDisplayString() + ": " + client.getLastItem()
                + ", error " + WeatherService.getErrorState(wp) + " \"" + WeatherService.getErrorString(wp) + "\"");
        client.shutdown();
        stub.stop();
        // The property is cleared after the client and the stub stop, so later code in the same
        // JVM is not pointed at the stopped stub.
        System.clearProperty("weather.api.base");
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void say(String s) {
        System.out.println(s);
    }

    /** Starts the activity with intent, or with the plain intent for cls where intent is null. */
    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Prints an activity's screen: its preferences or its views, and any dialog on top. */
    static void printScreen(Activity a) {
        say("-- screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        // A preference activity with a screen prints its preferences. Any other activity with a
        // window prints its view tree.
        if (a instanceof PreferenceActivity && ((PreferenceActivity) a).getPreferenceScreen() != null) {
            printPrefs(((PreferenceActivity) a).getPreferenceScreen(), "  ");
        } else if (a.getWindow() != null) {
            printView(a.getWindow().getDecorView(), "  ");
        }
        // The dialog is printed only if the most recent one is an AlertDialog that is still
        // showing, and only its visible buttons are listed.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
            say("-- dialog " + shadowOf(ad).getTitle() + ": " + shadowOf(ad).getMessage());
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
                if (ad.getButton(which).getVisibility() == View.VISIBLE) {
                    say("  <" + ad.getButton(which).getText() + ">");
                }
            }
        }
    }

    static void printPrefs(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            android.preference.Preference p = group.getPreference(i);
            // The key and stored value are printed only where both a key and SharedPreferences
            // exist. A value of null means nothing is stored yet.
            say(indent + p.getTitle() + (p.getKey() != null && p.getSharedPreferences() != null
                    ? " [" + p.getKey() + "] = " + p.getSharedPreferences().getAll().get(p.getKey()) : "")
                    + (p.getSummary() != null ? " : " + p.getSummary() : "")
                    + (p.isEnabled() || p instanceof PreferenceGroup ? "" : " (disabled)"));
            if (p instanceof PreferenceGroup) {
                printPrefs((PreferenceGroup) p, indent + "  ");
            }
        }
    }

    static void printView(View v, String indent) {
        // An invisible view is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            CharSequence t = ((TextView) v).getText();
            // Check boxes and switches print as [x] or [ ], buttons print in angle brackets, and
            // other text prints as it is.
            say(indent + (v instanceof CompoundButton ? "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + t
                    : v instanceof Button ? "<" + t + ">" : t));
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            say(indent + "image " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) v).getDrawable().getIntrinsicHeight());
        }
        // A ListView prints its adapter's items instead of walking its child views.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                say(indent + "- " + ((ListView) v).getAdapter().getItem(i));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printView(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
