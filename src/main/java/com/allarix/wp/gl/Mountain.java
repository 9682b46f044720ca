/*
 * Builds a two-color mountain from preference enums or texture ids. On a size change it sits with
 * its center 0.4 of its height above mountainBottomY.
 */
package com.allarix.wp.gl;

import com.allarix.wp.settings.MyPrefEnums;

public class Mountain extends TwoColorModel{
	
	public Mountain(Scene scene, MyPrefEnums.PrefEnum colorDay, MyPrefEnums.PrefEnum colorNight) {
		super(scene, colorDay, colorNight);
	}

	public Mountain(Scene scene, int colorTextureDay, int  colorTextureNight) {
		super(scene, colorTextureDay, colorTextureNight);
	}

	@Override 
	public void onSceneSizeChanged(){
		
		super.onSceneSizeChanged();
		
		y = mScene.mountainBottomY + (sy * 0.4f);
	}
	
}
