/*
 * Base for sprites moving horizontally: subclasses set speed, direction and size, call postInit
 * once, then call checkBounds each update. On crossing an edge it either wraps the sprite to the
 * far side or pins it there and turns it round, then redraws its visibility and refreshes any
 * attached hat.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Util;

public class Animal extends TwoColorModel {
	protected float mDir = 1;
	protected float mSpeedX;
	protected float mDrag;
	protected float mSwapSpeed;
	protected float MAX_SPEED = 6;
	protected float MIN_SPEED = MAX_SPEED*0.25f;
	protected float baseY;
	protected float spriteWidth;
	protected boolean sceneSizeChangedOnBounds = true;
	protected boolean changeColorOnBounds = true;
	
	protected float mFreq = 1f;
	private float mActualFreq = 1f;
	
	public Animal(Scene s, int dayColor, int nightColor) {
		super(s, dayColor, nightColor);
	}
	
	public Animal(Scene s, ColorScale dayColor, ColorScale nightColor) {
		super(s, dayColor, nightColor);
	}

	
	////////
	protected void postInit() {
		mSpeedX *= mScene.objectSpeed;
		MAX_SPEED *= mScene.objectSpeed;
		mDrag*= mScene.objectSpeed;
		// Pulls the show probability from mFreq toward 1 as objectBusyness grows, so mFreq must be
		// set before this runs.
		mActualFreq = Util.lerp(mFreq, 1, mParams.objectBusyness);
		refreshManualFreq();
	}

@Override
protected float getFromRange(float mRange) {
	// uniform random value in [-mRange, mRange)
	return (float)( (rand.nextFloat()*2-1f)*mRange );
}



//////////////
@Override
protected float[] toFloats(ColorScale c) {
	return new float[]{c.r, c.g, c.b, c.a};
}



protected void refreshSpriteWidth() {
	// mDir 1 gives sx = -spriteWidth, so the sign of sx mirrors the sprite to face its direction.
	sx = -spriteWidth*mDir;
}


protected void checkBounds() {
	boolean boundsCrossed = false;
	final float bounds = mScene.mSize;
	if (x < -bounds) {
		boundsCrossed = true;
		if (rand.nextBoolean()) {
			// Coin flip: either wrap, e.g. bounds 10 and x -10.5 becomes 9.5, or pin to the edge
			// and reverse.
			x += 2*bounds;
		} else {
			x = -bounds;
			mDir *= -1f;
			refreshSpriteWidth();
		}
	}
	if (x > bounds) {
		boundsCrossed = true;
		if (rand.nextBoolean()) {
			x -= 2*bounds;
		} else {
			x = bounds;
			mDir *= -1f;
			refreshSpriteWidth();
		}
	}
	if (boundsCrossed) {
		if (sceneSizeChangedOnBounds) {
			onSceneSizeChanged();
		}
		refreshManualFreq();
		try {
			refreshHat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		onBoundsCrossed();
	}	
}


protected void onBoundsCrossed() {
	
}


protected void refreshManualFreq() {
	setManualShow(rand.nextFloat() < mActualFreq);
}

Hat mHat = null;
public void setHat(Hat h) {
	mHat = h;
	// Owner is set first because the hat's refresh reads it.
	mHat.setOwner(this);
	refreshHat();
}
private void refreshHat() {
	if (mHat != null) {
		mHat.refresh();
	}
}

public HatInfo getHatInfo() {
	// Hat dereferences this value, so subclasses that wear hats return a real HatInfo.
	return null;
}
public class HatInfo {
	public HatInfo(float ownerScaler, float ownerOffsetX, float ownerOffsetY) {
		this.ownerScaler = ownerScaler;
		this.ownerOffsetX = ownerOffsetX;
		this.ownerOffsetY = ownerOffsetY;
	}
	public float ownerScaler = 0.5f;
	public float ownerOffsetX = 0.22f;
	public float ownerOffsetY = 0.15f;
}

}
