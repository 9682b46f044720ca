/*
 * Has no screen of its own, and since it finishes in onCreate, pressing back from
 * RandomizeActivity does not return to it.
 */
package com.allarix.wp.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens RandomizeActivity and finishes at once, like SettingsProxy.
 */
public class RandomizeProxy extends Activity {

	@Override
	public void onCreate (final Bundle icicle) {
		super.onCreate (icicle);

		this.startActivity (new Intent (this, RandomizeActivity.class));
		this.finish ();
	}
}
