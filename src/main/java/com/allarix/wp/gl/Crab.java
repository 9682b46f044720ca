/*
 * A crab that walks along the hill line at a random speed, in a random direction from a random x,
 * alternating two sprites on a timer and wrapping or turning at scene edges through checkBounds.
 * Its height comes from the hills and is not recomputed on edge crossings.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;

public class Crab extends Animal {

	private final float mHalfSceneSize;
	
	private final Hills mHills;
	
	public Crab(Scene s, ColorScale dayColor, ColorScale nightColor, Hills hills) {
		super(s, dayColor, nightColor);
		
		mHills = hills;
		// Speed is 0.5 to 1.5 before postInit scales it by objectSpeed.
		mSpeedX = 1f + getFromRange(.5f);
		mDir = (rand.nextBoolean() ? 1 : -1);

		mHalfSceneSize = mScene.mSize;
		x = 2*mHalfSceneSize*rand.nextFloat()-mHalfSceneSize;
		mScrolls = true;
		layer = Model.Layer.Hills;
	
		mTextureResId = sprites[0];
		float spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
		
		float scaler = .1f;
		spriteWidth = mScene.mSizeH*scaler;
		refreshSpriteWidth();
		sy = spriteWidth/spriteRatio;
		
		mTextureResId = sprites[0];
		for (int i =0; i<sprites.length; i++) {
			fbs[i] = s.getTextureManager().getTexture(sprites[i], mShaderType);
		}
		
		sceneSizeChangedOnBounds = false;
		// Called last so the speed set above gets scaled.
		postInit();
	}
	
	SpriteSheet.Sprite[] sprites = new SpriteSheet.Sprite[] { SpriteSheet.Sprite.crab1a, SpriteSheet.Sprite.crab1b };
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
		float ddt = dt*.3f; // SLOWED!
		timeSum += ddt;
		// Frames swap every 0.75 of slowed time, e.g. every 150 updates at dt 1/60.
		if (timeSum > .75) {
			timeSum = 0;
			mAnimIndex = (mAnimIndex+1) % 2;
			mTexture = fbs[mAnimIndex];
			mTextureResId = sprites[mAnimIndex];
			grabTexture(true);
			setBatchTextureHandle(mTexture.textureHandle);
		}
		
		float vel = mSpeedX * ddt;
		// mDir of 1 or -1 sets which way it walks.
		x += mDir * vel;
		checkBounds();
	}
	
	@Override
    public boolean needsUniqueBatch() {
    	return true;
    }
	
}
