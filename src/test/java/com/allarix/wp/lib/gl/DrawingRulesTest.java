/*
 * Tests the colour helpers' HSB round trip and clamping, TextureManager's caching of sprites from
 * one sheet, and, on a Light from a scene built by SceneTest.start, how vertices are transformed
 * and when a model counts as shown. The texture-coordinate check spells out the two-triangle
 * layout that texCoords must follow.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allarix.wp.gl.Light;
import com.allarix.wp.gl.Scene;
import com.allarix.wp.gl.SceneTest;
import com.allarix.wp.gl.SpriteSheet;
import com.allarix.wp.gl.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingRulesTest {

    @Test
    public void hsbConversionsRoundTripAndColourChangesClamp() {
        float[] hsb = new float[3];
        ColorUtil.colorToHsb(0xff3f51b5, hsb);
        // An opaque colour has to come back exactly after conversion to HSB and back.
        assertEquals(0xff3f51b5, ColorUtil.HSBtoColor(hsb[0], hsb[1], hsb[2]));

        ColorScale grey = Util.applyColorChangePerc(new ColorScale(0xff808080), 2, 3);
        // Changes that go past the range clamp: grey with (2, 3) becomes white, and dark grey with
        // (0, -1) becomes black.
        assertEquals(0xffffffff, grey.intColor);
        assertEquals(0xff000000, Util.applyColorChange(new ColorScale(0xff202020), 0, -1).intColor);
    }

    @Test
    public void aSpriteSheetLoadsOnceAndClearEmptiesTheManager() {
        TextureManager tm = new TextureManager(RuntimeEnvironment.getApplication());
        TextureManagerBase.Texture shark = tm.getTexture(SpriteSheet.Sprite.shark1b, null);
        TextureManagerBase.Texture rock = tm.getTexture(SpriteSheet.Sprite.rock3, null);

        // Two sprites on the same sheet share one GL texture, and asking again for the same sprite
        // returns the same cached Texture object.
        assertEquals(shark.textureHandle, rock.textureHandle);
        assertSame(shark, tm.getTexture(SpriteSheet.Sprite.shark1b, null));
        // shark1b is 480x269 at (0, 634) on a 1024x1024 sheet.
        float l = 0, r = 480 / 1024f, t = 634 / 1024f, b = 903 / 1024f;
        // Six (u, v) pairs make two triangles, (l,t)(l,b)(r,t) and (l,b)(r,b)(r,t); r = 0.46875, t
        // ≈ 0.6191, b ≈ 0.8818.
        assertArrayEquals(new float[] { l, t, l, b, r, t, l, b, r, b, r, t }, shark.texCoords, 1e-6f);

        tm.clear();
        // After clear, the sheet is loaded again, so the handle is a new one.
        assertNotEquals(shark.textureHandle, tm.getTexture(SpriteSheet.Sprite.shark1b, null).textureHandle);
    }

    @Test
    public void verticesAreRotatedScaledAndPanned() {
        Scene scene = (Scene) SceneTest.start(RuntimeEnvironment.getApplication()).getScene();
        Light light = SceneTest.first(scene, Light.class);
        light.sx = 2;
        light.sy = 4;
        light.y = 1;
        light.mCurX = 3;
        float[] out = new float[3];
        // The x value comes from mCurX and the y value from y, each scaled by its own sx or sy
        // along a -20° direction: x = 3 + 0.5·0.9397·2 ≈ 3.940 and y = 1 + 0.5·(-0.3420)·4 ≈
        // 0.316.
        light.getXY(0.5f, 0, out);

        double rad = Math.toRadians(-20);
        assertEquals(3 + 0.5 * Math.cos(rad) * 2, out[0], 1e-5);
        assertEquals(1 + 0.5 * Math.sin(rad) * 4, out[1], 1e-5);
    }

    @Test
    public void aModelIsShownOnlyWhenNotHiddenAndAcrossTheView() {
        Scene scene = (Scene) SceneTest.start(RuntimeEnvironment.getApplication()).getScene();
        Light light = SceneTest.first(scene, Light.class);
        light.sx = 0.2f;
        light.mCurX = scene.mHalfWidth + 0.09f;
        light.setManualShow(true);
        // With sx 0.2, the light is shown at mHalfWidth + 0.09 but not at + 0.11, so the cut-off
        // lies between the two.
        assertTrue(light.isShown());

        light.mCurX = scene.mHalfWidth + 0.11f;
        assertFalse(light.isShown());

        light.mCurX = 0;
        light.setManualShow(false);
        // Turning manual show off hides the model even at the centre.
        assertFalse(light.isShown());
    }
}
