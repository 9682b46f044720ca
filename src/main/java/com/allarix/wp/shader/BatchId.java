/*
 * Compares by program id, not by ShaderId object, so two ShaderIds with the same id share a batch,
 * and a null shaderId counts as 0. hashCode uses the same three values, so a BatchId can key a
 * HashMap.
 */
package com.allarix.wp.shader;

import java.util.Objects;

/**
 * What models must share to be drawn in one batch: shader type, texture and program.
 */
public class BatchId {
    public ShaderManagerBase.ShaderType shaderType;
    public int textureResId;
    public ShaderId shaderId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BatchId)) {
            return false;
        }
        BatchId other = (BatchId) o;
        return shaderType == other.shaderType && textureResId == other.textureResId
                && programId() == other.programId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(shaderType, textureResId, programId());
    }

    private int programId() {
        return shaderId != null ? shaderId.getUniqueId() : 0;
    }
}
