package com.allarix.wp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Starts one entry of the app under Robolectric, as Android would, and prints what it shows:
 * mvn -q test -Dtest=Start -Dentry=NAME (wallpaper, settings, free, shuffle, themes, randomize,
 * screenshot, weather). Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String entry = System.getProperty("entry", "wallpaper");
        say("== entry: " + entry);
        switch (entry) {
            case "wallpaper": wallpaper(); break;
            case "settings": settings(); break;
            case "free": free(); break;
            case "shuffle": shuffle(); break;
            case "themes": themes(); break;
            case "randomize": randomize(); break;
            case "screenshot": screenshot(); break;
            case "weather": weather(); break;
            default: throw new IllegalArgumentException("unknown entry " + entry);
        }
        say("== done");
    }

    // ---------------------------------------------------------------- entries

    static void wallpaper() throws Exception {
    }

    static void settings() throws Exception {
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        PreferenceActivity a = launch(com.allarix.wp.settings.SettingsActivityPro.class);
        printScreen(a);

        say("-- Time Type: pick \"Fixed time of day\" (1), then \"Follow the clock\" (0)");
        for (int which : new int[] { 1, 0 }) {
            clickPref(a, "SHARED_PREFS_TIME_TYPE");
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
            shadowOf(Looper.getMainLooper()).idle();
            say("  Time Type = " + prefs.getString("SHARED_PREFS_TIME_TYPE", null)
                    + ", Time of Day enabled: " + a.findPreference("SHARED_PREFS_TIME_OF_DAY").isEnabled());
        }

        say("-- drag Sand Height to 80 and let go");
        View row = prefRow(a, "SHARED_PREFS_SAND_HEIGHT");
        android.widget.SeekBar bar = (android.widget.SeekBar) row.findViewById(com.allarix.papersea.R.id.slider_bar);
        bar.setProgress(80);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        say("  slider row shows " + ((TextView) prefRow(a, "SHARED_PREFS_SAND_HEIGHT")
                .findViewById(com.allarix.papersea.R.id.slider_cur)).getText());

        say("-- Sand Color: open the palette and pick its 10th colour");
        clickPref(a, "SHARED_PREFS_COLOR_SAND");
        AlertDialog palette = (AlertDialog) ShadowDialog.getLatestDialog();
        say("  " + shadowOf(palette).getTitle() + ": " + palette.getListView().getAdapter().getCount()
                + " colours, 10th " + palette.getListView().getAdapter().getItem(9));
        shadowOf(palette).clickOnItem(9);
        shadowOf(Looper.getMainLooper()).idle();

        com.allarix.wp.settings.MyParams params = new com.allarix.wp.settings.MyParams();
        boolean refresh = params.update(app(), prefs, "SHARED_PREFS_COLOR_SAND", false);
        say("  MyParams.update: refresh " + refresh + ", hillsHeight " + params.hillsHeight
                + ", sand colour " + String.format("#%08x", params.getColorScale(
                        com.allarix.wp.settings.MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_SAND).intColor));

        say("-- uncheck Settings icon");
        android.content.ComponentName proxy = new android.content.ComponentName(app(),
                com.allarix.wp.settings.SettingsProxy.class);
        say("  before: getComponentEnabledSetting(SettingsProxy) = "
                + app().getPackageManager().getComponentEnabledSetting(proxy));
        clickPref(a, "ICON_PROXY_SETTINGS");
        say("  ICON_PROXY_SETTINGS = " + prefs.getBoolean("ICON_PROXY_SETTINGS", true)
                + ", getComponentEnabledSetting(SettingsProxy) = "
                + app().getPackageManager().getComponentEnabledSetting(proxy)
                + " (" + android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED + " is disabled)");

        say("-- custom location on, latitude left empty, longitude 16.4");
        android.location.LocationManager lm = (android.location.LocationManager)
                app().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location net = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        net.setLatitude(40.7);
        net.setLongitude(-74.0);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, net);
        say("  network location " + net.getLatitude() + ", " + net.getLongitude());
        clickPref(a, "SHARED_PREFS_CUSTOM_LOCATION");
        enterText(a, "SHARED_PREFS_CUSTOM_LOCATION_LAT", "");
        enterText(a, "SHARED_PREFS_CUSTOM_LOCATION_LON", "16.4");
        printPrefs((PreferenceGroup) a.findPreference("SHARED_PREFS_CUSTOM_LOCATION").getParent(), "  ");
        com.allarix.wp.gl.LocManager loc = new com.allarix.wp.gl.LocManager(app());
        say("  LocManager.getLoc() = " + loc.getLoc().toDisplayString());
        enterText(a, "SHARED_PREFS_CUSTOM_LOCATION_LAT", "48.2");
        say("  latitude 48.2 -> LocManager.getLoc() = " + loc.getLoc().toDisplayString());
        loc.shutdown();

        say("-- tap Themes, Randomize, Screenshot");
        for (String key : new String[] { "KEY_ThemeManager", "KEY_Randomize", "KEY_ScreenShot" }) {
            clickPref(a, key);
            Intent started = nextStarted();
            say("  " + key + " starts " + (started != null ? started.getComponent().getClassName() : null));
        }

        say("-- tap Full version");
        clickPref(a, "SHARED_PREFS_BUY");
        printDialog();
        ShadowDialog.getLatestDialog().dismiss();

        printScreen(a);
    }

    /** The row view that the settings list shows for key. */
    private static View prefRow(PreferenceActivity a, String key) {
        ListView lv = a.getListView();
        int pos = prefPosition(a, key);
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static int prefPosition(PreferenceActivity a, String key) {
        Preference pref = a.findPreference(key);
        android.widget.ListAdapter adapter = a.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                return i;
            }
        }
        throw new IllegalStateException(key + " is not on the screen");
    }

    /** Taps the row of key in the settings list. */
    private static void clickPref(PreferenceActivity a, String key) {
        ListView lv = a.getListView();
        int pos = prefPosition(a, key);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the text preference of key, types text and presses OK. */
    private static void enterText(PreferenceActivity a, String key, String text) {
        clickPref(a, key);
        ((android.preference.EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void free() throws Exception {
    }

    static void shuffle() throws Exception {
    }

    static void themes() throws Exception {
    }

    static void randomize() throws Exception {
    }

    static void screenshot() throws Exception {
    }

    static void weather() throws Exception {
    }

    // ---------------------------------------------------------------- helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void say(String s) {
        System.out.println(s);
    }

    /** Lets time pass on the device clock and runs what the main looper has due. */
    static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The next activity that the app asked Android to start, or null. */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Prints an activity's screen: its preferences or its views, and any dialog on top. */
    static void printScreen(Activity a) {
        say("-- screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        if (a instanceof PreferenceActivity && ((PreferenceActivity) a).getPreferenceScreen() != null) {
            printPrefs(((PreferenceActivity) a).getPreferenceScreen(), "  ");
        } else if (a.getWindow() != null) {
            printView(a.getWindow().getDecorView(), "  ");
        }
        printDialog();
    }

    static void printPrefs(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            say(indent + p.getTitle() + " [" + p.getKey() + "]"
                    + (p.getKey() != null && p.getSharedPreferences() != null
                        ? " = " + p.getSharedPreferences().getAll().get(p.getKey()) : "")
                    + (p.getSummary() != null ? " : " + p.getSummary() : "")
                    + (p.isEnabled() ? "" : " (disabled)"));
            if (p instanceof PreferenceGroup) {
                printPrefs((PreferenceGroup) p, indent + "  ");
            }
        }
    }

    static void printView(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            say(indent + "[" + (b.isChecked() ? "x" : " ") + "] " + b.getText());
        } else if (v instanceof Button) {
            say(indent + "<" + ((Button) v).getText() + ">");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                say(indent + t);
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            say(indent + "image " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) v).getDrawable().getIntrinsicHeight());
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                say(indent + "- " + lv.getAdapter().getItem(i));
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printView(g.getChildAt(i), indent + "  ");
            }
        }
    }

    static void printDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            say("-- dialog");
            if (d instanceof AlertDialog) {
                AlertDialog ad = (AlertDialog) d;
                say("  " + shadowOf(ad).getTitle());
                say("  " + shadowOf(ad).getMessage());
                for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
                    Button b = ad.getButton(which);
                    if (b != null && b.getVisibility() == View.VISIBLE) {
                        say("  <" + b.getText() + ">");
                    }
                }
            } else if (d.getWindow() != null) {
                printView(d.getWindow().getDecorView(), "  ");
            }
        }
    }
}
