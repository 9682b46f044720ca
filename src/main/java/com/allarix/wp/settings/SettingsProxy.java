/*
 * Trampoline activity that starts SettingsActivityFree and then finishes at once, so only the
 * started activity stays open.
 */
package com.allarix.wp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SettingsProxy extends Activity {

	@Override
	public void onCreate (final Bundle icicle) {
		super.onCreate (icicle);

		final Intent intent = new Intent (this, SettingsActivityFree.class);

		this.startActivity (intent);
		this.finish ();
	}
}
