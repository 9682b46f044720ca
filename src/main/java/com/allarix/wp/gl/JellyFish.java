/*
 * Animates a jellyfish that swims sideways in pulses. Its speed starts at MAX_SPEED and is cut by
 * drag on each update. Once the speed falls to MIN_SPEED it snaps back to MAX_SPEED. The sprite
 * switches between two frames when the speed crosses mSwapSpeed. On a size change baseY is placed
 * below bigFishY, and y bobs around it as x moves.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.lib.gl.Util;

public class JellyFish extends Animal{

	SpriteSheet.Sprite[] sprites = new SpriteSheet.Sprite[]{
		SpriteSheet.Sprite.jelly1a,
		SpriteSheet.Sprite.jelly1b
	};
	
	/**
	 * Holds one texture per entry in sprites, filled in the constructor, so a frame swap only
	 * rebinds a texture that already exists.
	 */
	TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
	private int mAnimIndex;
	
	float timeSum = 0;
	
	long mNextTossInterval = 5000;
	private long mLastTossTime;
	
	public JellyFish(Scene scene) {
		super(scene, -1, -1);
	
		MAX_SPEED = 2 + getFromRange(1.5f);
		MIN_SPEED = 0.1f;
		mDrag = 0.15f;
		mSpeedX = MAX_SPEED;
		mDir = rand.nextBoolean() ? 1 : -1;
		// The start x is spread at random over the range from -mSize to mSize.
		x = (2 * mScene.mSize * rand.nextFloat()) - mScene.mSize;
		
		mScrolls = true;
	
		layer = Model.Layer.Clouds;
		mTextureResId = sprites[0];
		float ratio = PaperlandModel.getSpriteRatio(mTextureResId);
		spriteWidth = mScene.mSizeH * 0.1f + (getFromRange(0.03f));
		refreshSpriteWidth();
		sy = spriteWidth / ratio;
		
		 mTextureResId = sprites[0];
	        

	        for (int i = 0; i < sprites.length; i++){
	        
	        	fbs[i] =  scene.getTextureManager().getTexture(sprites[i], mShaderType);
	        
	        }
	    mFreq = 0.5f;
		postInit();
		
		// The swap threshold is 30% of the way from MIN_SPEED to MAX_SPEED. For example, 0.1 and 3
		// give 0.1 + 0.3 * 2.9 = 0.97.
		mSwapSpeed = Util.lerp(MIN_SPEED, MAX_SPEED, 0.3f);
		
		
	}
	
	@Override
	public void onSceneSizeChanged(){
		super.onSceneSizeChanged();
		
		baseY = mScene.bigFishY - (rand.nextFloat() * 0.25f * mScene.mSizeH);
		
	}
	
	
	
	@Override
	public void onUpdate(float timeScaler){
		super.onUpdate(timeScaler);
		// Scaling happens after the super call, so only the motion below is slowed to 30%.
		timeScaler *= 0.3f;
		
		// As x runs from -mSize to mSize, the phase runs from 0 to 10π. That gives five bobs of 1%
		// of the scene height across the scene.
		y = baseY + (0.01f * mScene.mSizeH * (float) Math.sin(10 * Math.PI * (x * 0.5 / mScene.mSize + 0.5)));
		mSpeedX -= mDrag * timeScaler;
		
		int oldIndex = mAnimIndex;
		// Frame 0 is shown while drifting slowly below the threshold, and frame 1 while the pulse
		// is fast.
		mAnimIndex = (mSpeedX < mSwapSpeed) ? 0 : 1;
		
		if (oldIndex != mAnimIndex){
			mTexture = fbs[mAnimIndex];
			mTextureResId = sprites[mAnimIndex];
			
			//must refresh coords for new texture id
			grabTexture(true);
			setBatchTextureHandle(mTexture.textureHandle);
			
		}
		
		// This reset is what makes the motion a repeating pulse instead of a slow stop.
		if (mSpeedX <= MIN_SPEED){
			mSpeedX = MAX_SPEED;
		}
		
		float velX = mSpeedX * timeScaler;
		
		x += mDir*  velX;
		
		checkBounds();
	}
	
	@Override
    public boolean needsUniqueBatch(){
    	return true;
    }

	@Override
	public Animal.HatInfo getHatInfo(){
		return new Animal.HatInfo(0.6f, 0.15f, 0.35f);
	}
}
