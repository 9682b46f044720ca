/*
 * Holds colours that each have a day and a night value. On each update, every colour's finalColor
 * is recomputed from the current time-of-day scaler, so drawing code reads finalColor rather than
 * day or night.
 */
package com.allarix.wp.color;

import com.allarix.wp.lib.gl.Util;

import java.util.ArrayList;

/**
 * Shared colours that follow the time of day: each frame every ColorObj blends its night colour
 * toward its day colour by the time-of-day scaler into finalColor.
 */
public class ColorManager {

    public static class ColorObj {
        final float[] day;
        final float[] night;
        public final float[] finalColor = new float[4];

        ColorObj(float[] day, float[] night) {
            this.day = day;
            this.night = night;
        }
    }

    private final ArrayList<ColorObj> mColors = new ArrayList<ColorObj>();

    /**
     * Walks mColors by index and rewrites all four channels of each finalColor in place, so
     * readers keep the same array from frame to frame.
     */
    public void update(float timeOfDayScaler) {
        for (int i = 0; i < mColors.size(); i++) {
            ColorObj c = mColors.get(i);
            for (int k = 0; k < 4; k++) {
                c.finalColor[k] = Util.lerp(c.night[k], c.day[k], timeOfDayScaler);
            }
        }
    }
}
