/*
 * Base class for the scene's textured models. Its constructor casts the scene and settings objects
 * to Scene and MyParams and picks the default Paperland shader. After base initialization it turns
 * the subclass's atlas and crinkle arrays into float buffers. When scrolling is on it moves the
 * model left every frame. It builds a BatchId once, from the shader type and the sprite's
 * resource, and caches it. For lighting it returns the current color as both light colors, with a
 * zero percentage for each.
 */
package com.allarix.wp.gl;

import android.graphics.Color;
import android.opengl.GLES20;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.settings.MyParams;
import com.allarix.wp.shader.BatchId;
import com.allarix.wp.shader.LightedShader;
import com.allarix.wp.shader.ShaderId;
import com.allarix.wp.shader.ShaderManager;

import java.nio.FloatBuffer;

public abstract class PaperlandModel extends Model implements LightedShader.ShaderGetLightColor {
    /**
     * Starts as the rect sprite. Assigning this field directly does not update the base texture
     * resource id, but setSprite updates both.
     */
    public SpriteSheet.Sprite mTextureResId = SpriteSheet.Sprite.rect;
    protected FloatBuffer mTexCoordsAtlas;
    protected float[] mAtlasCoords;
    protected FloatBuffer mTexCoordsCrinkle;
    MyParams mParams = null;
    Scene mScene = null;
    /**
     * Created by getBatchId on its first call and reused after that.
     */
    BatchId mBatchId = null;

    public PaperlandModel(SceneBase scene) {
        super(scene);
        // Read after super(scene) returns. The casts throw ClassCastException if the scene or its
        // params are of another type.
        mScene = (Scene) mSceneObj;
        mParams = (MyParams) mParamsObj;

        mShaderType = ShaderManager.PaperlandShaderType.Default;
    }

    public SpriteSheet.Sprite getSprite() {
        return mTextureResId;
    }

    public void setSprite(SpriteSheet.Sprite textureResId) {
        mTextureResId = textureResId;
        setTextureResId(textureResId.res);
    }

    @Override
    protected void onPostInitialize() {
        super.onPostInitialize();
        // The atlas array must be generated before getTexCoordsAtlasData is read, or the buffer is
        // built from stale or null data.
        genTexCoordsAtlasData();
        mTexCoordsAtlas = allocateBuffer(getTexCoordsAtlasData());

        // Built after the atlas buffer. Subclasses call reaquireCrinkleData again when the scene
        // size changes.
        reaquireCrinkleData();
    }

    @Override
    public FloatBuffer getTexCoordsAtlas() {
        return mTexCoordsAtlas;
    }

    protected void reaquireCrinkleData() {
        genTexCoordsCrinkleData();
        mTexCoordsCrinkle = allocateBuffer(getTexCoordsCrinkleData());
    }

    /**
     * Hook that does nothing by default. Subclasses fill their crinkle array here before
     * getTexCoordsCrinkleData is read.
     */
    protected void genTexCoordsCrinkleData() {
    }

    public abstract float[] getTexCoordsCrinkleData();

    public FloatBuffer getTexCoordsCrinkle() {
        return mTexCoordsCrinkle;
    }

    @Override
    public void onUpdate(float delta) {
        if (mScrolls) {
            // A positive scrollSpeed gives a negative step: delta 0.016 with scrollSpeed 2 gives
            // diff -0.032. Once x passes -mScene.mSize, onLeftSideReset receives that step.
            float diff = delta * -mParams.scrollSpeed;
            x += diff;
            if (x < -mScene.mSize) {
                onLeftSideReset(diff);
            }
        }
    }

    @Override
    protected void getBlendModeFromTexture() {
        mBlendModeSrc = GLES20.GL_ONE;
    }

    public static float getSpriteRatio(SpriteSheet.Sprite res) {
        // The float cast avoids integer division: a 200 by 100 sprite gives 2.0. A zero height
        // gives Infinity instead of throwing.
        return ((float) res.width) / res.height;
    }

    public void colorIntToFloatArray(int color, float[] outColor) {
        // Each 0..255 channel is divided by 255, so a channel of 51 becomes 0.2. outColor must
        // hold at least four floats, filled in RGBA order.
        outColor[0] = (float) Color.red(color) / 0xFF;
        outColor[1] = (float) Color.green(color) / 0xFF;
        outColor[2] = (float) Color.blue(color) / 0xFF;
        outColor[3] = (float) Color.alpha(color) / 0xFF;
    }

    @Override
    public int getTextureResId() {
        int res = super.getTextureResId();
        // A nonzero id from the base class wins. Otherwise the sprite's resource is used, and 0 is
        // returned when there is no sprite.
        if (res == 0) {
            if (mTextureResId != null) {
                res = mTextureResId.res;
            }
        }
        return res;
    }

    @Override
    public BatchId getBatchId() {
        // Computed once, so the shader type and sprite must be final before the first call.
        if (mBatchId == null) {
            mBatchId = new BatchId();
            mBatchId.shaderType = mShaderType;
            mBatchId.textureResId = mTextureResId != null ? mTextureResId.res : 0;
            // A null shader type maps to index 0. Any type other than PaperlandShaderType throws
            // ClassCastException.
            int shaderIndex = mShaderType != null ? ((ShaderManager.PaperlandShaderType) mShaderType).ordinal() : 0;
            mBatchId.shaderId = new ShaderId(shaderIndex);
        }
        return mBatchId;
    }

    @Override
    public float[] getLightColor() {
        // Both light colors are the model's current color. The percentage getters below return 0.
        return getCurrentColor();
    }

    @Override
    public float[] getLightColor2() {
        return getCurrentColor();
    }

    @Override
    public float getLightPercColor() {
        return 0;
    }

    @Override
    public float getLightPercColor2() {
        return 0;
    }
}
