/*
 * A fish that swims in strokes: speed decays by drag until it reaches MIN_SPEED, then jumps back
 * to MAX_SPEED and flips between two frames. Non-clown fish get two random material colors, one
 * for the body and one returned as the light color, and recolor on every edge crossing. Clown fish
 * use their own sprite pair, the default shader and the constructor colors. Tropical fish, drawn
 * with probability tropicalFreq, get different color factors and a wider sprite pool.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.IColorPreference;
import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.TextureManagerBase;
import com.allarix.wp.lib.gl.Util;
import com.allarix.wp.shader.ShaderManager;

public class Fish extends Animal {
	

	protected float[] color1;

	public Fish(Scene s, boolean isClown) {
		super(s, -1, -1);
		
		mIsClown = isClown;
		// mIsClown and mTropical must be set before newFishColors and getSprites, which read them.
		mTropical = rand.nextFloat() < mParams.tropicalFreq;
		newFishColors();
		if (mIsClown) {
			mShaderType = ShaderManager.PaperlandShaderType.Default;
		} else {
			mShaderType = ShaderManager.PaperlandShaderType.Lighted;
		}
				
		sprites = getSprites();
		// MAX_SPEED is 3 to 5 and MIN_SPEED 15% to 35% of it; e.g. 4 and 0.25 give 1.
		MAX_SPEED = 4+getFromRange(1);
		MIN_SPEED = MAX_SPEED * (.25f + getFromRange(.1f));
		mDrag = 2;
		mSpeedX = MAX_SPEED;
		mDir = (rand.nextBoolean() ? 1 : -1);
		x = mScene.mSize*2*rand.nextFloat()-mScene.mSize;
		mScrolls = true;
		layer = Model.Layer.Clouds;
	
		mTextureResId = sprites[0];
		float spriteRatio = PaperlandModel.getSpriteRatio(mTextureResId);
		

		spriteWidth = getSpriteWidth();
		refreshSpriteWidth();
		sy = spriteWidth/spriteRatio;

		for (int i =0; i<sprites.length; i++) {
			fbs[i] = s.getTextureManager().getTexture(sprites[i], mShaderType);
		}
		
		// Set before postInit, which derives the show probability from it.
		mFreq = 0.6f;
		
		postInit();
	}
	
	SpriteSheet.Sprite[] sprites = new SpriteSheet.Sprite[] { SpriteSheet.Sprite.fish1a, SpriteSheet.Sprite.fish1b };
	TextureManagerBase.Texture[] fbs = new TextureManagerBase.Texture[sprites.length];
	protected int mAnimIndex;
	private final boolean mIsClown;
	
	SpriteSheet.Sprite[][] spriteSet = new SpriteSheet.Sprite[][] { 
			{ SpriteSheet.Sprite.fish1a, SpriteSheet.Sprite.fish1b }, 
			{ SpriteSheet.Sprite.fish3a, SpriteSheet.Sprite.fish3b }, 
			{ SpriteSheet.Sprite.fish4a, SpriteSheet.Sprite.fish4b } 
	};
	
	SpriteSheet.Sprite[][] spriteSetNonTropical = new SpriteSheet.Sprite[][] { 
			{ SpriteSheet.Sprite.fish1a, SpriteSheet.Sprite.fish1b }, 
			{ SpriteSheet.Sprite.fish4a, SpriteSheet.Sprite.fish4b } 
	};
	
	private boolean mTropical = true;
	
	/////////////////////////////////////////
	protected void newFishColors() {
		if (!mIsClown && changeColorOnBounds) {
			int randVal = IColorPreference.getRandomMaterialColor(rand);
			ColorScale colorBright = new ColorScale(randVal);
			// Coin flip deciding whether the bright or the dark color becomes the body.
			boolean b = rand.nextBoolean();
			float satPerc = (mTropical ? 1.1f : .7f);
			colorBright = Util.applyColorChangePerc(colorBright, satPerc, 1);
			
			randVal = IColorPreference.getRandomMaterialColor(rand);
			ColorScale colorDark = new ColorScale(randVal);
			satPerc = (mTropical ? 1f : .6f);
			colorDark = Util.applyColorChangePerc(colorDark, satPerc, 0.7f);
			
			ColorScale colorBody = b ? colorBright : colorDark; 
			ColorScale colorPupil =  b ? colorDark : colorBright;
			
			// The body color goes in both arguments.
			pushNewColors(colorBody, colorBody);
			color1 = toFloats(colorPupil);
		}
	}
	
	protected SpriteSheet.Sprite[] getSprites() {
		SpriteSheet.Sprite[] result = null;
		if (mIsClown) {
			result = new SpriteSheet.Sprite[] { SpriteSheet.Sprite.clown1a, SpriteSheet.Sprite.clown1b };
		} else {
			if (mTropical) {
				result = spriteSet[rand.nextInt(spriteSet.length)];
			} else {
				result = spriteSetNonTropical[rand.nextInt(spriteSetNonTropical.length)];
			}
		}
		
		return result;
	}
	
	protected float getSpriteWidth() {
		// 7.5% of mSizeH, varied by up to a quarter either way.
		return .075f*mScene.mSizeH*(1f+getFromRange(.25f));
	}
	
	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
		// Swims up to half of mSizeH below littleFishY.
		baseY = mScene.littleFishY - rand.nextFloat()*.5f*mScene.mSizeH;
	}
	
	@Override
	public void onUpdate(float dt) {
		super.onUpdate(dt);
		onPhysics(dt);
	}
	
	protected void onPhysics(float dt) {
		float ddt = dt*.3f; // SLOWED!
		// waving
		y = baseY + mScene.mSizeH*.01f*(float)Math.sin(10*Math.PI*(.5*x/mScene.mSize+.5));
		
		// With objectSpeed 1, drag 2, MAX 4, MIN 1 and ddt 0.005, speed drops 0.01 per update, so
		// a stroke lasts 300 updates.
		mSpeedX-=mDrag*ddt;
		if (mSpeedX <= MIN_SPEED) {
			mAnimIndex = (mAnimIndex+1) % 2;
			mSpeedX = MAX_SPEED;
			mTexture = fbs[mAnimIndex];
			mTextureResId = sprites[mAnimIndex];
			grabTexture(true);
			setBatchTextureHandle(mTexture.textureHandle);
		}
		float vel = mSpeedX * ddt;
		x += mDir * vel;
		
		checkBounds();
	} 
	
	@Override
    public boolean needsUniqueBatch() {
    	return true;
    }
	
	/////////////////////////////////
	@Override
	public float[] getLightColor() {
		// Stays null for clown fish, since only non-clown fish set it.
		return color1;
	}
	
	@Override
	public float getLightPercColor() {
		return 1;
	}
	
	@Override
	protected void onBoundsCrossed() {
		super.onBoundsCrossed();
		newFishColors();
	}
}
