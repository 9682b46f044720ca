/*
 * Coral variant that draws from four rock sprites. It also offers a static pool of colors for
 * random picks.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;

import java.util.Random;

public class Rock extends Coral {

    @Override
    protected SpriteSheet.Sprite[] getSprites() {
        return new SpriteSheet.Sprite[]{
                SpriteSheet.Sprite.rock1,
                SpriteSheet.Sprite.rock2,
                SpriteSheet.Sprite.rock3,
                SpriteSheet.Sprite.rock4,
        };
    }

    public Rock(Scene scene, ColorScale colorDay, ColorScale colorNight, Hills hills, float percHills) {
        super(scene, colorDay, colorNight, hills, percHills);
    }

    /**
     * Holds 19 entries, two of which appear twice, so each of those two is picked with odds of 2
     * in 19.
     */
    private static int[] sColors = new int[]{
            0xff9e9e9e,
            0xfff5f5f5,
            0xffeeeeee,
            0xffe0e0e0,
            0xffbdbdbd,
            0xff9e9e9e,
            0xff757575,
            0xff616161,
            0xff424242,
            0xff607d8b,
            0xffeceff1,
            0xffcfd8dc,
            0xffb0bec5,
            0xff90a4ae,
            0xff78909c,
            0xff607d8b,
            0xff546e7a,
            0xff455a64,
            0xff37474f
    };

    public static int getRandomColor(Random rand) {
        // rand.nextInt gives a uniform index from 0 to 18.
        return sColors[rand.nextInt(sColors.length)];
    }
}
