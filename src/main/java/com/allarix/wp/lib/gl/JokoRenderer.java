/*
 * Connects a GL surface, the preferences and an IScene. The constructor creates the params, fills
 * them from the preferences, builds the scene object and starts listening; the GL thread then
 * drives the scene through onSurfaceCreated, onSurfaceChanged and onDrawFrame. Host threads only
 * set volatile fields or queue input under the renderer's lock, and onDrawFrame takes the queued
 * input in one step and hands it to the scene before drawing. release must be called to stop
 * listening and free the scene.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL renderer of a scene and the listener of its preferences. It builds the scene when first
 * drawn and again whenever the params say a changed key needs it, and advances the scene clock
 * by the time between frames. Offsets, swipes and taps may come from another thread: they are
 * applied at the next frame.
 */
public abstract class JokoRenderer implements GLSurfaceView.Renderer,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "JokoRenderer";

	protected final Context mContext;
	protected final boolean mScreenShot;
	protected final int mMsaaBits;
	protected final IParams mParams;
	protected final IScene mScene;
	private final SharedPreferences mPrefs;

	/**
	 * Starts true, so the first drawn frame builds the scene.
	 */
	private volatile boolean mRefresh = true;
	private volatile boolean mVisible = true;
	/**
	 * 0.5 stands for the middle page until the host reports an offset.
	 */
	private volatile float mPageOffset = 0.5f;
	/**
	 * mPendingSwipe and mPendingTap are guarded by this object's lock.
	 */
	private float mPendingSwipe = 0;
	private float[] mPendingTap = null;
	/**
	 * -1 marks that the next frame has no predecessor and gets diff 0.
	 */
	private long mLastFrameTime = -1;

	public JokoRenderer(Context context, boolean bScreenShot, int msaaBits) {
		mContext = context;
		mScreenShot = bScreenShot;
		mMsaaBits = msaaBits;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mParams = generateParamsObject();
		// The params are filled from the preferences before generateScene receives them.
		mParams.update(context, mPrefs, null, true);
		mScene = generateScene(context, mParams);
		mScene.setStandardRenderer(!bScreenShot);
		// Registered last, so no preference change reaches mParams before the scene exists.
		mPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	public abstract IParams generateParamsObject();

	public abstract IScene generateScene(Context context, IParams params);

	public IScene getScene() {
		return mScene;
	}

	public int getMsaaBits() {
		return mMsaaBits;
	}

	// ****************************************
	// GLSurfaceView.Renderer
	// ****************************************

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		// A new surface comes with a new GL context, so the scene remakes its GL objects and is
		// rebuilt on the next frame.
		mScene.onContextLost();
		mRefresh = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mScene.setSize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Hidden frames return early, so neither the scene nor its clock moves.
		if (!mVisible) {
			return;
		}
		if (mRefresh) {
			mRefresh = false;
			mScene.newScene();
		}

		long now = SystemClock.uptimeMillis();
		// Frames at 1000 and 1016 ms give diff 16, and the first frame after becoming visible gets
		// 0.
		long diff = mLastFrameTime < 0 ? 0 : now - mLastFrameTime;
		mLastFrameTime = now;

		// The latest offset is applied each frame, and offsets that arrive between frames are
		// overwritten.
		mScene.setPageOffset(mPageOffset);
		float[] tap;
		float swipe;
		// Both are taken and cleared under the lock, so input arriving meanwhile goes to the next
		// frame and the scene calls below run without holding it.
		synchronized (this) {
			tap = mPendingTap;
			mPendingTap = null;
			swipe = mPendingSwipe;
			mPendingSwipe = 0;
		}
		if (swipe != 0) {
			// Swipes since the last frame arrive summed: 10 then -4 give one onSwipe(6).
			mScene.onSwipe(swipe);
		}
		if (tap != null) {
			// Only the latest tap since the last frame reaches the scene.
			mScene.onTap(tap[0], tap[1]);
		}

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		mScene.drawFrame(diff);
	}

	// ****************************************
	// Input from the host
	// ****************************************

	/**
	 * While hidden no frame is drawn and the scene clock stands still.
	 */
	public void onVisibilityChanged(boolean visible) {
		mVisible = visible;
		if (visible) {
			// Resetting the timestamp keeps the hidden time out of the next diff.
			mLastFrameTime = -1;
		}
	}

	public void onOffsetsChanged(float xOffset) {
		mPageOffset = xOffset;
	}

	public synchronized void onSwipe(float dx) {
		mPendingSwipe += dx;
	}

	public synchronized void onTap(float px, float py) {
		mPendingTap = new float[] { px, py };
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Runs on whichever thread commits the change, and only the rebuild request is handed to
		// the GL thread, through the volatile flag.
		if (mParams.update(mContext, prefs, key, false)) {
			Logger.i(TAG, "refresh for " + key);
			mRefresh = true;
		}
	}

	public void release() {
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		mScene.release();
	}
}
