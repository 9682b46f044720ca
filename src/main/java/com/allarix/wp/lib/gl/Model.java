/*
 * Base of every drawn object: it is built with its SceneBase, which supplies the params and the
 * shared Random, and SceneBase.initAndAdd calls initialize once. initialize buffers
 * getPositionData, turns getMyColor into 0..1 floats, sets the blend mode and calls
 * onPostInitialize. Each frame, update runs doUpdate for colours, then onUpdate for movement, then
 * sets mCurX from the layer's pan. Drawing reads mCurX, y, z, sx and sy through preDraw or getXY,
 * and batching groups models by getBatchId. Visibility and tap tests use mCurX with the absolute
 * sizes, so mirrored models test like unmirrored ones.
 */
package com.allarix.wp.lib.gl;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.allarix.wp.shader.BatchId;
import com.allarix.wp.shader.ShaderId;
import com.allarix.wp.shader.ShaderManagerBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * One drawable thing in a scene. x and y are its centre in scene units, sx and sy its size (a
 * negative sx mirrors it), and mCurX is x after the page pan of its layer.
 */
public abstract class Model {

	/**
	 * Draw layers. parallax scales how far a layer pans across home-screen pages.
	 */
	public enum Layer {
		/**
		 * Hills pans fully with the pages, Back a tenth as far, and Debug never pans. initAndAdd
		 * also uses the ordinal for depth (ordinal * 0.1), so declaration order, not parallax,
		 * sets z: Back 0, Water 0.1, up to Debug 0.6.
		 */
		Back(0.1f), Water(0.3f), Hills(1.0f), Mountain1(0.6f), Mountain2(0.8f), Clouds(0.5f), Debug(0f);

		public final float parallax;

		Layer(float parallax) {
			this.parallax = parallax;
		}
	}

	public SceneBase mSceneObj;
	protected IParams mParamsObj;
	/**
	 * The scene's own Random, shared by all its models.
	 */
	protected Random rand;

	public float x, y, z;
	public float sx = 1, sy = 1, sz = 1;
	/**
	 * Recomputed at the end of every update; it stays 0 until the first update.
	 */
	public float mCurX;
	public Layer layer = Layer.Back;
	/** Drifts left with the scroll speed. */
	public boolean mScrolls = false;
	public ShaderManagerBase.ShaderType mShaderType;
	/** Extra per-vertex data for the shader; x = 1 draws the plain colour without the texture. */
	public float[] typeData = new float[] { 0, 0, 0, 0 };
	/** A random 0..1 that models use to place themselves. */
	public float mRandHeightVar;

	protected float[] mColor = new float[] { 1, 1, 1, 1 };
	/**
	 * One array reused by every getCurrentColor call, so a caller that keeps the colour past the
	 * next call must copy it.
	 */
	private final float[] mCurrentColor = new float[4];
	private float mAlpha = 1;
	private float mAngle = 0;
	private boolean mManualShow = true;
	/**
	 * Makes doUpdate run on the first update even when that frame's delta is 0.
	 */
	private boolean mUpdated = false;

	protected int mBlendModeSrc = GLES20.GL_SRC_ALPHA;
	private int mTextureResId = 0;
	private int mBatchTextureHandle = 0;
	private FloatBuffer mPositionBuffer;

	public Model(SceneBase scene) {
		mSceneObj = scene;
		mParamsObj = scene.mParamsObj;
		rand = scene.rand;
		// Each new model draws one value here, so the order of construction changes the scene's
		// random sequence.
		mRandHeightVar = rand.nextFloat();
	}

	// ****************************************
	// Set-up
	// ****************************************

	/**
	 * Called once by the scene when the model is added. Subclasses build their vertex data first.
	 */
	protected void initialize() {
		// The buffer holds a copy made once here, so later changes to the array do not reach it,
		// while getVertexCount reads the array again.
		mPositionBuffer = allocateBuffer(getPositionData());
		int c = getMyColor();
		// Splits the ARGB int into 0..1 floats, e.g. 0x80FF0000 gives 1, 0, 0 and about 0.502.
		mColor[0] = Color.red(c) / 255f;
		mColor[1] = Color.green(c) / 255f;
		mColor[2] = Color.blue(c) / 255f;
		mColor[3] = Color.alpha(c) / 255f;
		getBlendModeFromTexture();
		onPostInitialize();
	}

	protected void onPostInitialize() {
	}

	protected void genTexCoordsAtlasData() {
	}

	protected void getBlendModeFromTexture() {
		mBlendModeSrc = GLES20.GL_SRC_ALPHA;
	}

