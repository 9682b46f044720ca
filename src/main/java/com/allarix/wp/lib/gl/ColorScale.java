/*
 * Converts a packed ARGB int, or colour text, into 0..1 float channels while keeping the original
 * int.
 */
package com.allarix.wp.lib.gl;

import android.graphics.Color;

/**
 * An ARGB colour kept both as the packed int and as 0..1 float channels.
 */
public class ColorScale {
	public int intColor;
	public float r, g, b, a;

	/**
	 * Each channel byte is divided by 255, so 0xff gives 1.0 and 0x80 gives about 0.502.
	 */
	public ColorScale(int color) {
		intColor = color;
		r = Color.red(color) / 255f;
		g = Color.green(color) / 255f;
		b = Color.blue(color) / 255f;
		a = Color.alpha(color) / 255f;
	}

	/**
	 * Parses "#RRGGBB" or "#AARRGGBB", as the colour preferences store them.
	 */
	public ColorScale(String color) {
		this(Color.parseColor(color));
	}
}
