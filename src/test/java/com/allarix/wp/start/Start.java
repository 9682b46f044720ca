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
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        String high = com.allarix.wp.settings.MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2.getName();
        String low = com.allarix.wp.settings.MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2.getName();
        say("full version: " + com.allarix.wp.lib.gl.Util.isPro(app()));
        say("-- the user has set their own water colours");
        prefs.edit().putString(high, "#ff112233").putString(low, "#ff445566").commit();
        printWater(prefs);

        Activity a = launch(com.allarix.wp.settings.ThemeManager.class);
        printScreen(a);

        say("-- tap Default");
        tapTheme(a, "Default", false);
        printStatus(a);
        printWater(prefs);

        say("-- tap Arctic");
        tapTheme(a, "Arctic (full version)", false);
        printDialog();
        ShadowDialog.getLatestDialog().dismiss();
        printWater(prefs);

        say("-- the user sets new water colours and saves them as Blue Lagoon");
        prefs.edit().putString(high, "#ff1565c0").putString(low, "#ff80deea").commit();
        a.findViewById(com.allarix.papersea.R.id.profiles_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printDialog();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(save).getView()).setText("Blue Lagoon");
        say("  typed: Blue Lagoon, tap <Save>");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(a);
        say("stored: " + app().getSharedPreferences(app().getString(com.allarix.papersea.R.string.theme_list_file), 0).getAll().values());

        say("-- restart the activity");
        a.finish();
        a = launch(com.allarix.wp.settings.ThemeManager.class);
        printScreen(a);

        say("-- the settings change: tap Default again");
        tapTheme(a, "Default", false);
        printWater(prefs);
        say("-- tap Blue Lagoon");
        tapTheme(a, "Blue Lagoon", false);
        printStatus(a);
        printWater(prefs);

        say("-- long-press Blue Lagoon");
        tapTheme(a, "Blue Lagoon", true);
        printDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(a);

        say("-- restart the activity");
        a.finish();
        a = launch(com.allarix.wp.settings.ThemeManager.class);
        printScreen(a);
    }

    /** Taps (or long-presses) the theme row with that text. */
    private static void tapTheme(Activity a, String label, boolean longPress) {
        ListView list = a.findViewById(com.allarix.papersea.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                } else {
                    list.performItemClick(null, i, i);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException("no row " + label);
    }

    private static void printStatus(Activity a) {
        say("status: " + ((TextView) a.findViewById(com.allarix.papersea.R.id.text2)).getText());
    }

    /** The water colours as stored and as MyParams.update reads them. */
    private static void printWater(android.content.SharedPreferences prefs) {
        com.allarix.wp.settings.MyParams params = new com.allarix.wp.settings.MyParams();
        params.update(app(), prefs, null, false);
        for (com.allarix.wp.settings.MyPrefEnums.PrefEnum p : new com.allarix.wp.settings.MyPrefEnums.PrefEnum[] {
                com.allarix.wp.settings.MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_WATER_HIGH2,
                com.allarix.wp.settings.MyPrefEnums.PrefEnum.SHARED_PREFS_COLOR_WATER_LOW2 }) {
            say(String.format("  %s: pref %s, MyParams %08x", p.getDisplayName(),
                    prefs.getString(p.getName(), null), params.getColorScale(p).intColor));
        }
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
