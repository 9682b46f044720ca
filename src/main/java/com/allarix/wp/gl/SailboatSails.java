/*
 * Sail model that uses two fixed colors, takes its height from perc within the boat band, and
 * moves sideways, wrapping at both scene edges.
 */
package com.allarix.wp.gl;

public class SailboatSails extends TwoColorModel {
    private float mPerc;
    private float mSpeedX;

    public SailboatSails(Scene scene, float trunkHeight, float perc, float speedX) {
        super(scene, 0xffffffff, 0xffcccccc);
        mPerc = perc;
        mSpeedX = speedX;
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // Same placement rule as the hull: a perc of 1 puts the sail boatsRange below boatsTopY.
        y = (mScene.boatsTopY - mPerc * mScene.boatsRange);
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        // The base update gets the unscaled delta, and only the drift uses 0.3 of it.
        delta = delta * 0.3f;

        x -= mSpeedX * delta;
        if (x < -mScene.mSize) {
            // A position past either edge is moved across by 2 * mSize, and y is then recomputed.
            x += mScene.mSize * 2;
            onSceneSizeChanged();
        }
        if (x > mScene.mSize) {
            x -= mScene.mSize * 2;
            onSceneSizeChanged();
        }
    }
}
