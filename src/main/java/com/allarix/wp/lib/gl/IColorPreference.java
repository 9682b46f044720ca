package com.allarix.wp.lib.gl;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.Random;

public abstract class IColorPreference extends Preference {

	/** The material palette that the colour dialog offers and randomizing draws from. */
	public static final int[] MATERIAL_COLORS = new int[] {
			0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff2196f3,
			0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50, 0xff8bc34a, 0xffcddc39,
			0xffffeb3b, 0xffffc107, 0xffff9800, 0xffff5722, 0xff795548, 0xff9e9e9e,
			0xff607d8b
	};

	public IColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	public static int getRandomMaterialColor(Random rand) {
		return MATERIAL_COLORS[rand.nextInt(MATERIAL_COLORS.length)];
	}
}
