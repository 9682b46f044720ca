/*
 * An immutable int holder; BatchId compares this int, never the ShaderId object.
 */
package com.allarix.wp.shader;

/**
 * Names a shader program; the id is what the shader manager caches programs by.
 */
public class ShaderId {
    private final int mUniqueId;

    public ShaderId(int uniqueId) {
        mUniqueId = uniqueId;
    }

    public int getUniqueId() {
        return mUniqueId;
    }
}
