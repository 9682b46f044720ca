/*
 * Builds a plane cut into side-by-side vertical strips whose top edge follows a height curve
 * supplied by a subclass, while the bottom edge stays flat. Each strip is two triangles. The atlas
 * coordinates spread the sprite's rectangle evenly across the strips. A resize makes the model
 * regenerate its crinkle data.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.settings.MyPrefEnums;

// x, y is centered
abstract class SegmentedPlane extends TwoColorModel {
    /**
     * Six vertices per strip, with three floats per vertex for positions.
     */
    int mNumVerts = 0;
    int mNumFloats = 0;

    public SegmentedPlane(Scene scene, int numSegs, ColorScale sharedPrefsColorSky1, ColorScale sharedPrefsColorSky1Night) {
        super(scene, sharedPrefsColorSky1, sharedPrefsColorSky1Night);
        init(numSegs);
    }

    public SegmentedPlane(Scene scene, int numSegs, MyPrefEnums.PrefEnum sharedPrefsColorSky1, MyPrefEnums.PrefEnum sharedPrefsColorSky1Night) {
        super(scene, sharedPrefsColorSky1, sharedPrefsColorSky1Night);
        init(numSegs);
    }

    private void init(int numSegs) {
        // Clamped to at least 1, which avoids dividing by zero below. Four segments give 24
        // vertices and 72 floats.
        mNumSegs = Math.max(1, numSegs);
        mNumVerts = mNumSegs * 6;
        mNumFloats = mNumVerts * 3;
    }

    private int mNumSegs;

    @Override
    protected void genPositionData() {
        // Always 18: six vertices of three floats each.
        int floatsPerSeg = mNumFloats / mNumSegs;

        mPosData = new float[mNumFloats];

        for (int i = 0; i < mNumSegs; i++) {
            float leftPerc = (float) i / mNumSegs;
            float rightPerc = (float) (i + 1) / mNumSegs;
            float left = -halfSize + size * leftPerc;
            float right = -halfSize + size * rightPerc;
            // getHeightData should return a fraction from 0 (bottom) to 1 (top). With size 2, a
            // value of 0.75 gives a y of 0.5.
            float leftHeight = -halfSize + size * getHeightData(leftPerc);
            float rightHeight = -halfSize + size * getHeightData(rightPerc);

            // Triangle 1 runs top-left, bottom-left, top-right. Triangle 2 runs bottom-left,
            // bottom-right, top-right, the same winding as a plain quad.
            int index = i * floatsPerSeg;
            // triangle 1
            mPosData[index + 0] = left;
            mPosData[index + 1] = leftHeight;
            mPosData[index + 2] = 0;

            mPosData[index + 3] = left;
            mPosData[index + 4] = -halfSize;
            mPosData[index + 5] = 0;

            mPosData[index + 6] = right;
            mPosData[index + 7] = rightHeight;
            mPosData[index + 8] = 0;

            // triangle 2
            mPosData[index + 9] = left;
            mPosData[index + 10] = -halfSize;
            mPosData[index + 11] = 0;

            mPosData[index + 12] = right;
            mPosData[index + 13] = -halfSize;
            mPosData[index + 14] = 0;

            mPosData[index + 15] = right;
            mPosData[index + 16] = rightHeight;
            mPosData[index + 17] = 0;
        }
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        // Crinkle data is rebuilt after the base has handled the resize.
        reaquireCrinkleData();
    }

    @Override
    public float[] getTexCoordsAtlasData() {
        return mAtlasCoords;
    }

    @Override
    protected void genTexCoordsAtlasData() {
        float w = SpriteSheet.w;
        float h = SpriteSheet.h;
        float fudge = 0;
        // Pixel bounds are divided by the sheet size. A sprite at x 256 with width 128 on a
        // 1024-wide sheet gives u from 0.25 to 0.375. fudge 0 means no inset.
        float left = mTextureResId.x / w + fudge;
        float right = (mTextureResId.x + mTextureResId.width) / w - fudge;
        float bottom = mTextureResId.y / h + fudge;
        float top = (mTextureResId.y + mTextureResId.height) / h - fudge;

        mAtlasCoords = new float[mNumVerts * 2];
        // Twelve floats per strip (six vertices times two coordinates), so parts equals mNumSegs.
        int parts = mAtlasCoords.length / (2 * 3 * 2);
        for (int i = 0; i < parts; i++) {
            // u is shared out evenly across the strips in the same order as the positions.
            // Top-edge vertices take v = bottom (the sprite's y) and base vertices take v = top.
            float leftPerc = (float) i / mNumSegs * (right - left) + left;
            float rightPerc = (float) (i + 1) / mNumSegs * (right - left) + left;

            int index = i * 12;

            // triangle 1
            mAtlasCoords[index + 0] = leftPerc;
            mAtlasCoords[index + 1] = bottom;

            mAtlasCoords[index + 2] = leftPerc;
            mAtlasCoords[index + 3] = top;

            mAtlasCoords[index + 4] = rightPerc;
            mAtlasCoords[index + 5] = bottom;

            // triangle 2
            mAtlasCoords[index + 6] = leftPerc;
            mAtlasCoords[index + 7] = top;

            mAtlasCoords[index + 8] = rightPerc;
            mAtlasCoords[index + 9] = top;

            mAtlasCoords[index + 10] = rightPerc;
            mAtlasCoords[index + 11] = bottom;
        }
    }

    /**
     * Defaults to 10. Subclasses may change it in their constructors.
     */
    protected float mTextureScale = 10;

    /**
     * Called twice per strip with the left and right fraction from 0 to 1, so neighboring strips
     * meet at the same height.
     */
    protected abstract float getHeightData(float perc);
}
