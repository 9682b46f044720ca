package com.allarix.wp.shader;

import com.allarix.wp.lib.gl.SceneBase;

import java.nio.FloatBuffer;

/**
 * Sprite batch that also holds per-vertex buffers for two light colors and their percentages,
 * which LightedShader fills.
 */
public class LightedBatch extends SpriteBatch {
    public FloatBuffer mColorLightBuffer;
    public FloatBuffer mColorLight2Buffer;
    public FloatBuffer mColorLightPercsBuffer;

    /**
     * C'tor.
     *
     * @param sceneObj The scene object
     * @param bid The batch ID
     */
    public LightedBatch(SceneBase sceneObj, BatchId bid) {
        super(sceneObj, bid);
    }
}
