/*
 * Builds a flat square of side size, centered on the model's origin, as six vertices forming two
 * triangles at z = 0. The vertex data is generated just before base initialization so that it
 * already exists when that runs.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.SceneBase;

// x, y is centered
abstract class Plane extends PaperlandModel {
    protected float[] mPosData = null;
    float size;
    /**
     * Cached so that genPositionData can place corners at plus or minus half the size.
     */
    float halfSize;

    public Plane(SceneBase scene, float newSize) {
        super(scene);
        size = newSize;
        halfSize = size * 0.5f;
    }

    @Override
    protected void initialize() {
        // Until this runs, getPositionData returns null.
        genPositionData();
        super.initialize();
    }

    @Override
    public float[] getPositionData() {
        return mPosData;
    }

    protected void genPositionData() {
        // Both triangles are wound counter-clockwise. With size 2 the corners lie at plus or minus
        // 1.
        mPosData = new float[]{

                // x, y, z
                -halfSize, halfSize, 0,
                -halfSize, -halfSize, 0,
                halfSize, halfSize, 0,

                -halfSize, -halfSize, 0,
                halfSize, -halfSize, 0,
                halfSize, halfSize, 0
        };
    }
}
