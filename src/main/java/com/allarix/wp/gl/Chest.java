/*
 * A stationary chest at x 0 on the hill line, built on Animal with zero speed and a random facing.
 * Each detected hit toggles between two chest sprites, whose textures are both fetched up front.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;

public class Chest extends Animal {

	private final float mHalfSceneSize;
	
	private final Hills mHills;
	
	public Chest(Scene s, ColorScale dayColor, ColorScale nightColor, Hills hills) {
		super(s, dayColor, nightColor);
		
		mHills = hills;

		mSpeedX = 0; // static
		mDir = (rand.nextBoolean() ? 1 : -1);

		mHalfSceneSize = mScene.mSize;
		x = 0;
		mScrolls = true;
		layer = Model.Layer.Hills;
	
		mTextureResId = sprites[0];
		float spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
		
		float scaler = .2f;
		spriteWidth = mScene.mSizeH*scaler;
		refreshSpriteWidth();
		sy = spriteWidth/spriteRatio;
		
		mTextureResId = sprites[0];
		// Field initializers have already sized fbs before this loop runs.
		for (int i =0; i<sprites.length; i++) {
			fbs[i] = s.getTextureManager().getTexture(sprites[i], mShaderType);
		}
		
		// Keeps y from being recomputed on each edge crossing.
		sceneSizeChangedOnBounds = false;
		postInit();
		
		// Set after postInit and used as the height variation for the hills lookup.
		mRandHeightVar = 1f;
	}
	
	@Override
	public boolean onHitDetected() {
		timeSum = 0;
		// Alternates indices 0 and 1, and the batch texture handle is swapped to match the new
		// sprite.
		mAnimIndex = (mAnimIndex+1) % 2;
		mTexture = fbs[mAnimIndex];
		mTextureResId = sprites[mAnimIndex];
		grabTexture(true);
		setBatchTextureHandle(mTexture.textureHandle);
		return true;
	}
	SpriteSheet.Sprite[] sprites = new SpriteSheet.Sprite[] { SpriteSheet.Sprite.chest1, SpriteSheet.Sprite.chest2 };
	TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
	private int mAnimIndex;
	float timeSum = 0;
	private long mLastTossTime;
	long mNextTossInterval = 5000;
	
	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
		y = mHills.getCrabHeight(mRandHeightVar);
	}
	
	@Override
	public void onUpdate(float dt) {
		super.onUpdate(dt);
		checkBounds();
	}
	
	@Override
    public boolean needsUniqueBatch() {
    	return true;
    }
	
}
