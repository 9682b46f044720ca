/*
 * Decorative coral placed at a random x within the scene with one of four sprites, sized larger
 * for lower coralPerc, and resting at the hill height for its x. When scrolling pushes it past an
 * edge it wraps or pins there and recomputes its height.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Model;

public class Coral extends TwoColorModel {
	
	public Coral(Scene s, ColorScale dayColor, ColorScale nightColor, Hills hills, float coralPerc) {
		super(s, dayColor, nightColor);
		mHills = hills; 

		x = getFromRange(mScene.mSize);
		mScrolls = true;
		layer = Model.Layer.Hills;
	
		mTextureResId = getRandomSprite(sprites);
		
		float spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
		
		final float scaleZeConstant = .08f;
		// E.g. coralPerc 1 gives 0.08 of mSizeH times 0.7 to 1.3; coralPerc 0 adds 0.5 to that
		// factor.
		sx = scaleZeConstant*mScene.mSizeH*(1f+getFromRange(0.3f) + (1f-coralPerc)*.5f);
		sy = sx/spriteRatio;
	}
	
	private final Hills mHills;
	
	/**
	 * Filled before the constructor body, which picks from it.
	 */
	SpriteSheet.Sprite[] sprites = getSprites();

	protected SpriteSheet.Sprite[] getSprites() {
		return new SpriteSheet.Sprite[] {SpriteSheet.Sprite.coral3, SpriteSheet.Sprite.coral3a, SpriteSheet.Sprite.coral5, SpriteSheet.Sprite.coral5a };
	}

	private SpriteSheet.Sprite getRandomSprite(SpriteSheet.Sprite[] s) {
		return s[rand.nextInt(s.length)];
	}
	
	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
		y = mHills.getCoralHeight(x, mRandHeightVar);
	}
	
	@Override
	public void onUpdate(float dt) {
		super.onUpdate(dt);
		// check for bounds
		if (x < -mScene.mSize) {
			if (rand.nextBoolean()) {
				x += 2*mScene.mSize;
			} else {
				x = -mScene.mSize;
			}
			// x has changed, so y must follow the hills again.
			onSceneSizeChanged();
		}
		if (x > mScene.mSize) {
			if (rand.nextBoolean()) {
				x -= 2*mScene.mSize;
			} else {
				x = mScene.mSize;
			}
			onSceneSizeChanged();
		}
	}
	
	@Override
    public boolean needsUniqueBatch() {
    	return true;
    }
	
}
