/*
 * Hull model that sits at a height within the boat band and drifts sideways. When it leaves either
 * side of the scene it wraps around and recomputes its placement.
 */
package com.allarix.wp.gl;

public class SailboatBottom extends TwoColorModel {
    private float mPerc;
    private float mSpeedX;

    public SailboatBottom(Scene scene, float perc, float speedX, int sharedPrefsColorSky1, int sharedPrefsColorSky1Night) {
        super(scene, sharedPrefsColorSky1, sharedPrefsColorSky1Night);
        mPerc = perc;
        mSpeedX = speedX;
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // A perc of 0 places the hull at boatsTopY. A perc of 1 places it boatsRange lower.
        y = (mScene.boatsTopY - mPerc * mScene.boatsRange);
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        // Scaled after super.onUpdate, so the base update still sees the full delta.
        delta = delta * 0.3f;

        // A positive speed moves the hull left, and a negative one moves it right.
        x -= mSpeedX * delta;
        if (x < -mScene.mSize) {
            // Wraps by twice mSize: with mSize 1, an x of -1.05 becomes 0.95. Its height is then
            // recomputed.
            x += mScene.mSize * 2;
            onSceneSizeChanged();
        }
        if (x > mScene.mSize) {
            x -= mScene.mSize * 2;
            onSceneSizeChanged();
        }
    }
}
