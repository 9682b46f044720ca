/*
 * Converts between packed colours and hue, saturation and brightness, all held in 0..1 rather than
 * in degrees.
 */
package com.allarix.wp.lib.gl;

import android.graphics.Color;

/**
 * HSB conversions with hue, saturation and brightness all in 0..1.
 */
public class ColorUtil {

	/**
	 * Writes into hsb[0..2], which must hold at least three floats, and ignores alpha. A grey has
	 * range 0, so its hue stays 0, and black gets saturation 0 so there is no division by max.
	 * Example: r 1, g 0, b 0.5 gives hue (0 - 0.5) / 1 = -0.5, then /6 = -0.083, then +1 = 0.917.
	 */
	public static void colorToHsb(int color, float[] hsb) {
		float r = Color.red(color) / 255f;
		float g = Color.green(color) / 255f;
		float b = Color.blue(color) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float range = max - min;

		float hue = 0;
		if (range > 0) {
			if (max == r) {
				hue = (g - b) / range;
			} else if (max == g) {
				hue = 2 + (b - r) / range;
			} else {
				hue = 4 + (r - g) / range;
			}
			hue /= 6;
			if (hue < 0) {
				hue += 1;
			}
		}
		hsb[0] = hue;
		hsb[1] = max == 0 ? 0 : range / max;
		hsb[2] = max;
	}

	/**
	 * Returns an opaque colour.
	 */
	public static int HSBtoColor(float hue, float saturation, float brightness) {
		// Only the fractional part of hue counts, so 1.25 and 0.25 give the same colour: 0.25 * 6
		// = 1.5 selects sector 1 with f = 0.5.
		float h = (hue - (float) Math.floor(hue)) * 6;
		int sector = (int) h;
		float f = h - sector;
		float p = brightness * (1 - saturation);
		float q = brightness * (1 - saturation * f);
		float t = brightness * (1 - saturation * (1 - f));
		float r, g, b;
		switch (sector) {
		case 0: r = brightness; g = t; b = p; break;
		case 1: r = q; g = brightness; b = p; break;
		case 2: r = p; g = brightness; b = t; break;
		case 3: r = p; g = q; b = brightness; break;
		case 4: r = t; g = p; b = brightness; break;
		// The default branch covers sector 5, the span from magenta back to red.
		default: r = brightness; g = p; b = q; break;
		}
		return Color.argb(255, Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
	}
}
