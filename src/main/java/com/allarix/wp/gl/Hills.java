/*
 * Builds a hill strip whose top follows a sine curve and answers where coral and crabs should sit
 * on it. Size changes set its height from the scene's hill height, set its width slightly over the
 * maximum and set its offset y. Two hills are paired through setOtherHill. When this one's left
 * side resets, it moves to one scene size plus diff past the other, so mOtherHill must be set
 * before that.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.lib.gl.Util;

public class Hills extends SegmentedPlane{

	private Hills mOtherHill;
	
	public float yOffset;
	
	double amp = 0;
	
	public Hills(Scene scene, int numSegs, float amp, ColorScale colorDay, ColorScale colorNight) {
		super(scene, numSegs, colorDay, colorNight);
		// The amplitude is halved here. The stored 0.2 from an input of 0.4 makes getHeightData
		// range from 1 - 0.4 = 0.6 up to 1.
		this.amp = amp * 0.5f;
	}
	
	public void setOtherHill(Hills otherHill){
		mOtherHill = otherHill;
	}

	@Override
	/**
	 * Height of the hill surface, as a fraction of the hill height, at the given relative x.
	 */
	protected float getHeightData(float percX){
		// The curve gives two full waves as percX runs over 1. It equals 1 - amp at percX 0 and
		// reaches 1 where the sine peaks.
		return (float) (amp * (Math.sin(4.0 * Math.PI * percX) - 1.0) + 1.0);
	}

	public float getCoralHeight(float xObj, float percSizeOfHill){
		// The object's offset from the hill center is scaled by the hill width, so xObj = x + sx /
		// 2 gives percX 1.
		float percX = (2*(xObj - x)) / sx;
		
		// Coral is kept under 90% of the local surface and no lower than a quarter of the hill
		// height.
		float maxPerc = getHeightData(percX) * 0.9f;
		float minPerc = 0.25f;
		float yScaled = Util.lerp(minPerc, maxPerc, percSizeOfHill);
		return y + (sy * (yScaled - 0.5f));
	}
	
	public float getCrabHeight(float percHill0to1){
		// Crabs use the lowest point of the curve, 1 - 2 * amp, so they never rise above the
		// surface anywhere.
		float maxPerc = 1 - (float) (amp * 2);
		float minPerc = 0.25f;
		float yScaled = Util.lerp(minPerc, maxPerc, percHill0to1);
		return y + (sy * (yScaled - 0.5f));
	}
	
	@Override 
	public void onSceneSizeChanged(){
		
		sy = mScene.hillsTopHeight;
		y = -mScene.mHalfHeight + (sy * 0.5f);
		
		y = (float) (y + (-mScene.mSizeH * 0.001));

		y += yOffset;
		
		refreshMaxWidth();
		sx *= 1.001f;
		
		super.onSceneSizeChanged();
		
	}
	
	@Override 
	protected void onLeftSideReset(float diff){
		x = mOtherHill.x + mScene.mSize + diff;
		
	}
	
	
}
