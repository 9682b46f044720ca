/*
 * Tests ScreenShotActivity, which renders the scene off screen, shows the picture in its preview,
 * saves it as a PNG and shares it through a content provider. Full keeps the screen's shape and
 * the renderer it made, and PickyEgl makes EGL config choice fail so the fallback and failure
 * paths can run. toBitmap is checked on its own with a two-pixel buffer. PickyEgl.sNone is static
 * and is reset after each test.
 */
package com.allarix.wp.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Environment;
import android.widget.ImageView;

import com.allarix.wp.settings.ScreenShotActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class IScreenShotActivityTest {

	/** The screenshot screen with the screen's own shape; keeps the renderer it made. */
	public static class Full extends ScreenShotActivity {
		/**
		 * Package-private so the test can read the multisampling bits and the scene.
		 */
		JokoRenderer renderer;

		@Override
		protected JokoRenderer generateRenderer(Context context, boolean bScreenShot) {
			// The assignment keeps the renderer and still returns it unchanged.
			return renderer = super.generateRenderer(context, bScreenShot);
		}

		@Override
		protected boolean makeSquareScreenShots() {
			return false;
		}
	}

	/** EGL with no config at all, or none with multisampling. */
	@Implements(EGL14.class)
	public static class PickyEgl extends ShadowEGL14 {
		/**
		 * When true, every config request gets nothing; otherwise only requests that ask for
		 * multisampling get nothing.
		 */
		static boolean sNone;

		@Implementation
		protected static boolean eglChooseConfig(EGLDisplay display, int[] attribs, int attribsOffset,
				EGLConfig[] configs, int configsOffset, int configSize, int[] numConfig, int numConfigOffset) {
			// Attributes come as key/value pairs, hence the step of 2; any request naming
			// EGL_SAMPLES reports zero configs.
			for (int i = 0; i < attribs.length; i += 2) {
				if (attribs[i] == EGL14.EGL_SAMPLES || sNone) {
					numConfig[numConfigOffset] = 0;
					// The call reports success but returns no config, just as a device with no
					// such config would.
					return true;
				}
			}
			return ShadowEGL14.eglChooseConfig(display, attribs, attribsOffset, configs, configsOffset,
					configSize, numConfig, numConfigOffset);
		}
	}

	@After
	public void reset() {
		PickyEgl.sNone = false;
	}

	private static Bitmap picture(IScreenShotActivity a) {
		ImageView v = a.findViewById(R.id.screenshot_preview_image);
		// Null when nothing was rendered.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void showsSavesAndSharesASquarePicture() throws Exception {
		ScreenShotActivity a = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
		// A square picture takes the smaller of the display's width and height as its side.
		int side = Math.min(a.getResources().getDisplayMetrics().widthPixels,
				a.getResources().getDisplayMetrics().heightPixels);
		Bitmap pic = picture(a);
		assertEquals(side, pic.getWidth());
		assertEquals(side, pic.getHeight());

		a.findViewById(R.id.screenshot_button_save).performClick();
		// Saved files go into a folder named by PicDir under the app's external pictures
		// directory.
		File dir = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), a.getString(R.string.PicDir));
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getPath()));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the size of the saved file, without decoding its pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files[0].getPath(), o);
		assertEquals(side, o.outWidth);
		assertEquals(side, o.outHeight);

		a.findViewById(R.id.screenshot_button_share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND of a PNG stream.
		Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		// The URI's last segment is the saved file's name.
		assertEquals("content://com.allarix.papersea.screenshots/" + files[0].getName(), uri.toString());
		// The receiving app reads the same picture through the provider.
		try (java.io.InputStream in = a.getContentResolver().openInputStream(uri)) {
			assertEquals(side, BitmapFactory.decodeStream(in).getWidth());
		}
		// Sharing after saving writes no second file.
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void rendersTheScreenShapeOutsideTheStandardRenderer() {
		Full a = Robolectric.buildActivity(Full.class).setup().get();
		Bitmap pic = picture(a);
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, pic.getWidth());
		assertEquals(a.getResources().getDisplayMetrics().heightPixels, pic.getHeight());
		// Full asks for 16 multisampling bits, and its scene is not standard, so it draws model by
		// model.
		assertEquals(16, a.renderer.getMsaaBits());
		assertFalse(((SceneBase) a.renderer.getScene()).mStandard);
	}

	@Test
	public void flipsRowsAndMovesAlphaFirst() {
		// Two rows of one pixel; GL's first row is the bottom one.
		ByteBuffer rgba = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, (byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0xff });
		Bitmap b = IScreenShotActivity.toBitmap(rgba, 1, 2);
		assertEquals(0xff102030, b.getPixel(0, 0));
		// Width 1, height 2: the top GL row (0x10,0x20,0x30,0xff) becomes bitmap row 0 as
		// 0xff102030, and the bottom row (1,2,3,4) becomes row 1 as 0x04010203.
		assertEquals(0x04010203, b.getPixel(0, 1));
	}

	@Test
	@Config(shadows = PickyEgl.class)
	public void fallsBackWithoutMultisamplingAndFailsWithoutAnyConfig() {
		// Multisampled requests fail, but a request without EGL_SAMPLES still succeeds, so a
		// picture exists.
		assertNotNull(picture(Robolectric.buildActivity(ScreenShotActivity.class).setup().get()));

		PickyEgl.sNone = true;
		ScreenShotActivity a = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
		// With no config at all there is no picture, both buttons are disabled and a toast reports
		// the failure.
		assertNull(picture(a));
		assertFalse(a.findViewById(R.id.screenshot_button_save).isEnabled());
		assertFalse(a.findViewById(R.id.screenshot_button_share).isEnabled());
		assertEquals(a.getString(R.string.screenshot_render_failed), ShadowToast.getTextOfLatestToast());
	}
}
