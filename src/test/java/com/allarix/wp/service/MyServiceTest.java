/*
 * Drives the wallpaper engine of MyServicePaperseaPro by hand under Robolectric and checks the
 * scene it renders. The checks cover parallax panning from launcher offsets, a clock that stops
 * while hidden, swipe scrolling by drag, tapping the chest, and teardown. bind() must run before
 * each test: it creates the engine, gives it a 1080x1920 surface, makes it visible, and calls the
 * renderer's GL callbacks once, because no GL thread calls them here. The tests then step frames
 * through SceneTest.frame and read the fields of Scene and its models.
 */
package com.allarix.wp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.allarix.wp.gl.Chest;
import com.allarix.wp.gl.Coral;
import com.allarix.wp.gl.Scene;
import com.allarix.wp.gl.SceneTest;
import com.allarix.wp.gl.Shark;
import com.allarix.wp.gl.SpriteSheet;
import com.allarix.wp.lib.gl.JokoRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * engine, renderer and scene are rebuilt for each test by bind(). The scene is read after the
     * first frame has been drawn.
     */
    private MyService.GLEngine engine;
    private JokoRenderer renderer;
    private Scene scene;

    @Before
    public void bind() {
        MyServicePaperseaPro service = Robolectric.setupService(MyServicePaperseaPro.class);
        engine = (MyService.GLEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        renderer = engine.getRenderer();
        // No GL context exists under Robolectric, so the renderer's callbacks get null and are
        // called in the order a GL thread would call them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        scene = (Scene) renderer.getScene();
    }

    /**
     * A full gesture of down, move and up at y 900 within 20 ms. Only the x coordinate changes.
     */
    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 900, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 900, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 900, 0));
    }

    @Test
    public void pageOffsetsPanEachLayerByItsParallax() {
        Coral coral = SceneTest.first(scene, Coral.class);
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        SceneTest.frame(renderer, 0);
        // mCurX minus x is how far the Hills layer has panned the coral, so comparing the first
        // page with the last gives the total pan.
        float firstPage = coral.mCurX - coral.x;
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        SceneTest.frame(renderer, 0);
        float lastPage = coral.mCurX - coral.x;

        // Across all pages the view pans 2 * maxOffset * mSize, times the Hills parallax of 1.
        assertEquals(2 * scene.maxOffset * scene.mSize, firstPage - lastPage, 0.0001f);
    }

    @Test
    public void whileHiddenTheClockAndPositionsHoldStill() {
        Shark shark = SceneTest.first(scene, Shark.class);
        // The shark's x and the scene clock are sampled after hiding, and 500 ms of frames must
        // change neither.
        engine.onVisibilityChanged(false);
        long clock = scene.mCurrentTime;
        float x = shark.x;
        SceneTest.frame(renderer, 500);
        assertEquals(clock, scene.mCurrentTime);
        assertEquals(x, shark.x, 0f);

        engine.onVisibilityChanged(true);
        // The first visible frame reports 500 ms, yet only the later 40 ms advance the clock, as
        // the assertion below shows.
        SceneTest.frame(renderer, 500);
        SceneTest.frame(renderer, 40);
        // Shown again, the clock goes on from where it stopped, without the hidden time.
        assertEquals(clock + 40, scene.mCurrentTime);
    }

    @Test
    public void aDragPansTheSceneOnlyWithSwipeScrollOn() {
        Coral coral = SceneTest.first(scene, Coral.class);
        drag(800, 400);
        SceneTest.frame(renderer, 0);
        // Swipe Scroll is on by default: a drag of 400 px to the left pans the Hills layer left.
        assertEquals(-400f / 1080 * scene.mWidth, coral.mCurX - coral.x, 0.0001f);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("SHARED_PREFS_SWIPE_SCROLL", false).commit();
        // Idling the main looper delivers the preference change to its listeners before the next
        // frame.
        shadowOf(Looper.getMainLooper()).idle();
        SceneTest.frame(renderer, 0);
        // The coral is looked up again because the pref change may have rebuilt the scene's
        // models.
        coral = SceneTest.first(scene, Coral.class);
        drag(800, 400);
        SceneTest.frame(renderer, 0);
        assertEquals(coral.x, coral.mCurX, 0.0001f);
    }

    @Test
    public void aTapOnTheChestSwapsItsSpriteAndATapOnWaterDoesNothing() {
        // A separate renderer for the pro context is used, because the chest is looked up in the
        // pro scene.
        JokoRenderer pro = SceneTest.start(SceneTest.proContext());
        Scene proScene = (Scene) pro.getScene();
        Chest chest = SceneTest.first(proScene, Chest.class);
        assertSame(SpriteSheet.Sprite.chest1, chest.getSprite());

        // A tap near the top centre at (540, 10) is on water, so the chest keeps chest1.
        pro.onTap(540, 10);
        SceneTest.frame(pro, 33);
        assertSame(SpriteSheet.Sprite.chest1, chest.getSprite());

        // The chest's centre in view pixels.
        float px = (chest.mCurX / proScene.mWidth + 0.5f) * 1080;
        // Scene y grows upward while view y grows downward, hence 0.5 minus y. A y of 0 gives py
        // 960.
        float py = (0.5f - chest.y / proScene.mHeight) * 1920;
        pro.onTap(px, py);
        SceneTest.frame(pro, 33);
        assertSame(SpriteSheet.Sprite.chest2, chest.getSprite());
    }

    @Test
    public void destroyingTheEngineReleasesTheScene() {
        // Destroying the engine empties the scene's model list.
        engine.onDestroy();
        assertEquals(0, scene.models.size());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("SHARED_PREFS_OBJ_FISH", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        SceneTest.frame(renderer, 33);
        // The renderer no longer listens, so the change builds no new scene.
        assertEquals(0, scene.models.size());
    }
}
