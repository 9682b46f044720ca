/*
 * A bubble that rises from the position of an animal the scene supplies, or from x 0 at mSizeH
 * when there is none. It wobbles sideways, grows over the first fifth of its rise, fades over the
 * last fifth, then respawns.
 */
package com.allarix.wp.gl;

import com.allarix.wp.lib.gl.Model;
import com.allarix.wp.lib.gl.Util;

public class Bubble extends TwoColorModel {
	
	public Bubble(Scene s) {
		super(s, -1, -1);
		mScrolls = true;
		layer = Model.Layer.Mountain2;
		mSpeedX = Util.lerp(2.7f, 3f, rand.nextFloat());
		mTextureResId = SpriteSheet.Sprite.bubble;
		refreshSize(.03f);
		reset();
	}

	protected float mSpeedX = 3;

	
	////////////////////
	private float bubbleAmp;
	private float bubbleFreq;
	private float baseSx;
	private float baseX;
	private float baseY;
	private float maxY;
	private float baseAlpha;
	
	private void refreshSize(float base) {
		sx = mScene.mSizeH * base;
		float ratio = PaperlandModel.getSpriteRatio(mTextureResId);
		sy = sx / ratio;
	}
	
	private void reset() {
		Animal a = mScene.getAnimalForBubble();
		if (a == null) {
			baseX = 0;
			baseY = mScene.mSizeH;
		} else {
			// sx is negative when the animal faces right, so this shifts the spawn a quarter width
			// toward the facing side.
			baseX = a.x - a.sx*.25f;
			baseY = a.y;
		}
		mSpeedX = 2f+getFromRange(0.05f);
		baseSx = Util.lerp(2.5f, 3.1f, rand.nextFloat())*0.01f;
		x = baseX;
		y = baseY;
		
		// Rise height is 0.2 to 0.4 of mSizeH above the spawn point.
		maxY = baseY + mScene.mSizeH*(0.3f+getFromRange(0.1f));
		bubbleAmp = Util.lerp(0.9f, 1.1f, rand.nextFloat())*(0.01f);
		bubbleFreq = 3+getFromRange(1f);
		baseAlpha = 0.4f+getFromRange(0.1f);
	}
	
	@Override
	public void onUpdate(float dt) {
		super.onUpdate(dt);
		float ddt = dt*.3f; // SLOWED!
		y += mSpeedX * ddt;
		if (y > maxY) {
			reset();
		}
		// perc runs from 0 at spawn to 1 at maxY; e.g. perc 0.9 halves alpha below.
		float perc = (y-baseY)/(maxY-baseY);
		x = baseX + mScene.mSizeH * bubbleAmp*(float)Math.sin(bubbleFreq *2*Math.PI*perc );
		float alpha = baseAlpha;
		if (perc > .8f) {
			alpha *= 1-(perc - .8f)/.2f;
		} 
		setAlpha(alpha);
		
		float adjSX = baseSx;
		if (perc <= .2f) {
			adjSX *= perc/.2f;
			refreshSize(adjSX);
		}
		
	}
	

	@Override
    public boolean needsUniqueBatch() {
    	return true;
    }
	
}
