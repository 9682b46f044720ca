package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.allarix.paperlandlib.R;
import com.allarix.wp.gl.PaperlandModel;
import com.allarix.wp.gl.Scene;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;

import java.nio.FloatBuffer;

/**
 * Draws sky models one at a time, each with its own model matrix, position and crinkle texture
 * coordinates, and high and low sky color uniforms.
 */
public class SkyShader extends ShaderProgramBase {
    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    private static final String TAG = "SkyShader";

    /**
     * Interface for Models that can specify a secondColor.
     */
    public interface ShaderGetSecondColor {
        /**
         * Should return 4 floats, since it is passed as one vec4 to the low sky color uniform.
         */
        float[] getSecondColor();
    }

    // ---------------------------------------------------------------------------------------------

    private static final int VERT_SHADER = R.raw.sky_shader_vert;
    private static final int FRAG_SHADER = R.raw.sky_shader_frag;
    private static final String[] ATTRS = new String[] {
            "a_Position", "a_TexCoordinate"
    };


    /**
     * The SceneBase object.
     */
    private SceneBase mScene;

    /**
     * Handle to the high sky color.
     */
    public int mSkyHighColorHandle;

    /**
     * Handle to the low sky color.
     */
    public int mSkyLowColorHandle;


    /**
     * Constructor.
     *
     * @param sceneObj SceneObject from which this was created
     * @param context Context used to access resources
     * @param standard Whether the device is a standard device
     * @param shaderID The unique ID of the Shader
     */
    public SkyShader(SceneBase sceneObj, Context context, boolean standard, int shaderID) {
        super(context, standard, shaderID, VERT_SHADER, FRAG_SHADER, ATTRS);
        mScene = sceneObj;
    }

    @Override
    protected void getLocations() {
        super.getLocations();

        mTextureUniformHandleCrinkle = GLES20.glGetUniformLocation(
                mProgramHandle, "u_Texture2");

        mTextureCoordsCrinkleHandle = GLES20.glGetAttribLocation(
                mProgramHandle, "a_TexCoordinateCrinkle");

        // Each element of the u_ColorSky array has its own location: index 0 is the high color,
        // index 1 the low color.
        mSkyHighColorHandle = GLES20.glGetUniformLocation(
                mProgramHandle, "u_ColorSky[0]");

        mSkyLowColorHandle = GLES20.glGetUniformLocation(
                mProgramHandle, "u_ColorSky[1]");
    }

    // draw
    public boolean mdraw(Model m) {
        boolean result = false;

        // Only draw if this Model is supposed to be drawn.
        if (m.isShown()) {
            //  Scene
            SceneBase sceneBase = m.mSceneObj;

            // Apply model transformations
            Matrix.setIdentityM(sceneBase.mModelMatrix, 0);
            // translateM then scaleM post-multiplies, so vertices are scaled first and then
            // translated. With sx = 2 and mCurX = 5, local x = 1 ends at x = 7.
            Matrix.translateM(sceneBase.mModelMatrix, 0, m.mCurX, m.y, m.z);
            Matrix.scaleM(sceneBase.mModelMatrix, 0, m.sx, m.sy, m.sz);

            // Pass in the attributes
            setAttributes(m);

            // Calculate the ModelViewProjection matrix
            Matrix.multiplyMM(sceneBase.mMVPMatrix, 0, sceneBase.mViewMatrix, 0, sceneBase.mModelMatrix, 0);
            // Calculate the ModelViewProjection matrix (2)
            Matrix.multiplyMM(sceneBase.mMVPMatrix, 0, sceneBase.mProjectionMatrix, 0, sceneBase.mMVPMatrix, 0);
            // Pass in the combined matrix.
            GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, sceneBase.mMVPMatrix, 0);

            // Turn off the buffers
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // Draw
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m.getVertexCount());

            result = true;
        }

        return result;
    }

    @Override
    protected void setAttributes(Model m) {

        // Blend func, this could be model specific
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        FloatBuffer mCubePositions = m.getPositionBuffer();
        // Models drawn with this shader must be PaperlandModel and ShaderGetSecondColor, or these
        // casts throw ClassCastException.
        FloatBuffer mTexCoordsCrinkle = ((PaperlandModel)m).getTexCoordsCrinkle();

        float[] curcolor = m.getCurrentColor();
        float[] sndcolor = ((ShaderGetSecondColor)m).getSecondColor();

        // Pass in the position information
        mCubePositions.position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mCubePositions);

        // Pass in the high and low sky colors.
        GLES20.glUniform4fv(mSkyHighColorHandle, 1, curcolor, 0);
        // glUniform4fv with count 1 reads 4 floats from offset 0 of each color array.
        GLES20.glUniform4fv(mSkyLowColorHandle, 1, sndcolor, 0);

        // Pass in the texture coordinate information
        mTexCoordsCrinkle.position(0);
        GLES20.glEnableVertexAttribArray(mTextureCoordsCrinkleHandle);
        GLES20.glVertexAttribPointer(mTextureCoordsCrinkleHandle, 2,
                GLES20.GL_FLOAT, false, 0, mTexCoordsCrinkle);
    }

    @Override
    public boolean drawBatch(SceneBase sceneObj, SpriteBatch batch) {
        // Loop through each Model
        for (int kk = 0; kk < batch.modelList.size(); ++kk) {
            // Get model
            Model m = batch.modelList.get(kk);

            // Unlike ShaderProgram.drawBatch, each model gets its own glDrawArrays call. Hidden
            // models are skipped inside mdraw.
            mdraw(m);
        }

        return true;
    }

    @Override
    public void useProgram() {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgramHandle);

        // Get crinkle
        final int crinkleTextureDataHandle = ((Scene)mScene).getTextureManager().
                getTextureHandle(R.drawable.crinkle, true);


        // Attach the Crinkle gfx
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, crinkleTextureDataHandle);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(mTextureUniformHandleCrinkle, 1);
    }
}
