/*
 * Runs the scene as a live wallpaper. Each GLEngine builds a GLSurfaceView bound to the
 * wallpaper's surface and gives it the renderer. It then forwards visibility, offset, touch and
 * destroy events to both. Every later callback uses the view and renderer that onCreate makes, so
 * onCreate must come first.
 */
package com.allarix.wp.service;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.allarix.wp.lib.gl.JokoRenderer;

/**
 * The live wallpaper: each engine hosts a GL surface on the wallpaper's surface and draws the
 * scene with the renderer from MyRenderer.generate.
 */
public class MyService extends WallpaperService {

	/** Multisampling asked of the wallpaper's surface; 0 is none. */
	private static final int MSAA_BITS = 0;

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {
		private WallpaperGLSurfaceView mGLSurfaceView;
		private JokoRenderer mRenderer;
		private float mDownX, mDownY, mLastX;
		private boolean mDragged;

		/**
		 * A GLSurfaceView that draws on the wallpaper's surface instead of a window's.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// A wallpaper has no window, so returning the engine's holder makes the view's
				// surface callbacks and EGL surface follow the wallpaper's surface.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// Detaching is what makes a GLSurfaceView stop its rendering thread, and with no
				// window the engine has to trigger it itself.
				super.onDetachedFromWindow();
			}
		}

		public JokoRenderer getRenderer() {
			return mRenderer;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mGLSurfaceView = new WallpaperGLSurfaceView(MyService.this);
			// This must come before setRenderer, which starts the GL thread.
			mGLSurfaceView.setEGLContextClientVersion(2);
			mRenderer = MyRenderer.generate(MyService.this, false, MSAA_BITS);
			mGLSurfaceView.setRenderer(mRenderer);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mRenderer.onVisibilityChanged(visible);
			if (visible) {
				mGLSurfaceView.onResume();
			} else {
				mGLSurfaceView.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only the horizontal offset is passed on.
			mRenderer.onOffsetsChanged(xOffset);
		}

		/**
		 * A drag pans the scene when Swipe Scroll is on; a touch that did not move is a tap.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			float x = event.getX();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = x;
				mDownY = event.getY();
				mDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move passes only the change since the previous event, so the steps add up
				// to the whole drag.
				mRenderer.onSwipe(x - mLastX);
				mLastX = x;
				// Only horizontal distance from the down point is measured against the touch slop,
				// so a purely vertical drag still ends as a tap.
				if (Math.abs(x - mDownX) > ViewConfiguration.get(MyService.this).getScaledTouchSlop()) {
					mDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mDragged) {
					mRenderer.onTap(mDownX, mDownY);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mRenderer.release();
			mGLSurfaceView.onDestroy();
		}
	}
}
