/*
 * loadSheet decodes a drawable at its pixel size, uploads it as a linear-filtered GL texture and
 * caches the handle, width and height by resource id. getTextureHandle returns that handle, and
 * getTexture turns a pixel rectangle into 0..1 coordinates for the six quad vertices, cached under
 * the caller's key. clear deletes every sheet except getSpecialTexture's, then drops the sprites
 * whose handle no longer belongs to a kept sheet, so later calls load again. The GL calls need a
 * current GL context on the calling thread.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.allarix.wp.shader.ShaderManagerBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads each drawable into one GL texture, once, and hands out the texture coordinates of a
 * sprite's pixel rectangle on it.
 */
public abstract class TextureManagerBase {

	private static final String TAG = "TextureManagerBase";

	/**
	 * A sprite on a loaded sheet: texture coordinates for the six vertices of a quad (top-left,
	 * bottom-left, top-right, bottom-left, bottom-right, top-right), the GL handle and the source
	 * blend factor. Sheets are uploaded premultiplied, so the factor is GL_ONE.
	 */
	public static class Texture {
		public float[] texCoords;
		public int textureHandle;
		public int blendModeSrc = GLES20.GL_ONE;
	}

	protected final Context mContext;
	/**
	 * Sprites keyed by the caller's key, and sheets (handle, width, height) keyed by resource id.
	 */
	private final HashMap<Integer, Texture> mTextures = new HashMap<Integer, Texture>();
	private final HashMap<Integer, int[]> mSheets = new HashMap<Integer, int[]>();

	public TextureManagerBase(Context context) {
		mContext = context;
	}

	/**
	 * A drawable that clear() keeps loaded, or -1 for none.
	 */
	protected abstract int getSpecialTexture();

	/**
	 * The sprite at x, y (pixels, from the top-left) of size width, height on drawable res; key
	 * identifies the sprite.
	 */
	public Texture getTexture(int key, int res, int x, int y, int width, int height,
			ShaderManagerBase.ShaderType type) {
		// Cached by key alone, so a later call with the same key returns the first rectangle,
		// whatever res and rectangle it passes.
		Texture t = mTextures.get(key);
		if (t == null) {
			int[] sheet = loadSheet(res, false);
			float w = sheet[1], h = sheet[2];
			// Example: a 512x256 sheet and the rectangle x 128, y 64, 64 by 32 give left 0.25,
			// right 0.375, top 0.25 and bottom 0.375.
			float left = x / w, right = (x + width) / w, top = y / h, bottom = (y + height) / h;
			t = new Texture();
			t.textureHandle = sheet[0];
			t.texCoords = new float[] {
					left, top,
					left, bottom,
					right, top,

					left, bottom,
					right, bottom,
					right, top
			};
			mTextures.put(key, t);
		}
		return t;
	}

	/**
	 * The GL handle of drawable res; repeat makes it tile.
	 */
	public int getTextureHandle(int res, boolean repeat) {
		// repeat counts only when the sheet is first loaded; a cached sheet keeps its wrap mode.
		return loadSheet(res, repeat)[0];
	}

	/**
	 * Loads a drawable once: handle, width and height.
	 */
	private int[] loadSheet(int res, boolean repeat) {
		int[] sheet = mSheets.get(res);
		if (sheet != null) {
			return sheet;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Without density scaling the bitmap keeps the file's pixel size, so the pixel rectangles
		// in getTexture match the image.
		opts.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res, opts);

		int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		sheet = new int[] { handle[0], bitmap.getWidth(), bitmap.getHeight() };
		// Width and height are read before recycling, and the upload above already gave GL its own
		// copy of the pixels.
		bitmap.recycle();
		mSheets.put(res, sheet);
		Logger.i(TAG, "loaded " + res + " as " + sheet[0] + " (" + sheet[1] + "x" + sheet[2] + ")");
		return sheet;
	}

	/**
	 * Deletes every loaded texture but the special one.
	 */
	public void clear() {
		int special = getSpecialTexture();
		Iterator<Map.Entry<Integer, int[]>> it = mSheets.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, int[]> e = it.next();
			// The Integer key is unboxed, so this compares values, not references.
			if (e.getKey() != special) {
				GLES20.glDeleteTextures(1, new int[] { e.getValue()[0] }, 0);
				it.remove();
			}
		}
		// A second pass removes sprites on deleted sheets, so getTexture builds them again on a
		// fresh load.
		Iterator<Texture> tex = mTextures.values().iterator();
		while (tex.hasNext()) {
			if (!isHandleLoaded(tex.next().textureHandle)) {
				tex.remove();
			}
		}
	}

	/**
	 * A linear scan over the kept sheets' handles.
	 */
	private boolean isHandleLoaded(int handle) {
		for (int[] sheet : mSheets.values()) {
			if (sheet[0] == handle) {
				return true;
			}
		}
		return false;
	}
}
