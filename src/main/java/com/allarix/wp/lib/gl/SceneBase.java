/*
 * Holds the models, shared Random and GL matrices of one scene, and drives them frame by frame.
 * setSize turns pixels into scene units and tells every model. newScene clears everything and lets
 * the subclass add models through initAndAdd. drawFrame advances the clock, may run a random theme
 * on the slide-show interval, updates every model, rebuilds batches when needed and passes each
 * batch to the shader manager. The page offset and swipe feed getPanOffset, which models read in
 * update, and taps are converted to scene units and tested against touchModels from the last entry
 * to the first.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.allarix.wp.color.ColorManager;
import com.allarix.wp.shader.BatchId;
import com.allarix.wp.shader.ShaderManagerBase;
import com.allarix.wp.shader.SpriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A scene of models in scene units: y runs from -mHalfHeight to mHalfHeight with mHeight 2, x
 * across the view from -mHalfWidth to mHalfWidth, and models wrap across -mSize..mSize.
 * Subclasses add their models in onNewScene.
 */
public abstract class SceneBase implements IScene {

	private static final String TAG = "SceneBase";

	public Context context;
	public Random rand = new Random();
	public ArrayList<Model> models = new ArrayList<Model>();
	/** Models that taps are tested against. */
	public ArrayList<Model> touchModels = new ArrayList<Model>();

	protected IParams mParamsObj;
	protected TextureManagerBase mTextureManager;
	protected ShaderManagerBase mShaderManager;
	private final ColorManager mColorManager = new ColorManager();

	/**
	 * Defaults until setSize runs; the height is always 2 units.
	 */
	public float mWidth, mHeight = 2, mHalfWidth, mHalfHeight = 1;
	/** Half the width of the world that models wrap across; covers the view's width and height. */
	public float mSize;
	/** The scene height unit; sprite sizes are fractions of it. */
	public float mSizeH;
	/** How far the view pans across all home-screen pages, as a fraction of mSize. */
	public float maxOffset = 0.25f;

	/** The scene clock, in milliseconds. */
	public long mCurrentTime = 0;
	/** False for a one-off render such as a screenshot. */
	public boolean mStandard = true;
	public boolean mScreenshotMode = false;

	/**
	 * A scratch matrix that Model.preDraw overwrites for each model.
	 */
	public float[] mModelMatrix = new float[16];
	public float[] mViewMatrix = new float[16];
	public float[] mProjectionMatrix = new float[16];
	public float[] mMVPMatrix = new float[16];

	private int mPixelWidth = 1, mPixelHeight = 1;
	/**
	 * 0.5 is the middle page, which gives no page pan.
	 */
	private float mPageOffset = 0.5f;
	private float mSwipeOffset = 0;
	private boolean mScrollSwipe = false;
	private boolean mReuseBatches = true;
	private final ArrayList<SpriteBatch> mBatches = new ArrayList<SpriteBatch>();
	/**
	 * Slide-show state: when the last random theme ran on the scene clock, and the interval it was
	 * counted for.
	 */
	private long mLastSlideShowTime = 0;
	private int mSlideShowInterval = 0;

	public SceneBase(Context context, IParams params) {
		this.context = context;
		mParamsObj = params;
		mTextureManager = getTextureManager(context);
		mShaderManager = getShaderManager(context);
	}

	protected abstract TextureManagerBase getTextureManager(Context context);

	protected abstract ShaderManagerBase getShaderManager(Context context);

	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	protected abstract RandomThemeRunnable getRandomThemeRunnable();

	public SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public ColorManager getColorManager() {
		return mColorManager;
	}

	// ****************************************
	// Size
	// ****************************************

	@Override
	public void setSize(int width, int height) {
		// At least 1 pixel each, so the divisions below never divide by zero.
		mPixelWidth = Math.max(1, width);
		mPixelHeight = Math.max(1, height);
		mHeight = 2;
		// Example: 1080x1920 gives mWidth 2 * 1080 / 1920 = 1.125, and 1920x1080 gives about
		// 3.556.
		mWidth = mHeight * mPixelWidth / mPixelHeight;
		// Half sizes first, since the projection uses them, and models last, so they see the new
		// sizes.
		setupSceneParams();
		setupSingleTimeMatrix();
		for (int i = 0; i < models.size(); i++) {
			models.get(i).onSceneSizeChanged();
		}
	}

