/*
 * A settings entry for one colour. Its widget swatch is painted from the stored text, and a tap
 * opens a dialog listing the fixed palette. A pick is formatted as hex text, offered to the change
 * listener and persisted. Reading tries the stored text, then the matching pref enum's default,
 * then black. Subclasses supply only the app's pref enums, and the static parseColor is also used
 * by the settings screen to decide whether a stored colour is readable.
 */
package com.allarix.wp.lib.gl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;
import java.util.Random;

/**
 * A colour preference: its widget shows the stored colour, and its dialog picks one from the
 * material palette. The colour is stored as "#AARRGGBB"; when nothing readable is stored, the
 * app's pref enum of the same key gives the default.
 */
public abstract class IColorPreference extends Preference {

	private static final String TAG = "IColorPreference";

	/** The material palette that the colour dialog offers and randomizing draws from. */
	public static final int[] MATERIAL_COLORS = new int[] {
			0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff2196f3,
			0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50, 0xff8bc34a, 0xffcddc39,
			0xffffeb3b, 0xffffc107, 0xffff9800, 0xffff5722, 0xff795548, 0xff9e9e9e,
			0xff607d8b
	};

	public IColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The widget layout must contain a view with id color_swatch for onBindView to paint.
		setWidgetLayoutResource(R.layout.color_preference_widget);
	}

	/** Every preference of the app; the one named by this preference's key gives the default. */
	protected abstract JokoEnum.IJokoPref[] getPrefEnums();

	/**
	 * nextInt over the palette length picks each of the 19 entries with equal chance.
	 */
	public static int getRandomMaterialColor(Random rand) {
		return MATERIAL_COLORS[rand.nextInt(MATERIAL_COLORS.length)];
	}

	/** The stored form, "#aarrggbb" like the enum defaults. */
	private static String toColorString(int color) {
		// %08x prints the int as unsigned hex padded to eight digits, so 0xfff44336 becomes
		// "#fff44336" with alpha first, which parseColor reads back unchanged.
		return String.format(Locale.US, "#%08x", color);
	}

	/**
	 * Parses "#RRGGBB" or "#AARRGGBB" (and the colour names Color knows); null when the text is
	 * not a colour.
	 */
	static Integer parseColor(String text) {
		if (text == null) {
			return null;
		}
		// Color.parseColor throws IllegalArgumentException for unknown text; turning that into
		// null lets callers fall back to a default.
		try {
			return Color.parseColor(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The default colour text of this key's pref enum, or null when no enum has this key. */
	private String getEnumDefault() {
		// Matches by exact key equality, and the first enum with this name wins.
		for (JokoEnum.IJokoPref pref : getPrefEnums()) {
			if (pref.getName().equals(getKey())) {
				return pref.getDefString();
			}
		}
		return null;
	}

	/** The stored colour; the enum default when nothing readable is stored. */
	private int getColor() {
		Integer color = null;
		// getPersistedString throws ClassCastException when the value stored under this key is not
		// a String, such as an int. That is logged and treated as nothing stored.
		try {
			color = parseColor(getPersistedString(null));
		} catch (ClassCastException e) {
			Logger.w(TAG, "stored " + getKey() + " is not text", e);
		}
		if (color == null) {
			color = parseColor(getEnumDefault());
		}
		return color != null ? color : Color.BLACK;
	}

	private void setColor(int color) {
		String value = toColorString(color);
		// The change listener can veto the pick, and only an accepted pick is persisted.
		// notifyChanged makes the list rebind, so onBindView repaints the swatch.
		if (callChangeListener(value)) {
			persistString(value);
			notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as text so that onSetInitialValue can persist it as it is.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			// This runs only when nothing is restored. The XML default wins, otherwise the enum
			// default is used; with neither, nothing is persisted and getColor later falls back to
			// black.
			String value = defaultValue != null ? (String) defaultValue : getEnumDefault();
			if (value != null) {
				persistString(value);
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View swatch = view.findViewById(R.id.color_swatch);
		// A layout without the swatch view is skipped instead of failing.
		if (swatch != null) {
			swatch.setBackgroundColor(getColor());
		}
	}

	/** Opens the palette; a tap on a colour stores it and closes the dialog. */
	@Override
	protected void onClick() {
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setAdapter(new PaletteAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row position, and the adapter lists MATERIAL_COLORS in
						// order, so it indexes the palette directly.
						setColor(MATERIAL_COLORS[which]);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Lists MATERIAL_COLORS as swatch rows. */
	private class PaletteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MATERIAL_COLORS.length;
		}

		@Override
		public Object getItem(int position) {
			return toColorString(MATERIAL_COLORS[position]);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only a missing row is inflated.
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_item, parent, false);
			}
			row.findViewById(R.id.color_swatch).setBackgroundColor(MATERIAL_COLORS[position]);
			((TextView) row.findViewById(android.R.id.text1)).setText((String) getItem(position));
			return row;
		}
	}
}
