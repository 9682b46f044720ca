/*
 * Entry activity that checks whether this app's wallpaper is the one currently set. If it is,
 * Util.showPro is called. If not, a cancelable dialog offers to set it: the positive button opens
 * OpenActivity and finishes this activity, and cancelling just finishes it.
 */
package com.allarix.wp.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.allarix.papersea.R;
import com.allarix.wp.lib.gl.OpenActivity;
import com.allarix.wp.lib.gl.Util;

@SuppressLint ("InflateParams")
public class SettingsActivityFree extends Activity {

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		final boolean isCurrent = Util.isWallpaperSet (this);

		if (isCurrent) {
			Util.showPro (this, true);
		} else {
			final String title = getString (R.string.title);
			// The app title fills the format argument of the short not-set message, and it is also
			// the dialog title.
			final String msg = getString (R.string.CurrentNotSetFormatShort, title);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setTitle (title);
			builder.setMessage (msg);
			builder.setCancelable (true);
			builder.setPositiveButton ("Set wallpaper", new DialogInterface.OnClickListener () {
				@Override
				public void onClick (final DialogInterface dialog, final int id) {

					startActivity (new Intent (SettingsActivityFree.this, OpenActivity.class));
					// Both dialog paths finish this activity, so it is not left open once the user
					// has chosen.
					SettingsActivityFree.this.finish ();
				}
			});
			builder.setOnCancelListener (new DialogInterface.OnCancelListener () {
				@Override
				public void onCancel (final DialogInterface dialogInterface) {
					SettingsActivityFree.this.finish ();
				}
			});

			final AlertDialog alert = builder.create ();
			alert.show ();
		}
	}
}
