package com.allarix.wp.gl;

import android.graphics.Color;

import com.allarix.wp.lib.gl.SceneBase;
import com.allarix.wp.lib.gl.TextureManagerBase;

/**
 * Draws one textured unit-size plane with a fixed colour and a texture fetched lazily for the
 * sprite from getSprite. The texture handle, blend mode and atlas coordinates all go through
 * grabTexture, which asks the scene's texture manager once and caches the result. The crinkle
 * coordinates cover the whole 0 to 1 texture range.
 */
class TexturedQuad extends Plane {

	private static final float PLANE_SIZE = 1f;
    protected float[] mCrinkleCoords;
	TextureManagerBase.Texture mTexture = null;
	private int mStaticColor;


    public TexturedQuad(SceneBase scene) {
		super(scene, PLANE_SIZE);
		// Default colour is opaque magenta.
		setColor(0xFFFF00FF);
	}

    public TexturedQuad(SceneBase scene, int color) {
		super(scene, PLANE_SIZE);
        setColor(color);
	}

    private void setColor(int color) {
        mStaticColor = color;
        // Alpha comes from the colour's top byte; 0xFF gives 1.0 and 0x80 gives about 0.5.
        setAlpha(Color.alpha(mStaticColor) / 255f);
    }

    @Override
    public int getMyColor() {
        return mStaticColor;
    }


    @Override
	public float[] getTexCoordsAtlasData() {
		grabTexture();
		return mTexture.texCoords;
	}

	protected void grabTexture() {
		grabTexture(false);
	}

	/**
	 * Loads only when nothing is cached yet or forceGrab is set, so a subclass that changes its
	 * sprite must pass true to see it.
	 */
	protected void grabTexture(boolean forceGrab) {
		if(mTexture ==null || forceGrab){
			SpriteSheet.Sprite sprite = getSprite();
			mTexture = mScene.getTextureManager().getTexture(sprite.ordinal(), sprite.res, sprite.x, sprite.y, sprite.width, sprite.height, mShaderType);
		}
	}

	@Override
	public int getTextureHandle() {
		grabTexture();
		return mTexture.textureHandle;
	}

	@Override
	public int getBlendModeSrc() {
		grabTexture();
		return mTexture.blendModeSrc;
	}

    @Override
    public float[] getTexCoordsCrinkleData() {
        return mCrinkleCoords;
    }

    @Override
    protected void genTexCoordsCrinkleData() {
        // Full texture range; unlike Sky, no aspect or scale adjustment is applied.
        float left = 0;
        float right = 1;
        float top = 0;
        float bottom = 1;

        mCrinkleCoords = new float[] {
                left,top,
                left,bottom,
                right,top,

                left,bottom,
                right,bottom,
                right,top
        };
    }

}
