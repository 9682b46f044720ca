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
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        Intent intent = null;
        for (android.content.pm.ResolveInfo ri : app().getPackageManager().queryIntentActivities(launcher, 0)) {
            say("launcher icon: " + ri.activityInfo.loadLabel(app().getPackageManager()) + " -> " + ri.activityInfo.name);
            if (ri.activityInfo.name.endsWith(".Shuffle")) {
                intent = new Intent(launcher).setPackage(null).setClassName(app(), ri.activityInfo.name);
            }
        }
        if (intent == null) {
            throw new AssertionError("no Shuffle launcher entry");
        }
        java.util.Map<String, Object> before = randomValues(prefs);
        say("tap the Shuffle icon");
        Activity a = launch(com.allarix.wp.settings.Shuffle.class, intent);
        say("Shuffle " + (a.isFinishing() ? "finished" : "is still open"));
        checkRandomized(prefs, before);
        if (!a.isFinishing()) {
            throw new AssertionError("Shuffle did not finish");
        }
    }

    static void themes() throws Exception {
    }

    static void randomize() throws Exception {
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        Activity a = launch(com.allarix.wp.settings.RandomizeActivity.class);
        printScreen(a);

        ViewGroup list = a.findViewById(com.allarix.papersea.R.id.random_check_list);
        java.util.List<String> checked = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CompoundButton b = (CompoundButton) list.getChildAt(i);
            if (b.isChecked()) {
                checked.add(b.getText().toString());
            }
        }
        int randomizable = 0;
        for (com.allarix.wp.settings.MyPrefEnums.PrefEnum p : com.allarix.wp.settings.MyPrefEnums.PrefEnum.values()) {
            randomizable += p.getRandomizable() ? 1 : 0;
        }
        say("check: " + list.getChildCount() + " checkboxes for " + randomizable + " randomizable prefs, checked "
                + checked);
        if (list.getChildCount() != randomizable
                || !checked.equals(java.util.Arrays.asList("Sand Height", "Sand Variation"))) {
            throw new AssertionError("the list should show every randomizable pref with only the sand sliders checked");
        }

        Button random = a.findViewById(com.allarix.papersea.R.id.alpha_random_button);
        java.util.Map<String, Object> before = randomValues(prefs);
        say("press <" + random.getText() + ">");
        random.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        say("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        checkRandomized(prefs, before);

        say("uncheck Sand Height, check Water High, press <" + random.getText() + "> again");
        for (int i = 0; i < list.getChildCount(); i++) {
            CompoundButton b = (CompoundButton) list.getChildAt(i);
            if (b.getText().toString().equals("Sand Height") || b.getText().toString().equals("Water High")) {
                b.performClick();
            }
        }
        before = randomValues(prefs);
        random.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkRandomized(prefs, before);

        Button interval = a.findViewById(com.allarix.papersea.R.id.random_switch_interval_button);
        say("press <" + interval.getText() + ">");
        interval.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        say("-- dialog " + shadowOf(d).getTitle());
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
            say("  (" + (d.getListView().getCheckedItemPosition() == i ? "*" : " ") + ") "
                    + d.getListView().getAdapter().getItem(i));
        }
        say("choose 5 minutes");
        shadowOf(d).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        say("dialog " + (d.isShowing() ? "still open" : "closed") + "; button now <" + interval.getText() + ">");
        com.allarix.wp.settings.MyParams params = new com.allarix.wp.settings.MyParams();
        params.update(app(), prefs, com.allarix.wp.lib.gl.IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, false);
        say("stored " + com.allarix.wp.lib.gl.IParams.SHARED_PREFS_SLIDESHOW_INTERVAL + " = "
                + prefs.getString(com.allarix.wp.lib.gl.IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, null)
                + "; MyParams.mRefreshInterval = " + params.mRefreshInterval + " ms");
        if (params.mRefreshInterval != 5 * 60 * 1000) {
            throw new AssertionError("5 minutes should give 300000 ms");
        }
    }

    /** Each randomizable pref's current value (its default while unset). */
    private static java.util.Map<String, Object> randomValues(android.content.SharedPreferences prefs) {
        java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
        for (com.allarix.wp.settings.MyPrefEnums.PrefEnum p : com.allarix.wp.settings.MyPrefEnums.PrefEnum.values()) {
            if (!p.getRandomizable()) {
                continue;
            }
            Object v = prefs.getAll().get(p.getName());
            if (v == null) {
                v = p.getType() == 0 ? (Object) p.getDefInt() : p.getType() == 3 ? (Object) p.getDefBool() : p.getDefString();
            }
            values.put(p.getName(), v);
        }
        return values;
    }

    /** Prints each pref before -> after and checks that only the checked ones changed, each within its range. */
    private static void checkRandomized(android.content.SharedPreferences prefs, java.util.Map<String, Object> before) {
        java.util.Map<String, Object> after = randomValues(prefs);
        boolean ok = true;
        int changed = 0;
        for (com.allarix.wp.settings.MyPrefEnums.PrefEnum p : com.allarix.wp.settings.MyPrefEnums.PrefEnum.values()) {
            if (!p.getRandomizable()) {
                continue;
            }
            boolean isChecked = com.allarix.wp.lib.gl.RandomThemeRunnable.isChecked(prefs, p);
            Object a = after.get(p.getName());
            Object b = before.get(p.getName());
            boolean inRange;
            String range;
            if (p.getType() == 2) {
                range = "material colours";
                inRange = false;
                for (int c : com.allarix.wp.lib.gl.IColorPreference.MATERIAL_COLORS) {
                    inRange |= String.format(java.util.Locale.US, "#%08x", c).equalsIgnoreCase(a.toString());
                }
            } else if (p.getType() == 3) {
                range = "true/false";
                inRange = a instanceof Boolean;
            } else {
                range = p.getMin() + ".." + p.getMax();
                int v = Integer.parseInt(a.toString());
                inRange = v >= p.getMin() && v <= p.getMax();
            }
            boolean stored = prefs.contains(p.getName());
            boolean good = isChecked ? stored && inRange : a.equals(b);
            ok &= good;
            if (isChecked || !a.equals(b)) {
                changed++;
                say("  [" + (isChecked ? "x" : " ") + "] " + p.getDisplayName() + ": " + b + " -> " + a
                        + " (" + range + ")" + (good ? "" : "  <-- WRONG"));
            }
        }
        say("  (" + (after.size() - changed) + " unchecked prefs unchanged)");
        say("check: only the checked prefs changed, each within its range: " + (ok ? "OK" : "FAILED"));
        if (!ok) {
            throw new AssertionError("randomize changed the wrong prefs or left a range");
        }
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
