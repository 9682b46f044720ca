package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.content.Context;

public abstract class IScreenShotActivity extends Activity {
	protected abstract JokoRenderer generateRenderer(Context context, boolean bScreenShot);

	protected abstract boolean makeSquareScreenShots();
}
