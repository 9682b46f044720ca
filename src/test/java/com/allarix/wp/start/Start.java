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
        com.allarix.wp.stubs.WeatherStub stub = com.allarix.wp.stubs.WeatherStub.start();
        System.setProperty("weather.api.base", stub.baseUrl());
        say("-- stand-in weather server (not the real service) at " + stub.baseUrl());
        com.allarix.wp.weather.WeatherClient client = null;
        try {
            com.allarix.wp.gl.Scene scene = (com.allarix.wp.gl.Scene) ((com.allarix.wp.service.MyRenderer)
                    com.allarix.wp.service.MyRenderer.generate(app(), false, 0)).getScene();
            android.content.SharedPreferences wp = com.allarix.wp.weather.WeatherService.getWeatherPrefs(app());
            client = new com.allarix.wp.weather.WeatherClient(app(), scene);
            say("-- no location yet: " + client.getLoc().toDisplayString());
            printWeather(client, wp);

            weatherAt(client, wp, "48.86", "2.35");
            weatherAt(client, wp, "-33.87", "151.21");

            stub.stop();
            say("-- stand-in stopped; refresh requested");
            int mark = client.getResultCount();
            com.allarix.wp.weather.WeatherService.requestRefresh(app());
            weatherWait(client, wp, mark);
            printWeather(client, wp);

            say("-- custom location switched off, no network fix: no valid location");
            android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putBoolean("SHARED_PREFS_CUSTOM_LOCATION", false).commit();
            say("  location " + client.getLoc().toDisplayString());
            printWeather(client, wp);
        } finally {
            if (client != null) {
                client.shutdown();
            }
            stub.stop();
            System.clearProperty("weather.api.base");
        }
    }

    /**
     * Sets the custom location in the settings and waits for the fetch. The coordinates go in with the
     * custom location off, then it is switched on, so the service is told one whole location.
     */
    private static void weatherAt(com.allarix.wp.weather.WeatherClient client, android.content.SharedPreferences wp,
            String lat, String lon) throws InterruptedException {
        say("-- custom location " + lat + ", " + lon);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putBoolean("SHARED_PREFS_CUSTOM_LOCATION", false)
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LAT", lat)
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LON", lon)
                .commit();
        int mark = client.getResultCount();
        prefs.edit().putBoolean("SHARED_PREFS_CUSTOM_LOCATION", true).commit();
        weatherWait(client, wp, mark);
        com.allarix.wp.weather.Loc loc = com.allarix.wp.weather.WeatherService.getLocation(app());
        say("  stored location " + loc.toDisplayString() + " link " + loc.getForecastUrl());
        com.allarix.wp.weather.WeatherItem item = client.getLastItem();
        say("  result " + item + (item != null ? " expires at " + java.time.Instant.ofEpochMilli(item.expires) : ""));
        printWeather(client, wp);
    }

    /** Waits (up to 15 s) for a new result or a stored error, ticking the schedule as frames would. */
    private static void weatherWait(com.allarix.wp.weather.WeatherClient client, android.content.SharedPreferences wp,
            int mark) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (client.getResultCount() > mark
                    || com.allarix.wp.weather.WeatherService.getErrorState(wp) != com.allarix.wp.weather.WeatherService.WeatherError.None) {
                return;
            }
            client.update();
            Thread.sleep(20);
        }
        say("  (no answer within 15 s)");
    }

    /** Prints what the weather preferences hold. */
    private static void printWeather(com.allarix.wp.weather.WeatherClient client, android.content.SharedPreferences wp) {
        com.allarix.wp.weather.WeatherItem stored = com.allarix.wp.weather.WeatherService.getWeatherFromPrefs(wp);
        say("  stored condition " + (wp.contains("PREFS_ITEM_CONDITION") ? stored.condition + " expires " + stored.expires : "(none)"));
        say("  stored error " + com.allarix.wp.weather.WeatherService.getErrorState(wp)
                + " \"" + com.allarix.wp.weather.WeatherService.getErrorString(wp) + "\""
                + "; next fetch at scene time " + com.allarix.wp.weather.WeatherService.getNextWeatherFetchTime(wp)
                + "; listener told " + client.getLastError());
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
