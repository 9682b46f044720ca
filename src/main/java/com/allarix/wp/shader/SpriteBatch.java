/*
 * Holds the models that share one BatchId in a scene, plus four vertex buffers that stay null
 * until something assigns them. getVertexCount adds up every model's vertices, hidden ones
 * included, so a buffer sized from it through allocateBuffer is large enough for any frame. The
 * batch texture is read from its first model, and an empty batch returns 0.
 */
package com.allarix.wp.shader;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Models drawn together by one program with one texture, and the vertex buffers the program
 * fills for them.
 */
public class SpriteBatch {
    public final SceneBase mScene;
    public final BatchId bid;
    public final ArrayList<Model> modelList = new ArrayList<Model>();

    public FloatBuffer mPosBuffer;
    public FloatBuffer mTexBuffer;
    public FloatBuffer mColBuffer;
    public FloatBuffer mTypeBuffer;

    public SpriteBatch(SceneBase sceneObj, BatchId bid) {
        mScene = sceneObj;
        this.bid = bid;
    }

    /**
     * Vertices of all models, shown or not, so buffers sized from it hold every frame.
     */
    public int getVertexCount() {
        int count = 0;
        for (int i = 0; i < modelList.size(); i++) {
            count += modelList.get(i).getVertexCount();
        }
        return count;
    }

    /**
     * The texture of the batch, which its first model holds.
     */
    public int getTextureHandle() {
        return modelList.isEmpty() ? 0 : modelList.get(0).getTextureHandle();
    }

    public static FloatBuffer allocateBuffer(int floatCount) {
        // Uses four bytes per float, in a direct buffer with native byte order as GL client arrays
        // need; e.g. 12 floats take 48 bytes.
        return ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
