/*
 * The contract through which a renderer drives a scene. JokoRenderer calls newScene on its first
 * frame and after each rebuild request, and calls setSize from onSurfaceChanged.
 */
package com.allarix.wp.lib.gl;

/**
 * What the renderer drives: size, building, frames, page offsets, swipes, taps and release.
 */
public interface IScene {
	void setSize(int width, int height);

	void newScene();

	/**
	 * Advances the scene clock by diff milliseconds and draws one frame.
	 */
	void drawFrame(long diff);

	/**
	 * The launcher's page offset, 0 at the first page and 1 at the last.
	 */
	void setPageOffset(float xOffset);

	/**
	 * A horizontal drag of dx pixels.
	 */
	void onSwipe(float dx);

	/**
	 * A tap at view pixel px, py; true when it hit a touch model.
	 */
	boolean onTap(float px, float py);

	/**
	 * JokoRenderer passes false when it renders a screenshot and true otherwise.
	 */
	void setStandardRenderer(boolean standard);

	/**
	 * The GL context is new, so programs and textures are made again.
	 */
	void onContextLost();

	/**
	 * JokoRenderer calls this from its own release, after it stops listening to preferences.
	 */
	void release();
}
