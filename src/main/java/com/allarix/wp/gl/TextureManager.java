/*
 * Adapts the base texture manager to SpriteSheet: getTexture unpacks a Sprite into its ordinal,
 * resource and rectangle, and this manager reports no special texture (-1).
 */
package com.allarix.wp.gl;

import android.content.Context;

import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.shader.ShaderManagerBase;

public class TextureManager extends TextureManagerBase{

	public TextureManager(Context context) {
		super(context);
	}

	 @Override
	    protected int getSpecialTexture() {
	        return -1;
	    }

	    public Texture getTexture(SpriteSheet.Sprite sprite, ShaderManagerBase.ShaderType type) {
	        return getTexture(sprite.ordinal(), sprite.res, sprite.x, sprite.y, sprite.width, sprite.height, type);
	    }


}
