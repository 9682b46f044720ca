/*
 * Draws a light shaft, tilted -20 degrees, that slides sideways over a random lifetime while
 * fading in and out. timeSum climbs from 0 to 1 at a random rate. Past 1, reset picks a new start
 * x, drift, size, height and rate. Alpha follows 0.5 - 0.5cos(2πt), which is 0 at both ends and 1
 * at t = 0.5, and is then scaled by the value updateColors receives.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Util;

public class Light extends TwoColorModel{

	ColorScale myColor = null;
	
	private float timeSum = 0;
	private double lightFadeTimeScaler;
	
	private float baseX;
	private float rangeX;
	
	public Light(Scene scene, int color) {
		super(scene, color);
		
		myColor = new ColorScale(color);
		
		mTextureResId = SpriteSheet.Sprite.light;
		
		setAngle(-20);
		
		this.reset();
		
		// The phase is randomized after reset so several lights don't fade in step.
		timeSum = rand.nextFloat();

	}
	
	@Override
	public void onSceneSizeChanged(){
		super.onSceneSizeChanged();
		this.reset();
	}
	
	@Override
	public void onUpdate(float timeScaler){
		
		super.onUpdate(timeScaler);
		
		timeSum += lightFadeTimeScaler * timeScaler;
		
		if (timeSum > 1){
			reset();
		}
		
		x = baseX + (rangeX * timeSum);
		
		
	}
	
	private void reset(){
		timeSum = 0;
		
		// The start x falls somewhere in the first 30% of mSize to the right of center.
		baseX = (0.0f * mScene.mSize) + (0.3f * mScene.mSize) * rand.nextFloat();
		x = baseX;
		
		// The drift over a lifetime lies between -5% and +10% of mSize, so a shaft can move either
		// way.
		rangeX = mScene.mSize * Util.lerp(-0.05f, 0.1f, rand.nextFloat());
		
		sx = mScene.mSize * Util.lerp(0.02f, 0.05f, rand.nextFloat());
			
		sy = mScene.mSizeH * Util.lerp(0.25f, 0.75f,  rand.nextFloat());
		// The shaft is centered so its extent is balanced in mSizeH, then raised by 10%. For
		// example, mSizeH 10 and sy 5 give 2.5 + 1 = 3.5.
		y = (0.5f * (mScene.mSizeH - sy)) + (mScene.mSizeH * 0.1f);
	
		// At 0.01 to 0.02 per unit of timeScaler, one lifetime lasts 50 to 100 units.
		lightFadeTimeScaler = Util.lerp(0.01f, 0.02f,  rand.nextFloat()); 
	}
	
	@Override
	protected void updateColors(float timeScaler){
		super.updateColors(timeScaler);
		
		float alpha = (float) (0.5 - (Math.cos(2 * Math.PI * timeSum) * 0.5));
		// The fade peak is scaled from 0.025 to 0.3 by the incoming value, so the brightest alpha
		// is at most 0.3.
		alpha *= Util.lerp(0.025f, 0.3f, timeScaler);
		
		setAlpha(alpha);
	}
	
	float lerp(float a, float b, float a2b){
		return a + (a2b * (b - a));
	}
	
	@Override
	public  void preDraw(){
		super.preDraw();
		
		// The tilt is applied after the superclass's preDraw, on the shared scene model matrix.
		Util.rotateM(mScene.mModelMatrix, 0, getAngle(), 0, 0, 1.0f);
		
	}
	
}
