/*
 * Extends the standard sprite shader with three more per-vertex attributes: two light colors and a
 * pair of light percentages. During a batch draw, initBuffers allocates the extra float buffers on
 * the LightedBatch, gatherData fills them from each shown model, and handleFillData binds them to
 * the attribute handles read in getLocations. Each override calls the superclass first. Every
 * batch passed in must be a LightedBatch and every shown model must implement ShaderGetLightColor,
 * or the casts throw.
 */
package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.allarix.papersea.R;
import com.allarix.wp.lib.gl.Model;

import java.nio.FloatBuffer;

/**
 * Shader that handles sprites that need Light and Color data.
 */
public class LightedShader extends ShaderProgram {
    // ---------------------------------------------------------------------------------------------

    /**
     * Interface for Models that can supply their light colors and light percentages.
     */
    public interface ShaderGetLightColor {
        /**
         * gatherData writes the whole array once per vertex into a buffer of four floats per
         * vertex, so each array should hold four values.
         */
        float[] getLightColor();
        float[] getLightColor2();
        /**
         * The two percentages are interleaved into one two-component attribute, first percentage
         * first.
         */
        float getLightPercColor();
        float getLightPercColor2();
    }

    // ---------------------------------------------------------------------------------------------

    private static final int VERT_SHADER = R.raw.lighted_shader_vert;
    private static final int FRAG_SHADER = R.raw.lighted_shader_frag;
    private static final String[] ATTRS = new String[] {
            "a_Position", "u_Color", "a_TexCoordinate"
    };

    public int mColorLightHandle;
    public int mColorLight2Handle;
    public int mColorLightPercsHandle;

    /**
     * C'tor.
     *
     * @param context       Context used to access resources
     * @param standard      Whether the device is a standard device
     * @param shaderID      The unique ID of the Shader
     */
    public LightedShader(Context context, boolean standard, int shaderID) {
        super(context, standard, shaderID, VERT_SHADER, FRAG_SHADER, ATTRS);
    }

    @Override
    protected void getLocations() {
        super.getLocations();

        mColorLightHandle = GLES20.glGetAttribLocation(
                mProgramHandle, "a_ColorLight");

        mColorLight2Handle = GLES20.glGetAttribLocation(
                mProgramHandle, "a_ColorLight2");

        mColorLightPercsHandle = GLES20.glGetAttribLocation(
                mProgramHandle, "a_ColorLightPercs");
    }

    @Override
    protected void initBuffers(SpriteBatch batch, int vertexCount) {
        super.initBuffers(batch, vertexCount);
        // Batches for the Lighted shader type are created as LightedBatch by
        // ShaderManager.getBatch, which this cast relies on.
        LightedBatch lsb = (LightedBatch)batch;

        // Light color and light percentage buffers
        if (lsb.mColorLightBuffer == null) {
            // Only null buffers are allocated, so sizes come from the vertex count of the first
            // call; for example, 6 vertices give 24 floats here and 12 for the percentages.
            lsb.mColorLightBuffer = SpriteBatch.allocateBuffer(vertexCount * 4);
        }
        if (lsb.mColorLight2Buffer == null) {
            lsb.mColorLight2Buffer = SpriteBatch.allocateBuffer(vertexCount * 4);
        }
        if (lsb.mColorLightPercsBuffer == null) {
            lsb.mColorLightPercsBuffer = SpriteBatch.allocateBuffer(vertexCount * 2);
        }
    }

    @Override
    protected void gatherData(SpriteBatch batch) {
        super.gatherData(batch);
        LightedBatch lsb = (LightedBatch)batch;

        FloatBuffer mColorLightBuffer = lsb.mColorLightBuffer;
        FloatBuffer mColorLight2Buffer = lsb.mColorLight2Buffer;
        FloatBuffer mColorLightPercsBuffer = lsb.mColorLightPercsBuffer;

        // Rewinding lets each draw overwrite the previous frame's data from the start.
        mColorLightBuffer.position(0);
        mColorLight2Buffer.position(0);
        mColorLightPercsBuffer.position(0);

        // Loop through each Model
        for (int kk = 0; kk < batch.modelList.size(); ++kk) {
            // Get model
            Model m = batch.modelList.get(kk);

            // Hidden models are skipped, as in the position loop, so light entry i stays aligned
            // with vertex i.
            if (m.isShown()) {
                // Vertex count
                int vcount = m.getVertexCount();

                // Fetch light color and percs
                float[] lightColor = ((ShaderGetLightColor)m).getLightColor();
                float[] lightColor2 = ((ShaderGetLightColor)m).getLightColor2();
                float lightPercsColor = ((ShaderGetLightColor)m).getLightPercColor();
                float lightPercsColor2 = ((ShaderGetLightColor)m).getLightPercColor2();

                // Loop through each vertex
                for (int ii = 0; ii < vcount; ++ii) {
                    // Values repeat per vertex; a 6-vertex model writes its color 6 times, 24
                    // floats.
                    mColorLightBuffer.put(lightColor);
                    mColorLight2Buffer.put(lightColor2);
                    mColorLightPercsBuffer.put(lightPercsColor);
                    mColorLightPercsBuffer.put(lightPercsColor2);
                }
            }
        }
    }

    @Override
    protected void handleFillData(SpriteBatch batch) {
        super.handleFillData(batch);
        LightedBatch lsb = (LightedBatch)batch;

        // Component sizes match the per-vertex widths used in initBuffers.
        fillData(lsb.mColorLightBuffer, mColorLightHandle, 4);
        fillData(lsb.mColorLight2Buffer, mColorLight2Handle, 4);
        fillData(lsb.mColorLightPercsBuffer, mColorLightPercsHandle, 2);
    }
}
