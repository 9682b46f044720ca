/*
 * Builds this app's renderer with screenshot mode passed through and a multisample value of 16,
 * and requests square screenshots.
 */
package com.allarix.wp.settings;

import android.content.Context;

import com.allarix.wp.lib.gl.IScreenShotActivity;
import com.allarix.wp.lib.gl.JokoRenderer;
import com.allarix.wp.service.MyRenderer;

public class ScreenShotActivity extends IScreenShotActivity {

	@Override
	protected JokoRenderer generateRenderer(Context context, boolean bScreenShot) {
		return MyRenderer.generate(context, bScreenShot, 16);
	}

	@Override
	protected boolean makeSquareScreenShots() {
		return true;
	}

}
