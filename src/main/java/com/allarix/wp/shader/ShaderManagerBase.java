/*
 * Subclasses build programs in getOrCreateProgram and keep them in map. draw looks up the batch's
 * program, makes it current and lets it draw. clear empties the map, and so does setStandard when
 * the mode changes, so programs from an old GL context or the other mode are built again.
 */
package com.allarix.wp.shader;

import android.content.Context;

import com.allarix.wp.lib.gl.SceneBase;

import java.util.HashMap;

/**
 * Makes and caches the shader programs of a scene, by ShaderId, and draws batches with them.
 */
public abstract class ShaderManagerBase {

    /**
     * Implemented by an app's enum of shader kinds.
     */
    public interface ShaderType {
    }

    protected final Context mContext;
    /** False for one-off renders, whose programs draw model by model. */
    protected boolean mStandard = true;
    protected final HashMap<Integer, ShaderProgramBase> map = new HashMap<Integer, ShaderProgramBase>();

    public ShaderManagerBase(Context context) {
        mContext = context;
    }

    protected abstract ShaderProgramBase getOrCreateProgram(ShaderId st);

    public SpriteBatch getBatch(SceneBase sceneObj, BatchId bid) {
        return new SpriteBatch(sceneObj, bid);
    }

    /**
     * Draws a batch with its program: all at once on the standard renderer, otherwise one model
     * at a time.
     */
    public void draw(SceneBase sceneObj, SpriteBatch batch) {
        ShaderProgramBase sp = getOrCreateProgram(batch.bid.shaderId);
        sp.useProgram();
        // The program's own mStandard flag picks the path, not this manager's.
        if (sp.mStandard) {
            sp.drawBatch(sceneObj, batch);
        } else {
            for (int i = 0; i < batch.modelList.size(); i++) {
                sp.mdraw(batch.modelList.get(i));
            }
        }
    }

    public void setStandard(boolean standard) {
        if (standard != mStandard) {
            mStandard = standard;
            // The map is cleared only on a real change, so setting the same mode again keeps the
            // built programs.
            map.clear();
        }
    }

    /**
     * Forgets the programs, as when the GL context is new.
     */
    public void clear() {
        map.clear();
    }
}
