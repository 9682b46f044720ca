/*
 * Robolectric tests that build the real renderer through MyRenderer.generate and step it frame by
 * frame with the shadow clock. start, frame, counts and first are static so other test classes can
 * reuse them. Preferences go into the same default SharedPreferences the app reads, either before
 * start or between frames. The tests check the model counts for the free and full packages,
 * movement, bubble sway, seahorses following each other, colours for the time of day, removal of a
 * switched-off animal, sunrise and sunset, and slideshow timing.
 */
package com.allarix.wp.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.allarix.wp.lib.gl.IParams;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.service.MyRenderer;
import com.allarix.wp.weather.Loc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /** A context of the full version's package, which only a test may hand the code. */
    public static Context proContext() {
        // Only getPackageName is overridden, so resources and preferences still come from the test
        // application while package checks see the full version.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.allarix.paperseapro";
            }
        };
    }

    public static JokoRenderer start(Context context) {
        JokoRenderer r = MyRenderer.generate(context, false, 0);
        // The surface callbacks run in the order a GL view would call them, at a 1080×1920
        // portrait size, and one frame is drawn; scene time counts from this frame, so frame(r,
        // 100) leaves mCurrentTime at 100.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        r.onDrawFrame(null);
        return r;
    }

    public static void frame(JokoRenderer r, long ms) {
        // The clock moves first, then main-looper work such as preference listeners runs, and only
        // then is the frame drawn, so that frame sees both the new time and any posted changes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        r.onDrawFrame(null);
    }

    public static Map<String, Integer> counts(Scene scene) {
        // Keys are simple class names, sorted; a class with no models has no key at all, which the
        // containsKey checks depend on.
        Map<String, Integer> counts = new TreeMap<>();
        for (Model m : scene.models) {
            counts.merge(m.getClass().getSimpleName(), 1, Integer::sum);
        }
        return counts;
    }

    public static <T> T first(Scene scene, Class<T> cls) {
        for (Model m : scene.models) {
            // Matches the exact class, so subclasses do not count, and returns null when no model
            // matches.
            if (m.getClass() == cls) {
                return cls.cast(m);
            }
        }
        return null;
    }

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void defaultSceneHoldsTheFreeSeaLifeAndMovesIt() {
        JokoRenderer r = start(RuntimeEnvironment.getApplication());
        Scene scene = (Scene) r.getScene();
        Map<String, Integer> counts = counts(scene);

        assertEquals(1, (int) counts.get("Sky"));
        assertEquals(6, (int) counts.get("Hills"));
        assertEquals(6, (int) counts.get("Shark"));
        assertEquals(2, (int) counts.get("Turtle"));
        assertEquals(20, (int) counts.get("Fish"));
        assertEquals(6, (int) counts.get("Crab"));
        assertEquals(15, (int) counts.get("Light"));
        assertEquals(7, (int) counts.get("Bubble"));
        // Coral and Seaweed are counted together, since either one may be missing from the map.
        assertEquals(60, counts.getOrDefault("Coral", 0) + counts.getOrDefault("Seaweed", 0));
        // None of the full version's animals may appear under the free package.
        for (String pro : new String[] { "Whale", "JellyFish", "Octopus", "Seahorse", "SunkenShip", "Chest" }) {
            assertFalse(pro, counts.containsKey(pro));
        }

        Shark shark = first(scene, Shark.class);
        float x = shark.x;
        frame(r, 100);
        // A tolerance of 0 means any change at all after 100 ms counts as movement.
        assertNotEquals(x, shark.x, 0f);
        assertEquals(100, scene.mCurrentTime);
    }

    @Test
    public void proPackageAddsTheProSeaLifeAndATouchableChest() {
        Scene scene = (Scene) start(proContext()).getScene();
        Map<String, Integer> counts = counts(scene);

        assertEquals(2, (int) counts.get("Whale"));
        assertEquals(2, (int) counts.get("JellyFish"));
        assertEquals(2, (int) counts.get("Octopus"));
        assertEquals(5, (int) counts.get("Seahorse"));
        assertEquals(1, (int) counts.get("SunkenShip"));
        assertEquals(1, (int) counts.get("Chest"));
        // The chest has to be the first entry in touchModels.
        assertSame(first(scene, Chest.class), scene.touchModels.get(0));
    }

    @Test
    public void aBubbleSwaysAroundTheAnimalItRisesFrom() {
        Scene scene = (Scene) start(RuntimeEnvironment.getApplication()).getScene();
        for (int i = 0; i < 5; i++) {
            Bubble bubble = new Bubble(scene);
            float startX = bubble.x;
            bubble.onUpdate(0.1f);
            // Each of five new bubbles may drift sideways by at most 1.1% of mSizeH in a 0.1
            // update.
            assertEquals(startX, bubble.x, scene.mSizeH * 0.011f);
        }
    }

    @Test
    public void seahorsesFollowTheFirstOneAtTheirOffsets() {
        JokoRenderer r = start(proContext());
        Scene scene = (Scene) r.getScene();
        List<Seahorse> seahorses = new ArrayList<>();
        for (Model m : scene.models) {
            if (m instanceof Seahorse) {
                seahorses.add((Seahorse) m);
            }
        }
        float[][] before = new float[seahorses.size()][];
        for (int i = 0; i < before.length; i++) {
            before[i] = new float[] { seahorses.get(i).x, seahorses.get(i).y };
        }

        frame(r, 500);
        Seahorse parent = seahorses.get(0);
        for (int i = 1; i < before.length; i++) {
            // Every follower moves by the same dx and dy as the first seahorse, so its offset from
            // the first stays fixed.
            assertEquals(parent.x - before[0][0], seahorses.get(i).x - before[i][0], 0.0001f);
            assertEquals(parent.y - before[0][1], seahorses.get(i).y - before[i][1], 0.0001f);
        }
    }

    @Test
    public void fixedTimeOfDayGivesTheWaterItsNightAndDayColours() {
        // Time type "1" uses the fixed SHARED_PREFS_TIME_OF_DAY; 0 gives a scaler of 0, which the
        // water colour treats as night.
        prefs.edit().putString("SHARED_PREFS_TIME_TYPE", "1").putInt("SHARED_PREFS_TIME_OF_DAY", 0).commit();
        JokoRenderer r = start(RuntimeEnvironment.getApplication());
        Scene scene = (Scene) r.getScene();
        float[] night = first(scene, Sky.class).getCurrentColor().clone();
        assertEquals(0, scene.mTimeManager.getTimeOfDayScaler(), 0);

        prefs.edit().putInt("SHARED_PREFS_TIME_OF_DAY", 50).commit();
        // The new value 50 shows up after one 33 ms frame as a scaler of 1, full day.
        frame(r, 33);
        assertEquals(1, scene.mTimeManager.getTimeOfDayScaler(), 0);
        // At full day the high water colour is the preference's own.
        float[] day = first(scene, Sky.class).getCurrentColor();
        assertEquals(0x5e / 255f, day[1], 0.001f);
        // The green channel has to differ between night and day by more than 0.01.
        assertNotEquals(night[1], day[1], 0.01f);
    }

    @Test
    public void switchingSharksOffRemovesThemOnTheNextFrame() {
        JokoRenderer r = start(RuntimeEnvironment.getApplication());
        Scene scene = (Scene) r.getScene();
        prefs.edit().putBoolean("SHARED_PREFS_OBJ_SHARKS", false).commit();
        // Running the looper delivers the change, but the sharks stay until a frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(counts(scene).containsKey("Shark"));

        frame(r, 33);
        assertFalse(counts(scene).containsKey("Shark"));
    }

    @Test
    public void theLocationSetsTheTimeManagersSunriseAndSunset() {
        Scene scene = (Scene) start(RuntimeEnvironment.getApplication()).getScene();
        prefs.edit().putBoolean("SHARED_PREFS_CUSTOM_LOCATION", true)
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LAT", "0.39")
                .putString("SHARED_PREFS_CUSTOM_LOCATION_LON", "9.45").commit();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected offsets come from the same static calculation for the same Loc.
        float[] expected = TimeManager.getHourOffsets(new Loc(0.39f, 9.45f));
        assertEquals(expected[0], scene.mTimeManager.sunRise, 0.0001f);
        assertEquals(expected[1], scene.mTimeManager.sunSet, 0.0001f);
        // Near the equator the day lasts about twelve hours all year.
        assertEquals(12.1f, (scene.mTimeManager.sunSet - scene.mTimeManager.sunRise) * 24, 0.3f);
    }

    @Test
    public void slideShowRebuildsTheSceneOnlyOnceItsIntervalPasses() {
        // With this interval, 59,033 ms leaves the scene alone and 60,066 ms rebuilds it.
        prefs.edit().putString(IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, "1").commit();
        JokoRenderer r = start(RuntimeEnvironment.getApplication());
        Scene scene = (Scene) r.getScene();
        Hills hills = first(scene, Hills.class);

        // Each clock step is followed by a short frame, so that a change due at the end of the
        // step shows up, as with the sharks removed on the next frame.
        frame(r, 59_000);
        frame(r, 33);
        assertSame(hills, first(scene, Hills.class));
        // Randomizing stores SHARED_PREFS_SAND_HEIGHT, so its absence shows that no rebuild
        // happened.
        assertFalse(prefs.contains("SHARED_PREFS_SAND_HEIGHT"));

        frame(r, 1_000);
        frame(r, 33);
        assertTrue(prefs.contains("SHARED_PREFS_SAND_HEIGHT"));
        assertNotSame(hills, first(scene, Hills.class));
    }

    @Test
    public void noSlideShowIntervalNeverRandomizes() {
        JokoRenderer r = start(RuntimeEnvironment.getApplication());
        // A whole day passes with no interval set, and still nothing is randomized.
        frame(r, 24L * 3600_000);
        frame(r, 33);
        assertFalse(prefs.contains("SHARED_PREFS_SAND_HEIGHT"));
    }
}
