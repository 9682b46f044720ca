/*
 * Draws the sky as one full-width quad whose colour blends between a day and a night pair, with a
 * second "low" colour handed to the sky shader through getSecondColor. init stores the low colours
 * and whether the background scrolls. On a size change the quad is widened, its texture
 * coordinates are rebuilt and then reacquired. Each update can shift those coordinates sideways,
 * and updateColors mixes both colours toward a lightning tint while setFlashing has a flash
 * active.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.settings.MyPrefEnums;
import com.allarix.wp.shader.ShaderManager;
import com.allarix.wp.shader.SkyShader;

import java.nio.FloatBuffer;

/**
 * This model is used to render the sky as a singular object in the scene.
 */
public class Sky extends TwoColorModel implements SkyShader.ShaderGetSecondColor {

    /**
     * Second shader colour (RGBA), rewritten on every updateColors call from mLowNight and
     * mLowDay.
     */
    float mColor2[] = {1,1,1,1};

    protected float mLowDay[];
    protected float mLowNight[];

    protected float mTextureScale = 1.0f;

    /**
     * Copied from the scene in init; when true, onUpdate slides the texture horizontally.
     */
    boolean mTextureScroll = false;

    /**
     * Current horizontal texture coordinates of the quad's left and right edges; they keep growing
     * while scrolling.
     */
    private float mTexPosLeft;
    private float mTexPosRight;

    /**
     * One flag per vertex of the two triangles built in genTexCoordsCrinkleData: 0 takes the left
     * edge and 1 the right edge, in the same vertex order.
     */
    int offsets[] = {
            0,0, 1,0, 1,1
    };


    float[] mLightningColor = {1,1,1,1};

    private boolean mFlashing = false;
    private float mFlashPerc;

    public Sky(Scene scene, int colorDay, int colorNight) {
        super(scene, colorDay, colorNight);
        init(new ColorScale(colorDay), new ColorScale(colorNight));
    }

    public Sky(Scene scene, ColorScale highDay, ColorScale highNight, ColorScale lowDay, ColorScale lowNight) {
        super(scene, highDay, highNight);
        init(lowDay, lowNight);
    }

    public Sky(Scene scene, MyPrefEnums.PrefEnum colorDayPref, MyPrefEnums.PrefEnum colorNightPref) {
        super(scene, colorDayPref, colorNightPref);
        init(mParams.getColorScale(colorDayPref), mParams.getColorScale(colorNightPref));
    }

    /**
     * Shared by all three constructors; the colours passed here are the lower sky colours, while
     * the super constructor keeps the upper ones.
     */
    private void init(ColorScale colorSkyDay, ColorScale colorSkyNight) {
        mShaderType = ShaderManager.PaperlandShaderType.Sky;
        mTextureScroll = mScene.mBackStuffScrolls;

        mLowDay = toFloats(colorSkyDay);
        mLowNight = toFloats(colorSkyNight);
    }

    @Override
    public void onSceneSizeChanged() {
        super.onSceneSizeChanged();
        refreshMaxWidth();

        // Widens the quad past both screen edges; for example, maxOffset 0.5 and mSize 10 add 10
        // units.
        sx += 2 * mScene.maxOffset * mScene.mSize; // a little extra buffer space
        sy = mScene.mSize;

        // Must follow the sx and sy changes, since genTexCoordsCrinkleData reads both.
        reaquireCrinkleData();
    }

    @Override
    protected void genTexCoordsCrinkleData() {
        // The zero check avoids dividing by zero before the scene has a size.
        float texWperH = sy != 0 ? sx / sy : 1;

        float left = 0;
        float right = 1.0f * mTextureScale;
        float top = 0;
        // Scales the v range by the quad's aspect ratio so texels stay square; with sx 20, sy 10
        // and scale 1, u runs 0 to 1 and v runs 0 to 0.5.
        float bottom = (1.0f * mTextureScale) / texWperH;

        mTexPosLeft = left; mTexPosRight = right;

        mCrinkleCoords = new float[] {
                left,top,
                left,bottom,
                right,top,

                left,bottom,
                right,bottom,
                right,top
        };
    }

    @Override
    public void onUpdate(float dt) {
        super.onUpdate(dt);

        if (mTextureScroll) {
            // Converts world movement into texture units; with dt 0.016, scrollSpeed 5, sx 20 and
            // scale 1 the texture moves 0.004 per frame.
            float movement = dt * mParams.scrollSpeed, texMove = (movement / sx) * mTextureScale;
            mTexPosLeft += texMove; mTexPosRight += texMove;
            // Two floats per vertex, so the six-vertex quad gives a count of 6, matching the
            // length of offsets.
            int count = mTexCoordsCrinkle.capacity() / 2;

            for (int i = 0; i < count; i++) {
                // Only the u component (even index) is rewritten; v values stay as generated.
                mTexCoordsCrinkle.put(i * 2, offsets[i] == 0 ? mTexPosLeft : mTexPosRight);
            }
        }
    }

    @Override
    protected void updateColors(float percent) {
        super.updateColors(percent);

        // The exact ends copy a stored colour; in between, the channels are blended and alpha is
        // forced to 1.
        if (percent == 0) fillColor(mColor2, mLowNight);
        else if (percent == 1) fillColor(mColor2, mLowDay);

        else  {
            getMidColor(percent);
            mColor2[3] = 1f;
        }

        // mFlashPerc pulls both colours toward mLightningColor; 0.5 moves each RGB channel
        // halfway.
        if (mFlashing) {
            for (int i = 0; i < 3; i++) {
                mColor[i] = Util.lerp(mColor[i], mLightningColor[i], mFlashPerc);
                mColor2[i] = Util.lerp(mColor2[i], mLightningColor[i], mFlashPerc);
            }
        }
    }

    protected void getMidColor(float percent) {
        for (int i = 0; i < 3; i++) mColor2[i] = Util.lerp(mLowNight[i], mLowDay[i], percent);
    }

    @Override
    public float[] getSecondColor() {
        return mColor2;
    }

    @Override
    protected FloatBuffer allocateBuffer(float[] data) {
        return data == null ? null : super.allocateBuffer(data);
    }

    @Override
    public float[] getTexCoordsAtlasData() {
        return null;
    }

    /**
     * A flash is active only when isFlashing is set and noFlash is below 0.9; noFlash 0.45 gives
     * mFlashPerc 0.5, and noFlash 0.9 or more switches the flash off.
     */
    public void setFlashing(boolean isFlashing, float noFlash) {
        boolean oldFlash = mFlashing;
        float tresh = 0.9f;

        if (isFlashing && noFlash < tresh) {
            mFlashing = true;
            mFlashPerc = noFlash / tresh;
        } else mFlashing = false;

        // Colours are recomputed here only when the on/off state flips; intensity changes during a
        // flash rely on forceColorUpdate.
        if (mFlashing != oldFlash) {
            updateColors();
        }
    }

    @Override
    public boolean forceColorUpdate() {
        // While flashing, mFlashPerc can change between calls even when the day percent does not,
        // so colours must be recomputed anyway.
        return mFlashing;
    }

}
