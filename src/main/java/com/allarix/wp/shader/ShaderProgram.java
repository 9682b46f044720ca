package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.R;
import com.allarix.wp.lib.gl.SceneBase;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Shader program manager class, which handles the shader compile step, getting variables and
 * handles for the program, and will handle drawing, assuming we are indeed #drawing with
 * this Shader.
 *
 * Every Shader should have a unique ID that refers to it, and the Shader type that it is.
 * The idea is that you will create any Shader type by requesting to the ShaderManager with that Id,
 * and if you get a result that means it exists already.
 *
 */
public class ShaderProgram extends ShaderProgramBase {
    // ---------------------------------------------------------------------------------------------

    static final int TEXTURE_COORDINATE_DATA_SIZE = 2;
    /**
     * Used as the stride of position data: 3 floats per vertex.
     */
    static final int POSITION_DATA_SIZE = 3;
    static final int BYTES_PER_FLOAT = 4;

    private static final int VERT_SHADER = R.raw.standard_shader_vert;
    private static final int FRAG_SHADER = R.raw.standard_shader_frag;
    private static final String[] ATTRS = new String[] {
        "a_Position",
        "a_Color",
        "a_TexCoordinate",
        "a_Type"
    };

    /**
     * Scratch array that getXY fills with the coordinates of a vertex.
     */
    float[] scratchData = new float[POSITION_DATA_SIZE];

    // Static Members ------------------------------------------------------------------------------

    /**
     * The reserved type data size.
     */
    public static final int mTypeDataSize = 4;


    // Instance Members ----------------------------------------------------------------------------

    /**
     * Handle refering to the vertex type.
     */
    public int mTypeHandle;


    // Methods -------------------------------------------------------------------------------------

    /**
     * @param context Context used to access resources
     * @param standard Whether the device is a standard device
     * @param uniqueIndex The unique ID of the Shader
     */
    public ShaderProgram(Context context, boolean standard, int uniqueIndex) {
        super(context, standard, uniqueIndex, VERT_SHADER, FRAG_SHADER, ATTRS);
    }

    public ShaderProgram(Context context, boolean standard, int uniqueIndex,
                            int vertShader, int fragShader, String[] attrsToBind) {
        super(context, standard, uniqueIndex, vertShader, fragShader, attrsToBind);
    }

    @Override
    protected void getLocations() {
        super.getLocations();

        mTextureUniformHandleAtlas = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture1");
        mTextureCoordsAtlasHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinateAtlas");
        mColorHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
        mMyColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Color");
        mTypeHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Type");
    }

    /**
     * Draws a SpriteBatch, along with its list of Models.
     *
     * This goes through the list of models, and determines how many vertices to draw,
     * so that we can pre-allocate the array of FloatBuffers necessary.
     * For ones that we are Not drawing, we skip those, otherwise
     * we add the data gathered from the Model to the relevant arrays.
     * And then we send it all over to the handleFillData method, which will send it all
     * to the OpenGL engine.
     *
     * @param sceneObj The SceneObject that is engaging the Drawer instance
     * @param batch  The SpriteBatch to draw.
     * @return Indication if drawing was successful or not.
     *
     * @see SpriteBatch
     * @see SceneBase
     */
    @Override
    public boolean drawBatch(SceneBase sceneObj, SpriteBatch batch) {

        // If this has models, set the source blend mode from the first model in the list. All
        // models in the batch should have the same blend mode.
        if (batch.modelList.size() != 0) {
            // The destination factor is always GL_ONE_MINUS_SRC_ALPHA; only the source factor
            // comes from the model.
            GLES20.glBlendFunc(batch.modelList.get(0).getBlendModeSrc(),
                    GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Reset model matrix
        Matrix.setIdentityM(sceneObj.mModelMatrix, 0);
        // Calculate the ModelViewProjection matrix
        Matrix.multiplyMM(sceneObj.mMVPMatrix, 0, sceneObj.mViewMatrix, 0, sceneObj.mModelMatrix, 0);
        // Calculate the ModelViewProjection matrix (2)
        Matrix.multiplyMM(sceneObj.mMVPMatrix, 0, sceneObj.mProjectionMatrix, 0, sceneObj.mMVPMatrix, 0);
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, sceneObj.mMVPMatrix, 0);

        // Vertex Count
        int batchVertexCount = batch.getVertexCount();

        // Initialize our buffers... Only do it first time.
        initBuffers(batch, batchVertexCount);
        // These are non-null here because initBuffers ran just above.
        FloatBuffer mPositionBuffer = batch.mPosBuffer;
        FloatBuffer mTextureCoordsBuffer = batch.mTexBuffer;
        FloatBuffer mColorBuffer = batch.mColBuffer;
        FloatBuffer mTypeBuffer = batch.mTypeBuffer;

        mPositionBuffer.position(0);
        mTextureCoordsBuffer.position(0);
        mColorBuffer.position(0);
        mTypeBuffer.position(0);

        // Counts only shown models' vertices. This count, not the buffer capacity, is what
        // glDrawArrays draws.
        int thisVertexCount = 0; // Set this to 0.

            // Loop through each Model
            for (int kk = 0; kk < batch.modelList.size(); ++kk) {
                // Get model
                Model m = batch.modelList.get(kk);

                // If this model is being shown, add its vert count to the total vert count.
                if (m.isShown()) {
                    // Per vertex this writes 3 position floats, the whole color array and the
                    // whole typeData array. Color must be 4 floats and typeData mTypeDataSize
                    // floats to stay aligned. For example, a 6-vertex model with 18 position
                    // floats adds 18 position, 24 color and 24 type floats.
                    int vcount = m.getVertexCount();
                    thisVertexCount += vcount;

                    // texdata must hold exactly 2 floats per vertex, or the texture coordinates of
                    // later models shift.
                    float[] posdata = m.getPositionData();
                    float[] texdata = m.getTexCoordsAtlasData();
                    float[] coldata = m.getCurrentColor();

                    // Loop through the blocks
                    for (int ii = 0; ii < posdata.length; ii += POSITION_DATA_SIZE) {
                        // Get the X and Y coordinates
                        m.getXY(posdata[ii + 0], posdata[ii + 1], scratchData);

                        // Put in the coordinates
                        mPositionBuffer.put(scratchData);
                        mColorBuffer.put(coldata);

                        // Put in the type data.
                        mTypeBuffer.put(m.typeData);
                    }
                    // Tex coords are already an array, so pass them in all at once.
                    mTextureCoordsBuffer.put(texdata);
                }
        }

        // Subclasses append their per-vertex data here, after the standard buffers are filled and
        // before any attribute is bound.
        gatherData(batch);
        handleFillData(batch);

        // Turn off our buffers
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // The texture binds to the active unit, which useProgram set to GL_TEXTURE0 for the
        // u_Texture1 sampler.
        int sheetTextureHandle = batch.getTextureHandle();

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sheetTextureHandle);

        // Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, thisVertexCount);

        return true;
    }

