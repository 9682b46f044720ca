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

    static final int W = 1080, H = 1920;

    static void wallpaper() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        // Android finds the wallpaper service in the manifest and binds it.
        Intent bind = new Intent(android.service.wallpaper.WallpaperService.SERVICE_INTERFACE).setPackage(app().getPackageName());
        android.content.pm.ServiceInfo si = app().getPackageManager()
                .queryIntentServices(bind, android.content.pm.PackageManager.GET_META_DATA).get(0).serviceInfo;
        say("service " + si.name + " (permission " + si.permission + ")");
        @SuppressWarnings("unchecked")
        Class<? extends android.service.wallpaper.WallpaperService> cls =
                (Class<? extends android.service.wallpaper.WallpaperService>) Class.forName(si.name);
        android.service.wallpaper.WallpaperService service = Robolectric.setupService(cls);
        com.allarix.wp.service.MyService.GLEngine engine = (com.allarix.wp.service.MyService.GLEngine) service.onCreateEngine();
        android.view.SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, W, H);
        engine.onVisibilityChanged(true);

        // The runner stands in for the device's GL thread: surface, then frames.
        com.allarix.wp.lib.gl.JokoRenderer r = engine.getRenderer();
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, W, H);
        frames(r, 1, 33);
        com.allarix.wp.gl.Scene scene = (com.allarix.wp.gl.Scene) r.getScene();
        say("-- scene with default preferences (pro: " + com.allarix.wp.lib.gl.Util.isPro(app()) + ")");
        printScene(scene);
        say("-- frames move the models");
        for (int i = 0; i < 3; i++) {
            frames(r, 10, 33);
            printMovers(scene);
        }

        say("-- page scroll (home screen offsets 0, 0.5, 1)");
        for (float offset : new float[] { 0f, 0.5f, 1f }) {
            engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
            frames(r, 1, 0);
            say(String.format(java.util.Locale.US, "offset %.1f: pan Hills %.3f Clouds %.3f Back %.3f",
                    offset, scene.getPanOffset(com.allarix.wp.lib.gl.Model.Layer.Hills),
                    scene.getPanOffset(com.allarix.wp.lib.gl.Model.Layer.Clouds),
                    scene.getPanOffset(com.allarix.wp.lib.gl.Model.Layer.Back)));
            printModel(scene, com.allarix.wp.gl.Hills.class);
            printModel(scene, com.allarix.wp.gl.Coral.class);
            printModel(scene, com.allarix.wp.gl.Sky.class);
        }

        say("-- a tap on empty water");
        int before = scene.models.size();
        tap(engine, W * 0.5f, H * 0.3f);
        frames(r, 1, 33);
        say("touch models " + scene.touchModels.size() + ", models " + before + " -> " + scene.models.size());

        say("-- hidden: the clock and positions hold still");
        engine.onVisibilityChanged(false);
        long clock = scene.mCurrentTime;
        printMovers(scene);
        frames(r, 30, 33);
        say("clock " + clock + " -> " + scene.mCurrentTime);
        printMovers(scene);
        engine.onVisibilityChanged(true);
        frames(r, 1, 33);
        frames(r, 10, 33);
        say("shown again: clock " + scene.mCurrentTime);
        printMovers(scene);

        say("-- time of day fixed (Time Type 1)");
        for (int tod : new int[] { 0, 50 }) {
            prefs.edit().putString("SHARED_PREFS_TIME_TYPE", "1").putInt("SHARED_PREFS_TIME_OF_DAY", tod).commit();
            frames(r, 2, 33);
            com.allarix.wp.gl.Sky sky = first(scene, com.allarix.wp.gl.Sky.class);
            say("Time of Day " + tod + ": scaler " + scene.mTimeManager.getTimeOfDayScaler()
                    + ", water high " + rgba(sky.getCurrentColor()) + ", low " + rgba(sky.getSecondColor()));
        }
        prefs.edit().putString("SHARED_PREFS_TIME_TYPE", "0").commit();
        frames(r, 1, 33);

        say("-- network location: sunrise and sunset (time zone " + java.util.TimeZone.getDefault().getID() + ")");
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        frames(r, 1, 6000);
        for (double[] place : new double[][] { { 59.91, 10.75 }, { 0.39, 9.45 } }) {
            android.location.Location loc = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
            loc.setLatitude(place[0]);
            loc.setLongitude(place[1]);
            loc.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(loc);
            frames(r, 1, 33);
            float rise = (Float) field(scene.mTimeManager, "sunRise");
            float set = (Float) field(scene.mTimeManager, "sunSet");
            say(String.format(java.util.Locale.US, "lat %.2f lon %.2f: sunrise %s sunset %s (day %.1f h), scaler %.3f",
                    place[0], place[1], clockTime(rise), clockTime(set), (set - rise) * 24, scene.mTimeManager.getTimeOfDayScaler()));
            frames(r, 1, 16 * 60 * 1000);
        }

        say("-- Sharks off");
        prefs.edit().putBoolean("SHARED_PREFS_OBJ_SHARKS", false).commit();
        frames(r, 1, 33);
        printScene(scene);
        prefs.edit().putBoolean("SHARED_PREFS_OBJ_SHARKS", true).commit();
        frames(r, 1, 33);

        say("-- slide show every 1 minute");
        prefs.edit().putString(com.allarix.wp.lib.gl.IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, "1").commit();
        frames(r, 1, 33);
        printSand(prefs, scene);
        frames(r, 30, 1000);
        say("after 30 s of frames:");
        printSand(prefs, scene);
        frames(r, 31, 1000);
        say("after 61 s of frames:");
        printSand(prefs, scene);
        prefs.edit().putString(com.allarix.wp.lib.gl.IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, "0").commit();

        say("-- engine destroyed");
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        say("models after release " + scene.models.size());
        service.onDestroy();
    }

    /** n frames, each after ms of device time. */
    private static void frames(com.allarix.wp.lib.gl.JokoRenderer r, int n, long ms) {
        for (int i = 0; i < n; i++) {
            advance(ms);
            r.onDrawFrame(null);
        }
    }

    private static void tap(com.allarix.wp.service.MyService.GLEngine engine, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        engine.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void printScene(com.allarix.wp.gl.Scene scene) {
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (com.allarix.wp.lib.gl.Model m : scene.models) {
            counts.merge(m.getClass().getSimpleName(), 1, Integer::sum);
        }
        say("models by class " + counts);
        say(String.format(java.util.Locale.US, "clock %d ms, time of day %.3f, time-of-day scaler %.3f, batches %d",
                scene.mCurrentTime, scene.getTimeOfDay(), scene.mTimeManager.getTimeOfDayScaler(), scene.getBatchCount()));
    }

    private static void printMovers(com.allarix.wp.gl.Scene scene) {
        StringBuilder sb = new StringBuilder("  t=" + scene.mCurrentTime);
        for (Class<?> c : new Class<?>[] { com.allarix.wp.gl.Shark.class, com.allarix.wp.gl.Fish.class,
                com.allarix.wp.gl.Turtle.class, com.allarix.wp.gl.Crab.class, com.allarix.wp.gl.Bubble.class }) {
            com.allarix.wp.lib.gl.Model m = (com.allarix.wp.lib.gl.Model) first(scene, c);
            if (m != null) {
                sb.append(String.format(java.util.Locale.US, "  %s(%.3f, %.3f)", c.getSimpleName(), m.x, m.y));
            }
        }
        say(sb.toString());
    }

    private static void printModel(com.allarix.wp.gl.Scene scene, Class<?> c) {
        com.allarix.wp.lib.gl.Model m = (com.allarix.wp.lib.gl.Model) first(scene, c);
        say(String.format(java.util.Locale.US, "  %s %s: x %.3f mCurX %.3f", c.getSimpleName(), m.layer, m.x, m.mCurX));
    }

    private static void printSand(android.content.SharedPreferences prefs, com.allarix.wp.gl.Scene scene) {
        com.allarix.wp.gl.Hills hills = first(scene, com.allarix.wp.gl.Hills.class);
        say("  clock " + scene.mCurrentTime + ": Sand Height " + prefs.getAll().get("SHARED_PREFS_SAND_HEIGHT")
                + ", Sand Variation " + prefs.getAll().get("SHARED_PREFS_SAND_VARIATION")
                + String.format(java.util.Locale.US, ", hills height %.3f", hills.sy) + ", hills object " + Integer.toHexString(System.identityHashCode(hills)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T first(com.allarix.wp.gl.Scene scene, Class<T> c) {
        for (com.allarix.wp.lib.gl.Model m : scene.models) {
            if (m.getClass() == c) {
                return (T) m;
            }
        }
        return null;
    }

    private static String rgba(float[] c) {
        return String.format(java.util.Locale.US, "(%.2f, %.2f, %.2f, %.2f)", c[0], c[1], c[2], c[3]);
    }

    private static String clockTime(float dayFraction) {
        int minutes = Math.round(dayFraction * 24 * 60);
        return String.format(java.util.Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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
        android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(app());
        say("isPro: " + com.allarix.wp.lib.gl.Util.isPro(app()));

        say("-- another wallpaper is current: " + wm.getWallpaperInfo());
        Activity free = launchFreeThroughProxy();
        printScreen(free);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        say("after <" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ">: free finishing " + free.isFinishing());
        Intent open = nextStarted();
        say("started " + open.getComponent().getClassName());
        Activity opener = launch(com.allarix.wp.lib.gl.OpenActivity.class, open);
        Intent preview = nextStarted();
        say("started " + preview.getAction() + " for "
                + preview.getParcelableExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        say("OpenActivity finishing " + opener.isFinishing());

        // The user sets this wallpaper in the system picker; the runner stands in for the system.
        shadowOf(app()).grantPermissions(android.Manifest.permission.SET_WALLPAPER_COMPONENT);
        wm.setWallpaperComponent(new android.content.ComponentName(app(),
                com.allarix.wp.service.MyServicePaperseaPro.class));
        say("-- this wallpaper is current: " + wm.getWallpaperInfo().getServiceName());
        free = launchFreeThroughProxy();
        printScreen(free);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextStarted();
        say("started " + store.getAction() + " " + store.getData());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        say("offer closed: free finishing " + free.isFinishing());
        say("isPro: " + com.allarix.wp.lib.gl.Util.isPro(app()));
    }

    /** Opens the launcher icon SettingsProxy and follows it to the activity it starts. */
    private static Activity launchFreeThroughProxy() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity proxy = launch(com.allarix.wp.settings.SettingsProxy.class, launcher);
        Intent next = nextStarted();
        say("SettingsProxy finishing " + proxy.isFinishing() + ", started " + next.getComponent().getClassName());
        return launch(com.allarix.wp.settings.SettingsActivityFree.class, next);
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
                    + (p.isEnabled() || p instanceof PreferenceGroup ? "" : " (disabled)"));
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
