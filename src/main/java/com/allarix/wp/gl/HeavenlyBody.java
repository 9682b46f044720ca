/*
 * Moves a body up and down with the time of day. Its x is fixed at minus half of mHalfWidth, and
 * its height is mapped from the inherited time-of-day scaler onto the scene's body-height band.
 */
package com.allarix.wp.gl;

public class HeavenlyBody extends TwoColorModel{

	public float mMinHeight = 0;
	public float mMaxHeight = 1;
	public float mHeightRange = 1;
	
	protected boolean mInvertTime = false;
	
	public HeavenlyBody(Scene scene, int color) {
		super(scene, color);
	}
	
	public void setHeights(float min, float max){
		mMinHeight = min;
		mMaxHeight = max;
		mHeightRange = max - min;
	}
	
	@Override
	public void onSceneSizeChanged(){
		
		super.onSceneSizeChanged();
		
		x = -0.5f * mScene.mHalfWidth;
		setHeights(mScene.minBodyHeight, mScene.maxBodyHeight);
		
	}
	
	@Override
	public void onUpdate(float timeScaler){
		
		super.onUpdate(timeScaler);
		
		float multByProgress = getTimeOfDayScaler();
		
		// The scaler is linearly mapped onto the band. For example, with min 0.2, max 0.8 and
		// scaler 0.5, y = 0.6 * 0.5 + 0.2 = 0.5.
		y = (mHeightRange * multByProgress) + mMinHeight ;

	}
	
}
