/*
 * A hat sprite that rides on an animal: the constructor alternates between two sprites through a
 * static counter and attaches itself, and each update then follows the owner's position and
 * visibility. Each refresh, on attach and on owner edge crossings, copies the owner's layer and
 * scale and redraws a 50% chance of showing.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;

public class Hat extends TwoColorModel {
	public Hat(Scene s, Animal a) {
		super(s, -1, -1);
		mScrolls = false;
		layer = Model.Layer.Clouds;
		// The first hat gets index 1, the next 0.
		count = (count + 1) % 2;
		mTextureResId = sprites[count];
		spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
		
		sx = .15f*mScene.mSizeH;
		sy = sx/spriteRatio;
		mHatInfo = a.getHatInfo();
		a.setHat(this);
	}

	static int count = 0;
	SpriteSheet.Sprite[] sprites = getSprites();

	protected SpriteSheet.Sprite[] getSprites() {
		return new SpriteSheet.Sprite[] { SpriteSheet.Sprite.santahat, SpriteSheet.Sprite.reindeerhat1 };
	}

	private final float spriteRatio;
	private boolean mHatShown = false;
	
	private SpriteSheet.Sprite getRandomSprite(SpriteSheet.Sprite[] s) {
		return s[rand.nextInt(s.length)];
	}
	
	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
		x = 1000;
		y = 0;
	}
	
	@Override
	public void onUpdate(float dt) {
		super.onUpdate(dt);
		if (mOwner != null) {
			setManualShow(mOwner.isShown() & mHatShown);
			// Offsets use the signed owner sx, so they mirror with the owner's facing.
			x = (mOwner.x-mOwner.sx*mHatInfo.ownerOffsetX);
			y = mOwner.y+mOwner.sy*mHatInfo.ownerOffsetY;
		}
	}
	
	@Override
	public boolean needsUniqueBatch() {
    	return true;
    }
	
	private final Animal.HatInfo mHatInfo;
	private Animal mOwner;
	
	public void setOwner(Animal owner) {
		mOwner = owner;
		if (mOwner != null) {
			refresh();
		}
	}
	
	public void refresh() {
		layer = mOwner.layer;
		sx = mHatInfo.ownerScaler*mOwner.sx;
		sy = Math.abs(sx/spriteRatio);
		mHatShown = rand.nextFloat()<0.5f;
	}	
	
}
