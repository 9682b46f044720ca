/*
 * Builds a randomize screen from the app's pref enums. Each randomizable entry gets a checkbox
 * whose state is written straight to the default shared preferences, and one button runs the app's
 * RandomThemeRunnable. A second button picks the slide-show interval from the parallel
 * intervalNames and intervalValues arrays. Nothing is held beyond the preferences, so the screen
 * shows what is stored.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The randomize screen: a checkbox for each randomizable preference (checked ones get new
 * values), a button that randomizes now, and the slide-show interval the wallpaper randomizes at.
 */
public abstract class IRandomizeActivity extends Activity {

	protected SharedPreferences mPrefs;
	private Button mIntervalButton;

	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	/** The app's runnable that randomizes its checked preferences. */
	protected abstract RandomThemeRunnable getRandomThemeRunnable();

	/**
	 * Gives the checked preferences new random values now.
	 */
	public static void doRandomize(RandomThemeRunnable runnable) {
		// Runs on the calling thread, which is the UI thread when called from the button.
		runnable.run();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.randomize_layout);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		ViewGroup list = (ViewGroup) findViewById(R.id.random_check_list);
		// Entries whose getRandomizable is false get no checkbox.
		for (final JokoEnum.IJokoPref pref : getPrefEnums()) {
			if (!pref.getRandomizable()) {
				continue;
			}
			CheckBox box = new CheckBox(this);
			box.setText(pref.getDisplayName());
			box.setChecked(RandomThemeRunnable.isChecked(mPrefs, pref));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// commit writes synchronously, so the stored flag is current when the runnable
					// next reads it.
					mPrefs.edit().putBoolean(RandomThemeRunnable.getCheckedKey(pref), isChecked).commit();
				}
			});
			list.addView(box);
		}

		findViewById(R.id.alpha_random_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRandomize(getRandomThemeRunnable());
			}
		});

		mIntervalButton = (Button) findViewById(R.id.random_switch_interval_button);
		mIntervalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntervalDialog();
			}
		});
		showInterval();
	}

	/** The index in intervalValues of the stored interval; none when unknown. */
	private int getIntervalIndex() {
		String current = mPrefs.getString(IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, "0");
		// intervalValues and intervalNames must be parallel, because the index found here is used
		// against intervalNames for the label and for the dialog's checked row.
		String[] values = getResources().getStringArray(R.array.intervalValues);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(current)) {
				return i;
			}
		}
		// A stored value that is not found in the array falls back to index 0.
		return 0;
	}

	private void showInterval() {
		String name = getResources().getStringArray(R.array.intervalNames)[getIntervalIndex()];
		// The format string gets the interval's display name as its single argument.
		mIntervalButton.setText(getString(R.string.randomize_interval_format, name));
	}

	private void showIntervalDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.randomize_interval_title)
				.setSingleChoiceItems(R.array.intervalNames, getIntervalIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row in intervalNames, so the same index in intervalValues
						// gives the minute text that IParams.getSlideShowPrefs parses.
						String value = getResources().getStringArray(R.array.intervalValues)[which];
						mPrefs.edit().putString(IParams.SHARED_PREFS_SLIDESHOW_INTERVAL, value).commit();
						// Relabels the button before closing, so the screen already shows the new
						// choice.
						showInterval();
						dialog.dismiss();
					}
				})
				.show();
	}
}