	public void setupSceneParams() {
		mHalfHeight = mHeight * 0.5f;
		mHalfWidth = mWidth * 0.5f;
		// The larger side, so a portrait view of width 1.125 gets mSize 2.
		mSize = Math.max(mWidth, mHeight);
		mSizeH = mHeight;
	}

	/**
	 * An orthographic view of the scene units, looking down -z.
	 */
	protected void setupSingleTimeMatrix() {
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 5, 0, 0, 0, 0, 1, 0);
		// The eye sits at z 5 with near 1 and far 10, so scene depths from z 4 down to -5 are
		// visible, which covers the layer z values.
		Matrix.orthoM(mProjectionMatrix, 0, -mHalfWidth, mHalfWidth, -mHalfHeight, mHalfHeight, 1, 10);
	}

	// ****************************************
	// Building
	// ****************************************

	/**
	 * Rebuilds the scene from the current params: the params-derived sizes first, then the models.
	 */
	@Override
	public void newScene() {
		// Recomputes the sizes first, so the new models read the current width and height.
		setupSceneParams();
		models.clear();
		touchModels.clear();
		// The old batches still hold the old models, so they are dropped.
		mBatches.clear();
		// A new scene restarts the slide-show count.
		mLastSlideShowTime = mCurrentTime;
		onNewScene();
		onPostRefresh();
		Map<String, ?> stored = getPrefs().getAll();
		for (JokoEnum.IJokoPref pref : getPrefEnums()) {
			Logger.i(TAG, "scene pref " + pref.getName() + " = " + stored.get(pref.getName()));
		}
	}

	protected void onNewScene() {
	}

	protected void onPostRefresh() {
	}

	protected void initAndAdd(Model m) {
		initAndAdd(m, 0);
	}

	/**
	 * Initializes the model, loads its texture, sizes it and adds it to the draw list; extraZ
	 * orders models of one layer.
	 */
	protected void initAndAdd(Model m, float extraZ) {
		// Example: Clouds (ordinal 5) with extraZ 0.02 gets z 0.52; an extraZ below 0.1 keeps the
		// model within its layer's band.
		m.z = m.layer.ordinal() * 0.1f + extraZ;
		m.initialize();
		int res = m.getTextureResId();
		if (res != 0) {
			// Loads the sheet ahead of drawing. Sheets are cached by resource alone, so this
			// non-repeating load sets the wrap mode for that drawable.
			mTextureManager.getTextureHandle(res, false);
		}
		m.onSceneSizeChanged();
		models.add(m);
		// Emptied batches make the next drawFrame rebuild them with this model included.
		mBatches.clear();
	}

	public void setReuseBatches(boolean reuse) {
		mReuseBatches = reuse;
	}

	protected boolean allowBatchSort() {
		return true;
	}

	// ****************************************
	// Frames
	// ****************************************

	/**
	 * Turns elapsed milliseconds into the delta that models move by, in seconds.
	 */
	protected float onPhysicsUpdate(long diff) {
		// Example: 16 ms gives a delta of 0.016.
		return diff * 0.001f;
	}

	protected int getRefreshInterval() {
		return mParamsObj.mRefreshInterval;
	}

	@Override
	public void drawFrame(long diff) {
		mCurrentTime += diff;
		float delta = onPhysicsUpdate(diff);

		int interval = getRefreshInterval();
		if (interval != mSlideShowInterval) {
			// A newly chosen interval counts from now.
			mSlideShowInterval = interval;
			mLastSlideShowTime = mCurrentTime;
		}
		// An interval of 0 or less turns the slide show off; with 60000 a new theme runs once a
		// minute of scene time.
		if (interval > 0 && mCurrentTime - mLastSlideShowTime >= interval) {
			mLastSlideShowTime = mCurrentTime;
			Logger.i(TAG, "slide show: new random theme");
			// Runs on the calling thread, and its commit writes synchronously.
			getRandomThemeRunnable().run();
		}

		for (int i = 0; i < models.size(); i++) {
			models.get(i).update(delta);
		}

		// While batches are reused, a changed batch id or newly added model takes effect only once
		// the list is emptied, as newScene and initAndAdd do.
		if (!mReuseBatches || mBatches.isEmpty()) {
			buildBatches();
		}
		for (int i = 0; i < mBatches.size(); i++) {
			mShaderManager.draw(this, mBatches.get(i));
		}
	}

	/**
	 * Groups models by batch id in draw order; a model that needs a unique batch gets its own.
	 */
	private void buildBatches() {
		mBatches.clear();
		LinkedHashMap<BatchId, SpriteBatch> shared = new LinkedHashMap<BatchId, SpriteBatch>();
		for (int i = 0; i < models.size(); i++) {
			Model m = models.get(i);
			BatchId bid = m.getBatchId();
			// A model that needs a unique batch is never looked up or stored in the map, so it
			// always gets a new batch.
			SpriteBatch batch = m.needsUniqueBatch() ? null : shared.get(bid);
			if (batch == null) {
				batch = mShaderManager.getBatch(this, bid);
				mBatches.add(batch);
				if (!m.needsUniqueBatch()) {
					shared.put(bid, batch);
				}
			}
			batch.modelList.add(m);
		}
		if (allowBatchSort()) {
			// Collections.sort is stable, so batches with equal shader ids keep the models' draw
			// order.
			Collections.sort(mBatches, new Comparator<SpriteBatch>() {
				@Override
				public int compare(SpriteBatch a, SpriteBatch b) {
					return Integer.compare(a.bid.shaderId.getUniqueId(), b.bid.shaderId.getUniqueId());
				}
			});
		}
	}

	public int getBatchCount() {
		return mBatches.size();
	}

	// ****************************************
	// Panning and touch
	// ****************************************

	@Override
	public void setPageOffset(float xOffset) {
		mPageOffset = xOffset;
	}

	public void setScrollSwipe(boolean scrollSwipe) {
		mScrollSwipe = scrollSwipe;
		if (!scrollSwipe) {
			mSwipeOffset = 0;
		}
	}

	@Override
	public void onSwipe(float dx) {
		if (mScrollSwipe) {
			float range = maxOffset * mSize;
			// Pixels become scene units: 108 px on a 1080 px view with width 1.125 is 0.1125. The
			// total stays within ±maxOffset * mSize, ±0.5 when mSize is 2.
			mSwipeOffset = Util.clamp(mSwipeOffset + dx / mPixelWidth * mWidth, -range, range);
		}
	}

	/**
	 * How far a layer is panned: pages move the view across 2 * maxOffset * mSize, scaled by the
	 * layer's parallax.
	 */
	public float getPanOffset(Model.Layer layer) {
		// Example with maxOffset 0.25 and mSize 2: page offset 0 gives +0.5, 0.5 gives 0 and 1
		// gives -0.5, before the parallax scaling.
		float pages = -(mPageOffset - 0.5f) * 2 * maxOffset * mSize;
		return (pages + mSwipeOffset) * layer.parallax;
	}

	protected boolean allowTouch() {
		return false;
	}

	@Override
	public boolean onTap(float px, float py) {
		if (!allowTouch()) {
			return false;
		}
		// Pixel (0, 0) at the top-left maps to (-mWidth/2, +1), and y flips because pixels grow
		// downward.
		float sceneX = (px / mPixelWidth - 0.5f) * mWidth;
		float sceneY = (0.5f - py / mPixelHeight) * mHeight;
		for (int i = touchModels.size() - 1; i >= 0; i--) {
			Model m = touchModels.get(i);
			// When a model is hit but onHitDetected returns false, the search goes on to the
			// models below it.
			if (m.isShown() && m.contains(sceneX, sceneY) && m.onHitDetected()) {
				onHitDetected(m);
				return true;
			}
		}
		return false;
	}

	protected void onHitDetected(Model m) {
		Logger.i(TAG, "hit " + m.getClass().getSimpleName());
	}

	// ****************************************
	// Renderer state
	// ****************************************

	@Override
	public void setStandardRenderer(boolean standard) {
		mStandard = standard;
		mShaderManager.setStandard(standard);
	}

	@Override
	public void onContextLost() {
		// Losing the GL context makes existing programs and textures unusable, so both caches are
		// emptied.
		mShaderManager.clear();
		mTextureManager.clear();
	}

	@Override
	public void release() {
		models.clear();
		touchModels.clear();
		mBatches.clear();
		// Drops the models and batches and deletes the loaded textures except the special one.
		mTextureManager.clear();
	}
}
