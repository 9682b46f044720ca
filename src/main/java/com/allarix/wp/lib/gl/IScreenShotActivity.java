/*
 * On creation, builds the app's renderer in screenshot mode and draws a single frame into an
 * offscreen EGL pbuffer. The frame is the display's real size, or a square of its shorter side,
 * and its pixels are copied into a Bitmap. Save writes that bitmap once and remembers the file.
 * Share reuses save and hands the file to a chooser through ScreenShotProvider's content Uri, with
 * read permission granted. When rendering fails, both buttons are disabled and no listeners are
 * set.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Renders one frame of the wallpaper offscreen, shows it, and lets the user save it as a PNG or
 * share it. Pictures go to the app's own Pictures folder (getExternalFilesDir), in a folder named
 * by the string PicDir: that needs no storage permission on any API level.
 */
public abstract class IScreenShotActivity extends Activity {

	private static final String TAG = "IScreenShotActivity";

	private Bitmap mPicture;
	private File mSavedFile;

	protected abstract JokoRenderer generateRenderer(Context context, boolean bScreenShot);

	protected abstract boolean makeSquareScreenShots();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_layout);

		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars, so the picture matches the whole screen rather
		// than the app window.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (makeSquareScreenShots()) {
			// A square picture uses the shorter side, so 1080 x 2340 becomes 1080 x 1080.
			width = height = Math.min(width, height);
		}

		// Rendering runs synchronously on the UI thread before the views are filled.
		mPicture = render(generateRenderer(this, true), width, height);

		ImageView preview = (ImageView) findViewById(R.id.screenshot_preview_image);
		View save = findViewById(R.id.screenshot_button_save);
		View share = findViewById(R.id.screenshot_button_share);
		if (mPicture == null) {
			save.setEnabled(false);
			share.setEnabled(false);
			Toast.makeText(this, R.string.screenshot_render_failed, Toast.LENGTH_LONG).show();
			return;
		}
		preview.setImageBitmap(mPicture);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File f = save();
				if (f != null) {
					Toast.makeText(IScreenShotActivity.this,
							getString(R.string.screenshot_saved, f.getAbsolutePath()), Toast.LENGTH_LONG).show();
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/**
	 * Draws one frame of the renderer into a pbuffer of the given size and reads it back; null
	 * when EGL gives no display, config, context or surface. The renderer is released either way.
	 */
	private static Bitmap render(JokoRenderer renderer, int width, int height) {
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		EGLContext context = EGL14.EGL_NO_CONTEXT;
		EGLSurface surface = EGL14.EGL_NO_SURFACE;
		try {
			int[] version = new int[2];
			// eglInitialize writes the major and minor version into version[0] and version[1].
			if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
				Logger.e(TAG, "no EGL display");
				return null;
			}
			EGLConfig config = chooseConfig(display, renderer.getMsaaBits());
			if (config == null) {
				Logger.e(TAG, "no EGL config");
				return null;
			}
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			surface = EGL14.eglCreatePbufferSurface(display, config,
					new int[] { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE }, 0);
			// If any one step fails, the finally block still destroys whatever was created.
			if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null
					|| surface == EGL14.EGL_NO_SURFACE || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
				Logger.e(TAG, "no EGL context or surface: " + EGL14.eglGetError());
				return null;
			}

			// The renderer's callbacks are called directly in the order a GLSurfaceView uses. The
			// JokoRenderer callbacks shown here ignore their GL10 and config arguments, so null is
			// passed.
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, width, height);
			renderer.onDrawFrame(null);

			// Four bytes a pixel for RGBA, so 1080 x 1080 needs 4665600 bytes.
			ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
			// Reads from the pbuffer made current above, which is where onDrawFrame drew.
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
			return toBitmap(pixels, width, height);
		} finally {
			// The renderer deletes its textures, so it goes while the context is still current.
			renderer.release();
			if (display != null && display != EGL14.EGL_NO_DISPLAY) {
				// Unbinding first means the surface and context are destroyed at once instead of
				// being deferred while still current.
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
					EGL14.eglDestroySurface(display, surface);
				}
				if (context != null && context != EGL14.EGL_NO_CONTEXT) {
					EGL14.eglDestroyContext(display, context);
				}
				EGL14.eglTerminate(display);
			}
		}
	}

	/**
	 * An ES 2 pbuffer config with 8 bits a channel and the renderer's multisampling; a device that
	 * has no config with that many samples gets one without multisampling.
	 */
	private static EGLConfig chooseConfig(EGLDisplay display, int msaaBits) {
		// Attribute lists are key/value pairs ended by EGL_NONE, and base holds the pairs shared
		// by both attempts.
		int[] base = { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8 };
		if (msaaBits > 0) {
			// Five more slots: two pairs for sample buffers and sample count, plus the closing
			// EGL_NONE.
			int[] attribs = new int[base.length + 5];
			System.arraycopy(base, 0, attribs, 0, base.length);
			attribs[base.length] = EGL14.EGL_SAMPLE_BUFFERS;
			attribs[base.length + 1] = 1;
			attribs[base.length + 2] = EGL14.EGL_SAMPLES;
			attribs[base.length + 3] = msaaBits;
			attribs[base.length + 4] = EGL14.EGL_NONE;
			EGLConfig config = chooseConfig(display, attribs);
			if (config != null) {
				return config;
			}
			Logger.w(TAG, "no config with " + msaaBits + " samples");
		}
		int[] attribs = new int[base.length + 1];
		System.arraycopy(base, 0, attribs, 0, base.length);
		attribs[base.length] = EGL14.EGL_NONE;
		return chooseConfig(display, attribs);
	}

	private static EGLConfig chooseConfig(EGLDisplay display, int[] attribs) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Asks for at most one config; count[0] says how many matched, so zero matches gives null.
		if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1) {
			return null;
		}
		return configs[0];
	}

	/**
	 * GL's rows start at the bottom and its pixels are RGBA bytes; a Bitmap's rows start at the
	 * top and its pixels are ARGB ints.
	 */
	static Bitmap toBitmap(ByteBuffer rgba, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Output row y reads GL row height - 1 - y: with height 4, output row 0 comes from
			// byte offset 3 * width * 4.
			int src = (height - 1 - y) * width * 4;
			for (int x = 0; x < width; x++) {
				int i = src + x * 4;
				// & 0xff turns the signed byte into 0..255 before shifting.
				int r = rgba.get(i) & 0xff;
				int g = rgba.get(i + 1) & 0xff;
				int b = rgba.get(i + 2) & 0xff;
				int a = rgba.get(i + 3) & 0xff;
				// Packs into Android's ARGB order, with alpha in the top byte and blue in the
				// lowest.
				argb[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Writes the picture once as a PNG into the PicDir folder of the app's Pictures folder; null,
	 * with a message, when that fails.
	 */
	private File save() {
		// A file saved earlier by this activity that still exists is returned again, so repeated
		// saves and shares write no duplicates.
		if (mSavedFile != null && mSavedFile.exists()) {
			return mSavedFile;
		}
		File dir = ScreenShotProvider.getFolder(this);
		// Fails when the folder is unknown or neither exists nor can be made.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			Logger.e(TAG, "no picture folder " + dir);
			Toast.makeText(this, R.string.screenshot_save_failed, Toast.LENGTH_LONG).show();
			return null;
		}
		// Named by the local time to the second, with Locale.US so the digits stay ASCII.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
		File file = new File(dir, name);
		try (OutputStream out = new FileOutputStream(file)) {
			// compress returns false instead of throwing, so it is turned into an IOException to
			// reach the same cleanup path.
			if (!mPicture.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("PNG compression failed");
			}
		} catch (IOException e) {
			Logger.e(TAG, "cannot write " + file, e);
			// Removes the partial file so no broken PNG is left in the folder.
			file.delete();
			Toast.makeText(this, R.string.screenshot_save_failed, Toast.LENGTH_LONG).show();
			return null;
		}
		// Only a complete write is remembered.
		mSavedFile = file;
		return file;
	}

	/**
	 * Saves the picture if it is not saved yet and offers it to the apps that take an image.
	 */
	private void share() {
		File file = save();
		if (file == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		// Receiving apps get a content Uri rather than a file path, and the read grant applies to
		// it.
		Uri uri = ScreenShotProvider.getUri(this, file);
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// ClipData carries the Uri as well, so the read permission flag covers it alongside
		// EXTRA_STREAM.
		send.setClipData(ClipData.newRawUri(file.getName(), uri));
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, getString(R.string.screenshot_share_title)));
	}
}
