/*
 * Ground band built on Sky, with two fixed colors and a scrolling texture scaled by 15. On resize
 * it fits itself between the road's top and bottom lines, and it scrolls slightly faster as its
 * layer's parallax grows.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Util;

public class Road extends Sky {
    public Road(Scene scene) {
        super(scene, 0xff838383, 0xff545454);
        mTextureScale = 15.0f;
        mTextureScroll = true;
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // Height and center come from the road lines. A top of 0.2 and a bottom of -0.6 give sy =
        // 0.8 and y = -0.2.
        sy = (mScene.roadTopY - mScene.roadBottomY);
        y = mScene.roadTopY - sy * 0.5f;

        // Crinkle data is rebuilt after the size change.
        reaquireCrinkleData();
    }

    @Override
    public void onUpdate(float delta) {
        // A parallax of 0.5 multiplies delta by 1.05 before the base update runs.
        float parallaxOffset = layer.parallax * 0.1f;
        delta = delta * (1.0f + parallaxOffset);

        super.onUpdate(delta);
    }

    @Override
    protected void getMidColor(float percColorMid) {
        // Blends only RGB from the night color toward the day color. mColor2[3] is left as it is.
        for (int i = 0; i < 3; i++) {
            mColor2[i] = Util.lerp(mLowNight[i], mLowDay[i], percColorMid);
        }
    }
}
