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
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        ((android.view.WindowManager) app().getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(dm);
        say("screen " + dm.widthPixels + "x" + dm.heightPixels);
        com.allarix.wp.settings.ScreenShotActivity a = launch(com.allarix.wp.settings.ScreenShotActivity.class);
        printScreen(a);
        ImageView preview = a.findViewById(com.allarix.papersea.R.id.screenshot_preview_image);
        android.graphics.Bitmap pic = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        say("picture " + pic.getWidth() + "x" + pic.getHeight()
                + (pic.getWidth() == pic.getHeight() ? " (square)" : " (not square)"));

        say("-- click Save");
        a.findViewById(com.allarix.papersea.R.id.screenshot_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        say("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        java.io.File dir = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                a.getString(com.allarix.papersea.R.string.PicDir));
        java.io.File[] files = dir.listFiles();
        for (java.io.File f : files == null ? new java.io.File[0] : files) {
            android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(f.getPath(), o);
            say("file " + f.getName() + " in " + dir.getName() + ": " + f.length() + " bytes, "
                    + o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
        }

        say("-- click Share");
        a.findViewById(com.allarix.papersea.R.id.screenshot_button_share).performClick();
        Intent chooser = nextStarted();
        say("started: " + chooser);
        Intent send = chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (send != null) {
            say("  send: " + send.getAction() + " " + send.getType() + " stream "
                    + send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class));
        }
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