	protected FloatBuffer allocateBuffer(float[] data) {
		// Four bytes per float, in native byte order, and the position is reset to 0 so readers
		// start at the first float.
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data);
		fb.position(0);
		return fb;
	}

	/**
	 * Called whenever the scene size changes, and once when the model is added.
	 */
	public void onSceneSizeChanged() {
	}

	/**
	 * Sets sx to the width the layer needs to cover the view across the whole pan.
	 */
	protected void refreshMaxWidth() {
		// Example: a 1080x1920 view gives mHalfWidth 0.5625 and mSize 2, so with maxOffset 0.25
		// Hills gets 2 * (0.5625 + 0.5) = 2.125 and Back 2 * (0.5625 + 0.05) = 1.225.
		sx = getMaxWidth(mSceneObj.mHalfWidth, mSceneObj.mSize, layer, mSceneObj.maxOffset);
	}

	/**
	 * Size and centre in one call.
	 */
	public void setDim(float width, float height, float centerX, float centerY) {
		sx = width;
		sy = height;
		x = centerX;
		y = centerY;
	}

	public static float getMaxWidth(float halfWidth, float size, Layer layer, float maxOffset) {
		return 2 * (halfWidth + maxOffset * size * layer.parallax);
	}

	// ****************************************
	// Per frame
	// ****************************************

	/**
	 * One frame: colours (skipped while no time passes unless forced), then movement, then the pan.
	 */
	public void update(float delta) {
		// When no time passed, colours are recomputed only on the first update or when
		// forceColorUpdate says so; onUpdate below always runs.
		if (delta > 0 || !mUpdated || forceColorUpdate()) {
			doUpdate(delta);
			mUpdated = true;
		}
		onUpdate(delta);
		// Taken after movement, so mCurX reflects this frame's x.
		mCurX = x + mSceneObj.getPanOffset(layer);
	}

	public void doUpdate(float dt) {
	}

	public void onUpdate(float delta) {
	}

	public boolean forceColorUpdate() {
		return false;
	}

	/**
	 * Wraps a model that drifted past the left edge to the right side.
	 */
	protected void onLeftSideReset(float diff) {
		// diff is not used; x jumps by the full wrap width, e.g. with mSize 2 it goes from -2.3 to
		// 1.7.
		x += 2 * mSceneObj.mSize;
	}

	protected float getFromRange(float range) {
		// A uniform value from -range to range.
		return (rand.nextFloat() * 2 - 1) * range;
	}

	/**
	 * Sets the scene's model matrix to this model's transform, for drawing it on its own.
	 */
	public void preDraw() {
		float[] m = mSceneObj.mModelMatrix;
		// Translating and then scaling applies the scale to the vertices first and the move
		// second; the angle is not applied here.
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, mCurX, y, z);
		Matrix.scaleM(m, 0, sx, sy, sz);
	}

	/**
	 * Turns a vertex of the unit model into scene coordinates: rotated by the angle, scaled, then
	 * moved to the drawn position.
	 */
	public void getXY(float vx, float vy, float[] out) {
		// The angle is in degrees and is used only when non-zero; at 90 the vertex (1, 0) becomes
		// (0, 1).
		if (mAngle != 0) {
			double rad = Math.toRadians(mAngle);
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			float rx = vx * cos - vy * sin;
			vy = vx * sin + vy * cos;
			vx = rx;
		}
		// Scaling comes after rotation, so a negative sx mirrors the rotated shape.
		out[0] = mCurX + vx * sx;
		out[1] = y + vy * sy;
		out[2] = z;
	}

	// ****************************************
	// Drawing data
	// ****************************************

	public abstract float[] getPositionData();

	public abstract float[] getTexCoordsAtlasData();

	public FloatBuffer getPositionBuffer() {
		return mPositionBuffer;
	}

	public FloatBuffer getTexCoordsAtlas() {
		return null;
	}

	public int getVertexCount() {
		// Three floats per vertex, so 18 floats give 6 vertices.
		return getPositionData().length / 3;
	}

	/**
	 * The colour to draw with; its alpha includes setAlpha.
	 */
	public float[] getCurrentColor() {
		mCurrentColor[0] = mColor[0];
		mCurrentColor[1] = mColor[1];
		mCurrentColor[2] = mColor[2];
		// Example: a colour alpha of 0.8 with setAlpha(0.5) draws at 0.4.
		mCurrentColor[3] = mColor[3] * mAlpha;
		return mCurrentColor;
	}

	public int getMyColor() {
		// Opaque white, so without an override mColor stays 1, 1, 1, 1.
		return 0xFFFFFFFF;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

	public float getAngle() {
		return mAngle;
	}

	public int getBlendModeSrc() {
		return mBlendModeSrc;
	}

	public int getTextureResId() {
		return mTextureResId;
	}

	public void setTextureResId(int res) {
		mTextureResId = res;
	}

	public int getTextureHandle() {
		return mBatchTextureHandle;
	}

	/**
	 * The texture that the model's batch binds, after the model swapped its frame.
	 */
	public void setBatchTextureHandle(int handle) {
		mBatchTextureHandle = handle;
	}

	public BatchId getBatchId() {
		// A fresh id on every call; SceneBase groups models with it as a map key, so models share
		// a batch only when BatchId's equals and hashCode treat their ids as equal. The shader id
		// is always 0 here.
		BatchId bid = new BatchId();
		bid.shaderType = mShaderType;
		bid.textureResId = getTextureResId();
		bid.shaderId = new ShaderId(0);
		return bid;
	}

	public boolean needsUniqueBatch() {
		return false;
	}

	// ****************************************
	// Visibility and touch
	// ****************************************

	public void setManualShow(boolean show) {
		mManualShow = show;
	}

	public boolean getManualShown() {
		return mManualShow;
	}

	/**
	 * Shown when not hidden by the model itself and some of it lies across the view's width.
	 */
	public boolean isShown() {
		// Example: with mHalfWidth 0.5, mCurX 0.8 and sx 0.7, 0.8 - 0.35 = 0.45 is within 0.5, so
		// the model is shown.
		return mManualShow && Math.abs(mCurX) - Math.abs(sx) * 0.5f <= mSceneObj.mHalfWidth;
	}

	public float getBottom() {
		return y - Math.abs(sy) * 0.5f;
	}

	/**
	 * True when the scene point lies on the drawn model.
	 */
	public boolean contains(float px, float py) {
		// An axis-aligned box around mCurX and y; the angle is not taken into account.
		return Math.abs(px - mCurX) <= Math.abs(sx) * 0.5f && Math.abs(py - y) <= Math.abs(sy) * 0.5f;
	}

	/**
	 * Called when a tap hits this model; true when the model reacted.
	 */
	public boolean onHitDetected() {
		return false;
	}
}