    /**
     * Initializes the buffers if necessary.
     *
     * @param batch The SpriteBatch to draw.
     * @param vertexCount The current vertex count.
     */
    protected void initBuffers(SpriteBatch batch, int vertexCount) {

        // Position buffer
        if (batch.mPosBuffer == null) {
            // Per-vertex capacities are 3 position, 2 texture, 4 color and mTypeDataSize type
            // floats. Each buffer is created once and reused on every later draw.
            batch.mPosBuffer = SpriteBatch.allocateBuffer(vertexCount * POSITION_DATA_SIZE);
        }

        // Tex buffer
        if (batch.mTexBuffer == null) {
            batch.mTexBuffer = SpriteBatch.allocateBuffer(vertexCount * TEXTURE_COORDINATE_DATA_SIZE);
        }

        // Color buffer
        if (batch.mColBuffer == null) {
            batch.mColBuffer = SpriteBatch.allocateBuffer(vertexCount * 4);
        }

        // Type buffer
        if (batch.mTypeBuffer == null) {
            batch.mTypeBuffer = SpriteBatch.allocateBuffer(vertexCount * mTypeDataSize);
        }
    }

    protected void gatherData(SpriteBatch batch) {
        // Nothing in this implementation
    }

    protected void handleFillData(SpriteBatch batch) {
        fillData(batch.mPosBuffer, mPositionHandle, POSITION_DATA_SIZE);
        fillData(batch.mTexBuffer, mTextureCoordsAtlasHandle, TEXTURE_COORDINATE_DATA_SIZE);
        fillData(batch.mColBuffer, mColorHandle, 4);
        // The type attribute takes mTypeDataSize (4) components per vertex.
        fillData(batch.mTypeBuffer, mTypeHandle, mTypeDataSize);
    }

    /**
     * Helper method to fill up the buffer
     * @param floatBuffer The buffer
     * @param handle The handle to the appropriate attribute
     * @param dataSize The size
     */
    protected void fillData(FloatBuffer floatBuffer, int handle, int dataSize) {
        // glVertexAttribPointer with a client buffer reads from its current position, and the put
        // calls left it at the end.
        floatBuffer.position(0);
        GLES20.glEnableVertexAttribArray(handle);
        // A stride of 0 means the data is tightly packed, dataSize floats per vertex.
        GLES20.glVertexAttribPointer(handle, dataSize, GLES20.GL_FLOAT, false,
                0, floatBuffer);
    }

    /**
     * Draws a Model. This is called from SpriteBatch.
     *
     * @param m The Model to draw.
     * @return The success of the drawing task.
     *
     * @see Model
     */
    public boolean mdraw(Model m) {
        boolean result = false;

        // Only draw if this Model is supposed to be drawn.
        if (m.isShown()) {
            setAttributes(m);
            // True whenever the model is shown, even if setAttributes caught an exception.
            result = true;
        }

        return result;
    }

    @Override
    protected void setAttributes(Model m) {
        // Base attributes are set before this draw path binds its own.
        super.setAttributes(m);

        // Any exception while binding or drawing is printed and swallowed, so one model's failure
        // does not stop the frame.
        try {
            Buffer mCubePositions = m.getPositionBuffer();

            // Pass in the position information
            mCubePositions.position(0);
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            GLES20.glVertexAttribPointer(mPositionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, mCubePositions);

            // Pass in the texture coordinate information
            Buffer mTexCoordsAtlas = m.getTexCoordsAtlas();
            mTexCoordsAtlas.position(0);
            GLES20.glEnableVertexAttribArray(mTextureCoordsAtlasHandle);
            GLES20.glVertexAttribPointer(mTextureCoordsAtlasHandle, TEXTURE_COORDINATE_DATA_SIZE,
                    GLES20.GL_FLOAT, false, 0, mTexCoordsAtlas);


            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // MODEL COLOR. This is the current color of the Model.
            float[] curcolor = m.getCurrentColor();
            // Pass in the color information
            GLES20.glUniform4fv(mMyColorHandle, 1, curcolor, 0);


            // Draw
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m.getVertexCount());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void useProgram() {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgramHandle);

        // Texture atlas
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandleAtlas, 0);
    }
}
