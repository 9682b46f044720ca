/*
 * Coral variant that draws from twelve coral sprites. It also offers a static pool of 26 colors
 * from which callers can pick at random.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;

import java.util.Random;

public class Seaweed extends Coral {
    /**
     * Holds 26 entries, three of which appear twice, so each of those three has odds of 2 in 26.
     */
    private static int[] sSeaweedColors = new int[]{
            0xff009688,
            0xff4db6ac,
            0xff26a69a,
            0xff009688,
            0xff00897b,
            0xff00796b,
            0xff00695c,
            0xff00bfa5,
            0xff259b24,
            0xff72d572,
            0xff42bd41,
            0xff2baf2b,
            0xff259b24,
            0xff0a8f08,
            0xff0a7e07,
            0xff14e715,
            0xff12c700,
            0xff8bc34a,
            0xffaed581,
            0xff9ccc65,
            0xff8bc34a,
            0xff7cb342,
            0xff689f38,
            0xff558b2f,
            0xff33691e,
            0xff64dd17
    };

    public static int getRandomSeaweedColor(Random rand) {
        // rand.nextInt gives a uniform index from 0 to 25.
        return sSeaweedColors[rand.nextInt(sSeaweedColors.length)];
    }

    @Override
    protected SpriteSheet.Sprite[] getSprites() {
        // Returns a new array on every call.
        return new SpriteSheet.Sprite[]{
                SpriteSheet.Sprite.coral1,
                SpriteSheet.Sprite.coral1a,
                SpriteSheet.Sprite.coral1b,
                SpriteSheet.Sprite.coral2,
                SpriteSheet.Sprite.coral2a,
                SpriteSheet.Sprite.coral2b,
                SpriteSheet.Sprite.coral2c,
                SpriteSheet.Sprite.coral4,
                SpriteSheet.Sprite.coral4a,
                SpriteSheet.Sprite.coral4b,
                SpriteSheet.Sprite.coral4c,
                SpriteSheet.Sprite.coral4d,
        };
    }

    public Seaweed(Scene scene, ColorScale colorDay, ColorScale colorNight, Hills hills, float percHills) {
        super(scene, colorDay, colorNight, hills, percHills);
    }
}
