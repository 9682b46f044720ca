/*
 * A lighted building whose height follows its range type and perc, recomputed on each scene
 * resize. Its first light color is fixed in the constructor by the building-lights setting and
 * weighted by one minus the time-of-day scaler. Its second comes from the roof color object at
 * full weight.
 */
package com.allarix.wp.gl;

import com.allarix.wp.color.ColorManager;
import com.allarix.wp.lib.gl.ColorScale;
import com.allarix.wp.shader.ShaderManager;

public class Building extends TwoColorModel {
	
	public Building(Scene s, float height, float perc, Scene.RangeType rangeType, int dayColor, int nightColor, ColorManager.ColorObj rColorObj) {
		super(s, dayColor, nightColor);
		mShaderType = ShaderManager.PaperlandShaderType.Lighted;
		mHeight = height;
		mPerc = perc;
		mRangeType = rangeType;
		snowyAdj = .1f;
		drearyAdj = snowyAdj;

		final String WHITE = "#fffffdd9";
		final String ORANGE = "#ffffc24f";
		String lightHex = (mParams.objBuildingLightsHw ? ORANGE : WHITE); 
		mLightColor = colorStringToFloatArray(lightHex);
		
		mRoofColorObj = rColorObj;
	}

	private float mPerc;
	private Scene.RangeType mRangeType;
	public float mHeight;

	float[] mLightColor = null;
	private ColorManager.ColorObj mRoofColorObj;
	
	public float[] colorStringToFloatArray(String val) {
		ColorScale c = new ColorScale(val);
		return colorScaleToFloatArray(c);
	}
	
	public float[] colorScaleToFloatArray(ColorScale c) {
		return new float[]{c.r, c.g, c.b, c.a};
	}

	@Override
	public void onSceneSizeChanged() {
		super.onSceneSizeChanged();
		if (mRangeType == Scene.RangeType.Full) {
			// E.g. top 5, range 2, perc 0.5 and height 1 give y 4.5.
			y = mScene.buildingTopY-mPerc*mScene.buildingRange + mHeight*.5f;
		} else if (mRangeType == Scene.RangeType.Top) {
			y = mScene.buildingTopY-mPerc*mScene.buildingRangeTop + mHeight*.5f;
		} else if (mRangeType == Scene.RangeType.Bottom) {
			// The bottom range loses a fifth and its base drops by that amount: range 1 and road 3
			// give y = 2.8 - perc*0.8 + height/2.
			float fudgeAmount = mScene.buildingRangeBottom*.2f;
			float buildingRangeBottomFudged = mScene.buildingRangeBottom - fudgeAmount;
			float roadBottomYFudged = mScene.roadBottomY - fudgeAmount;
			y = roadBottomYFudged-mPerc*buildingRangeBottomFudged + mHeight*.5f;
		}
	}


	@Override
	protected void initialize() {
		super.initialize();
	}
	
	
	@Override
	public float[] getLightColor() {
		return mLightColor;
	}
	
	@Override
	public float[] getLightColor2() {
		// Falls back to the model's own color when there is no roof color object.
		return (mRoofColorObj != null ? mRoofColorObj.finalColor : mColor);
	}
	
	@Override
	public float getLightPercColor() {
		return 1-getTimeOfDayScaler();
	}
	@Override
	public float getLightPercColor2() {
		return 1;
	}
	
}
