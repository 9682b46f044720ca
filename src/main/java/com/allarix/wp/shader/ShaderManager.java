package com.allarix.wp.shader;

import android.content.Context;

import com.allarix.wp.lib.gl.SceneBase;

/**
 * Shader Manager interface that allows us access to any ShaderProgramBase subclass by
 * calling #getOrCreateProgram w/ the correct Shader Type.
 *
 */
public class ShaderManager extends ShaderManagerBase {
    // ---------------------------------------------------------------------------------------------

    public static enum PaperlandShaderType implements ShaderType {
        /**
         * Order matters: getOrCreateProgram indexes values() by the unique ID, so reordering
         * changes which shader an ID builds.
         */
        Default, Sky, Lighted
    }

    // Members --------------------------------------------------------------------------------

    /**
     * The SceneObject that engages this ShaderManager.
     */
    private SceneBase mScene;


    // Methods --------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param sceneObj The SceneObject that engages this ShaderManager
     * @param context The context
     */
    public ShaderManager(SceneBase sceneObj, Context context) {
        super(context);
        mScene = sceneObj;
    }

    /**
     * This will create a ShaderProgram based on the ShaderId.ShaderType passed in.
     *
     * @param st The ShaderId, which references the specific Shader ShaderType.
     * @return Returns a requested ShaderProgram.
     */
    @Override
    protected ShaderProgramBase getOrCreateProgram(ShaderId st) {
        final int uniqueId = st.getUniqueId();

        ShaderProgramBase sp = map.get(uniqueId);
        // The unique ID doubles as the ordinal of PaperlandShaderType, so only IDs 0 to 2 are
        // valid. A larger ID throws ArrayIndexOutOfBoundsException.
        if (sp == null) {

            // Create new
            PaperlandShaderType pst = PaperlandShaderType.values()[uniqueId];
            switch (pst) {
                case Sky:
                    sp = new SkyShader(mScene, mContext, mStandard, uniqueId);
                    break;
                case Lighted:
                    sp = new LightedShader(mContext, mStandard, uniqueId);
                    break;
                case Default:
                default:
                    sp = new ShaderProgram(mContext, mStandard, uniqueId);
            }

            // Each program is initialized once and cached by ID, so later calls return the same
            // instance.
            sp.initialize();
            map.put(uniqueId, sp);
        }
        return sp;
    }

    @Override
    public SpriteBatch getBatch(SceneBase sceneObj, BatchId bid) {
        SpriteBatch result;
        // Lighted batches need the extra light buffers that LightedShader casts to.
        if (bid.shaderType == PaperlandShaderType.Lighted) {
            result = new LightedBatch(sceneObj, bid);
        } else {
            result = super.getBatch(sceneObj, bid);
        }
        return result;
    }
}
