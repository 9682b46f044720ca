/*
 * Drives a SeekBar whose progress starts at 0: the bar runs from 0 to maximum - minimum, and the
 * value is progress plus minimum. onBindView reads the stored value, writes the three labels and
 * sets up the bar. The bar's tag carries the current-value TextView, so onProgressChanged can
 * relabel it while dragging. onStopTrackingTouch stores the result through setValue.
 */
package com.allarix.wp.lib.gl;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slider for an int preference (pref type 0). The range comes from the styleable's minimum and
 * maximum, the start value from android:defaultValue; the value shown beside the title carries
 * the optional labelSuffix. The value is stored when the slider is let go.
 */
public class MySeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "MySeekBarPreference";

	private final int mMin;
	private final int mMax;
	private final String mSuffix;

	public MySeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySeekBarPreference);
		mMin = a.getInt(R.styleable.MySeekBarPreference_minimum, 0);
		// Keeps maximum at or above minimum, so the bar's range is never negative; a minimum of 10
		// with a maximum of 5 gives 10..10.
		mMax = Math.max(mMin, a.getInt(R.styleable.MySeekBarPreference_maximum, 100));
		String suffix = a.getString(R.styleable.MySeekBarPreference_labelSuffix);
		mSuffix = suffix != null ? suffix : "";
		a.recycle();
		setLayoutResource(R.layout.slider_preference);
	}

	private int clamp(int value) {
		// Example with 0..100: -5 gives 0, 150 gives 100, 42 stays 42.
		return value < mMin ? mMin : value > mMax ? mMax : value;
	}

	private String label(int value) {
		return value + mSuffix;
	}

	/** The stored value within minimum..maximum; the minimum when nothing readable is stored. */
	private int getValue() {
		int value = mMin;
		try {
			// getPersistedInt throws ClassCastException when the key holds another type, such as a
			// string; the minimum is used then.
			value = getPersistedInt(mMin);
		} catch (ClassCastException e) {
			Logger.w(TAG, "stored " + getKey() + " is not an int", e);
		}
		return clamp(value);
	}

	/** Stores the value, kept within minimum..maximum, unless the change listener refuses it. */
	private void setValue(int value) {
		value = clamp(value);
		// Nothing is written when the value is unchanged. notifyChanged still runs, so the view is
		// bound again and the bar returns to the stored value when the listener refused.
		if (value != getValue() && callChangeListener(value)) {
			persistInt(value);
		}
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as an int, or 0 when it is missing.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			// Only a fresh default is clamped and stored here; a restored value is clamped when
			// getValue reads it.
			persistInt(clamp((Integer) defaultValue));
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		int value = getValue();
		TextView cur = (TextView) view.findViewById(R.id.slider_cur);
		cur.setText(label(value));
		((TextView) view.findViewById(R.id.slider_min)).setText(label(mMin));
		((TextView) view.findViewById(R.id.slider_max)).setText(label(mMax));

		SeekBar bar = (SeekBar) view.findViewById(R.id.slider_bar);
		// The listener is detached while the range and progress are set, so these calls raise no
		// progress callbacks in this preference.
		bar.setOnSeekBarChangeListener(null);
		// Example: 10..50 gives a bar of 0..40, and a stored 25 sets progress 15.
		bar.setMax(mMax - mMin);
		bar.setProgress(value - mMin);
		bar.setTag(cur);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		((TextView) bar.getTag()).setText(label(progress + mMin));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// The value is stored only on release, not on every step of the drag.
		setValue(bar.getProgress() + mMin);
	}
}
