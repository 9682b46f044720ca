/*
 * Animates an octopus that swims sideways in pulses. Speed starts at MAX_SPEED, is cut by drag on
 * each update and snaps back once it reaches MIN_SPEED. The sprite frame switches around
 * mSwapSpeed. Subclasses can override getSprites and getSpriteWidth. getSprites runs during field
 * initialization, before any subclass fields are set, so an override must not read them.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.lib.gl.Util;

public class Octopus extends Animal{

	protected int mAnimIndex;
	
	float timeSum = 0;
	
	long mNextTossInterval = 5000;
	private long mLastTossTime;
	
	/**
	 * Declared above fbs on purpose: field initializers run in order, and fbs takes its length
	 * from this array.
	 */
	SpriteSheet.Sprite[] sprites = getSprites();
	
	protected SpriteSheet.Sprite[] getSprites(){
		return new SpriteSheet.Sprite[]{
			SpriteSheet.Sprite.oct1a,
			SpriteSheet.Sprite.oct1b	
		};
	}
	
	TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
	/**
	 * Final and set once in the constructor, after MIN_SPEED and MAX_SPEED are known. For example,
	 * 0.5 and 4 give 0.5 + 0.3 * 3.5 = 1.55.
	 */
	private final float mSwapSpeed;
	
	public Octopus(Scene scene) {
		super(scene, -1, -1);
	
		MAX_SPEED = 4 + getFromRange(0.5f);
		MIN_SPEED = 0.5f;
		mDrag = 0.5f;
		mSpeedX = MAX_SPEED;
		mDir = rand.nextBoolean() ? 1 : -1;
		// The start x is spread at random over the range from -mSize to mSize.
		x = (2 * mScene.mSize * rand.nextFloat()) - mScene.mSize;
		
		mScrolls = true;
		
		layer = Model.Layer.Clouds;
		mTextureResId = sprites[0];
		float ratio = PaperlandModel.getSpriteRatio(mTextureResId);
		// Overridable width. Here sy is derived before refreshSpriteWidth runs.
		spriteWidth = getSpriteWidth();
		sy = spriteWidth / ratio;
		refreshSpriteWidth();
        
        // Loads one texture per frame up front, so a frame swap in onUpdate only rebinds.
        for (int i = 0; i < sprites.length; i++){
        
        	fbs[i] =  scene.getTextureManager().getTexture(sprites[i], mShaderType);
        	        }
        
	    mFreq = 0.5f;
		
		postInit();
		
		mSwapSpeed = Util.lerp(MIN_SPEED, MAX_SPEED, 0.3f);
		
	}
	
	/**
	 * The default width is 20% of the scene height plus getFromRange(0.03f).
	 */
	protected float getSpriteWidth(){
		return (mScene.mSizeH * 0.2f) + getFromRange(0.03f);
	}
	
	@Override
	public void onSceneSizeChanged(){
		super.onSceneSizeChanged();
		baseY = mScene.bigFishY - (rand.nextFloat() * 0.25f * mScene.mSizeH);
		
	}
	
	@Override
	public void onUpdate(float timeScaler){
		super.onUpdate(timeScaler);
		// Scaling happens after the super call, so only this class's motion is slowed to 30%.
		timeScaler *= 0.3f;
		
		// As x crosses from -mSize to mSize, the phase covers 10π, giving five bobs of 1% of the
		// scene height.
		y = baseY + (0.01f * mScene.mSizeH * (float) Math.sin(10 * Math.PI * (x * 0.5 / mScene.mSize + 0.5)));
		// With timeScaler 1 the scaled step is 0.3, so drag 0.5 removes 0.15 per update. From 4 to
		// 0.5 that takes about 24 updates.
		mSpeedX -= mDrag * timeScaler;
		
		int oldIndex = mAnimIndex;
		// Frame 0 is shown while slow, below the threshold, and frame 1 during the fast part of
		// the pulse.
		mAnimIndex = (mSpeedX < mSwapSpeed) ? 0 : 1;
		
		if (oldIndex != mAnimIndex){
			mTexture = fbs[mAnimIndex];
			mTextureResId = sprites[mAnimIndex];
			
			//must refresh coords for new texture id
			grabTexture(true);
			setBatchTextureHandle(mTexture.textureHandle);
			
		}
		
		if (mSpeedX <= MIN_SPEED){
			mSpeedX = MAX_SPEED;
		}
		
		float velX = mSpeedX * timeScaler;
		
		// mDir is +1 or -1, fixed at construction, so it sets the swimming side.
		x += mDir*  velX;
		
		checkBounds();
	}

	@Override

	public boolean needsUniqueBatch(){
    	return true;
    }
	
	@Override
	public HatInfo getHatInfo(){
		return new HatInfo(0.5f, 0.2f, 0.4f);
	}
}
