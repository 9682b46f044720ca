/*
 * Reads two raw resources as UTF-8 text, compiles one as a vertex shader and one as a fragment
 * shader, and links them into one program, binding each name in the attribute array to its array
 * index first. After a good link, getLocations fills the public handles; the base looks up only
 * the matrix and position handles, and subclasses may look up more. initialize needs a current GL
 * context and must run before the abstract useProgram, drawBatch and mdraw, since those rely on
 * mProgramHandle and the handles. setAttributes writes projection × view × model into the scene's
 * shared mMVPMatrix, so it depends on Model.preDraw having filled mModelMatrix first.
 */
package com.allarix.wp.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.SceneBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles and links a program from two raw GLSL resources, binding the given attribute names to
 * their indices, and looks up the handles its subclasses use.
 */
public abstract class ShaderProgramBase {

    /**
     * Used only to open the raw shader resources in readRaw.
     */
    protected final Context mContext;
    /** False for one-off renders, which draw model by model with mdraw. */
    public final boolean mStandard;
    /**
     * Appears only in the link error message, to tell which program failed.
     */
    protected final int mUniqueId;
    private final int mVertShader;
    private final int mFragShader;
    /**
     * The position of each name in this array becomes its attribute location, so reordering the
     * array changes which index each name is bound to.
     */
    private final String[] mAttrsToBind;

    /**
     * Stays 0 until initialize creates the program; a failed link deletes it and throws, so the
     * field never holds a usable handle after a failure.
     */
    public int mProgramHandle;
    /**
     * -1 means not looked up; GL also returns -1 for names the linked program lacks, and
     * setAttributes skips the colour step while mColorHandle is below 0.
     */
    public int mMVPMatrixHandle = -1;
    public int mPositionHandle = -1;
    public int mColorHandle = -1;
    public int mMyColorHandle = -1;
    public int mTextureUniformHandleAtlas = -1;
    public int mTextureCoordsAtlasHandle = -1;
    public int mTextureUniformHandleCrinkle = -1;
    public int mTextureCoordsCrinkleHandle = -1;

    public ShaderProgramBase(Context context, boolean standard, int uniqueId,
                             int vertShader, int fragShader, String[] attrsToBind) {
        mContext = context;
        mStandard = standard;
        mUniqueId = uniqueId;
        mVertShader = vertShader;
        mFragShader = fragShader;
        mAttrsToBind = attrsToBind;
    }

    public void initialize() {
        int vert = compileShader(GLES20.GL_VERTEX_SHADER, readRaw(mVertShader));
        int frag = compileShader(GLES20.GL_FRAGMENT_SHADER, readRaw(mFragShader));

        mProgramHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramHandle, vert);
        GLES20.glAttachShader(mProgramHandle, frag);
        // Bindings take effect only at link time, so this loop has to come before glLinkProgram;
        // e.g. {"a_Position", "a_Color"} puts a_Position at 0 and a_Color at 1.
        for (int i = 0; i < mAttrsToBind.length; i++) {
            GLES20.glBindAttribLocation(mProgramHandle, i, mAttrsToBind[i]);
        }
        GLES20.glLinkProgram(mProgramHandle);

        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgramHandle, GLES20.GL_LINK_STATUS, status, 0);
        // A status of 0 means the link failed; the info log is read before the program is deleted,
        // because it cannot be read afterwards.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(mProgramHandle);
            GLES20.glDeleteProgram(mProgramHandle);
            throw new RuntimeException("Error linking program " + mUniqueId + ": " + log);
        }
        // Locations exist only in a linked program, so the lookup runs last; it is overridable, so
        // a subclass's lookup also runs here.
        getLocations();
    }

    /**
     * Creates, loads and compiles one shader and returns its handle; on a failed compile it reads
     * the log, deletes the shader and throws, so a caller never gets back a broken shader.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Error compiling shader: " + log);
        }
        return shader;
    }

    /**
     * Copies the whole resource through a 4096-byte buffer into memory, and the try-with-resources
     * closes the stream even when a read throws.
     */
    private String readRaw(int resId) {
        try (InputStream in = mContext.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding the collected bytes in one step keeps a multi-byte UTF-8 character whole,
            // even when it was split across two reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read shader " + resId, e);
        }
    }

    /**
     * Subclasses may override this to look up the colour and texture handles; the two below stay
     * -1 if the program does not declare those names.
     */
    protected void getLocations() {
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
    }

    /**
     * Sets up one model drawn on its own: its model matrix (preDraw), the combined matrix, and
     * its colour as a constant colour attribute.
     */
    protected void setAttributes(Model m) {
        SceneBase scene = m.mSceneObj;
        // preDraw has to run before the multiplications, because it writes the model matrix they
        // read.
        m.preDraw();
        // First mMVPMatrix = view × model, then projection × that result, giving projection × view
        // × model in the column-major order that Matrix.multiplyMM uses.
        Matrix.multiplyMM(scene.mMVPMatrix, 0, scene.mViewMatrix, 0, scene.mModelMatrix, 0);
        Matrix.multiplyMM(scene.mMVPMatrix, 0, scene.mProjectionMatrix, 0, scene.mMVPMatrix, 0);
        // GLES20 requires transpose to be false.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, scene.mMVPMatrix, 0);
        if (mColorHandle >= 0) {
            // Turning the array off makes GL use the single constant value set next for every
            // vertex, so the whole model gets one colour.
            GLES20.glDisableVertexAttribArray(mColorHandle);
            GLES20.glVertexAttrib4fv(mColorHandle, m.getCurrentColor(), 0);
        }
    }

    public abstract void useProgram();

    /**
     * Standard renders (mStandard true) draw a whole SpriteBatch through this call, while one-off
     * renders go model by model through mdraw.
     */
    public abstract boolean drawBatch(SceneBase sceneObj, SpriteBatch batch);

    /**
     * Draws one model with its own model matrix.
     */
    public abstract boolean mdraw(Model m);
}
