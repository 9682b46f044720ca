/*
 * Keeps themes as text: encode turns the preferences marked getSaveWithTheme into NAME:type:value
 * entries, and decode reads them back, skipping any it cannot use. Applying either kind of theme
 * runs the same steps on one editor. It reads the colours to keep, resets every theme preference
 * to its default, writes the theme's values, restores the kept colours, re-rolls random textures
 * and commits once. Bundled themes are matched by file name, and saved ones live in their own
 * preferences file. Type codes 0 (int) and 3 (boolean) are shared by readValue, defaultValue and
 * parseValue; any other code means text.
 */
package com.allarix.wp.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.allarix.papersea.R;
import com.allarix.wp.lib.gl.JokoEnum;
import com.allarix.wp.lib.gl.Logger;
import com.allarix.wp.lib.gl.RandomThemeRunnable;
import com.allarix.wp.lib.gl.Util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Lists, applies, saves and deletes themes. A theme holds the preferences that are saved with
 * themes (getSaveWithTheme); the user's themes are kept as Theme.toPref text, one per key, in the
 * preferences file named by the string theme_list_file.
 */
public class ThemeHelper {
	private static final String TAG = "ThemeHelper";

	/** Title and file of the theme that stands for the current settings. */
	public static final String CURRENT = "Current";

	private static final String ENTRY_DELIM = ";";
	private static final String FIELD_DELIM = ":";

	private final Context mContext;
	private final JokoEnum.IJokoPref[] mPrefEnums;
	private final IDefaultTheme mDefaultTheme;
	/**
	 * This is used only for the random-texture preferences that finishApply re-rolls.
	 */
	private final Random mRand = new Random();

	/**
	 * @param defaultTheme any bundled theme; its getDefaultThemes lists them all.
	 */
	public ThemeHelper(Context context, JokoEnum.IJokoPref[] prefEnums, IDefaultTheme defaultTheme) {
		mContext = context;
		mPrefEnums = prefEnums;
		mDefaultTheme = defaultTheme;
	}

	public Context getContext() {
		return mContext;
	}

	// ****************************************
	// Bundled themes
	// ****************************************

	/**
	 * The bundled themes as themes, by display name: the file name is the bundled theme's, the key
	 * its name, and the title carries its version after a "|", which the shown title leaves off.
	 */
	public List<Theme> getDefaultThemes() {
		List<Theme> themes = new ArrayList<Theme>();
		for (IDefaultTheme bundled : mDefaultTheme.getDefaultThemes()) {
			Theme theme = new Theme(bundled.getFileName(), bundled.getDisplayName() + "|v" + bundled.getVersion(),
					bundled.getName());
			theme.isDefault = true;
			themes.add(theme);
		}
		// Collator sorts by the device locale's rules, not by raw character code, where every
		// capital would come before every lower-case letter.
		final Collator collator = Collator.getInstance();
		Collections.sort(themes, new Comparator<Theme>() {
			@Override
			public int compare(Theme left, Theme right) {
				return collator.compare(left.getTitle(), right.getTitle());
			}
		});
		return themes;
	}

	/**
	 * The bundled theme with the theme's file name, or null.
	 */
	private IDefaultTheme findDefaultTheme(Theme theme) {
		for (IDefaultTheme bundled : mDefaultTheme.getDefaultThemes()) {
			// The match is on file name only, and the first match wins.
			if (bundled.getFileName().equals(theme.getFile())) {
				return bundled;
			}
		}
		return null;
	}

	/**
	 * Bundled pro themes are only for the full version; every other theme is allowed.
	 */
	public boolean isAllowed(Theme theme) {
		if (!theme.getIsDefault()) {
			return true;
		}
		// A theme flagged as bundled that no longer matches any bundled file is refused.
		IDefaultTheme bundled = findDefaultTheme(theme);
		return bundled != null && isAllowed(bundled);
	}

	private boolean isAllowed(IDefaultTheme theme) {
		return !theme.isPro() || Util.isPro(mContext);
	}

	/**
	 * Resets the theme preferences to their defaults, then writes the theme's values. Returns false
	 * and changes nothing when the theme is not allowed.
	 */
	private boolean applyDefaultTheme(IDefaultTheme theme) {
		if (!isAllowed(theme)) {
			Logger.w(TAG, theme.getDisplayName() + " is only in the full version");
			return false;
		}
		SharedPreferences prefs = getPrefs();
		// This is read before any change; the editor writes nothing until commit, so these are the
		// values from before the apply.
		Map<JokoEnum.IJokoPref, Object> kept = readKeptColors(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		resetToDefaults(editor);
		// Because this runs after resetToDefaults, any theme preference the preset leaves out ends
		// at its default, not at the previous theme's value.
		theme.applyFromPreset(editor);
		finishApply(editor, kept);
		return true;
	}

	// ****************************************
	// Saved themes
	// ****************************************

	/**
	 * The current settings as a theme titled "Current", which has no key and is not stored.
	 */
	public Theme getCurrentTheme() {
		Theme theme = new Theme(CURRENT, CURRENT);
		theme.encode = encode(getPrefs());
		return theme;
	}

	/**
	 * "Current" first, then the saved themes in Theme.sColorProfileComparator order.
	 */
	public List<Theme> getThemes() {
		List<Theme> themes = new ArrayList<Theme>();
		themes.add(getCurrentTheme());
		for (Map.Entry<String, ?> entry : getThemePrefs().getAll().entrySet()) {
			try {
				// Each stored value is parsed on its own, and one that throws is logged and
				// skipped, so a single bad entry does not hide the rest.
				Theme theme = new Theme(String.valueOf(entry.getValue()));
				if (!theme.deleted) {
					themes.add(theme);
				}
			} catch (RuntimeException e) {
				Logger.w(TAG, "skipping unreadable theme " + entry.getKey(), e);
			}
		}
		Collections.sort(themes, Theme.sColorProfileComparator);
		return themes;
	}

	/**
	 * A title is shown up to its first "|", must keep some text there, may not be "Current" and may
	 * not hold the "@" that separates the stored fields.
	 */
	public static boolean isValidTitle(String title) {
		// "Sea|v2" shows "Sea" and is valid. "|v2" shows nothing and " Current " trims to
		// "Current", so both are invalid. The check is case-sensitive, so "current" passes.
		if (title == null || title.contains("@")) {
			return false;
		}
		int pipe = title.indexOf("|");
		String shown = (pipe < 0 ? title : title.substring(0, pipe)).trim();
		return shown.length() > 0 && !CURRENT.equals(shown);
	}

	/**
	 * Saves the current settings as a new theme under the title, or returns null when the title is
	 * not valid.
	 */
	public Theme saveCurrentTheme(String title) {
		if (!isValidTitle(title)) {
			Logger.w(TAG, "not a theme title: " + title);
			return null;
		}
		// The title is stored trimmed, and created and modified get the same moment. commit writes
		// synchronously, so the theme is stored before it is returned.
		Theme theme = new Theme(mContext.getString(R.string.theme_list_file), title.trim());
		theme.encode = encode(getPrefs());
		long now = System.currentTimeMillis();
		theme.setCreated(now);
		theme.setModified(now);
		getThemePrefs().edit().putString(theme.getKey(), theme.toPref()).commit();
		return theme;
	}

	/**
	 * Applies a bundled or saved theme: the theme preferences go back to their defaults, then get
	 * the theme's values. Returns false and changes nothing when the theme is not allowed.
	 */
	public boolean applyTheme(Theme theme) {
		if (theme.getIsDefault()) {
			IDefaultTheme bundled = findDefaultTheme(theme);
			if (bundled == null) {
				Logger.w(TAG, "no bundled theme " + theme.getFile());
				return false;
			}
			return applyDefaultTheme(bundled);
		}
		SharedPreferences prefs = getPrefs();
		Map<JokoEnum.IJokoPref, Object> kept = readKeptColors(prefs);
		SharedPreferences.Editor editor = prefs.edit();
		resetToDefaults(editor);
		// Only entries that decode accepts are written; any theme preference missing from the
		// saved text keeps the default just reset.
		for (Map.Entry<JokoEnum.IJokoPref, Object> entry : decode(theme.getEncode()).entrySet()) {
			putValue(editor, entry.getKey(), entry.getValue());
		}
		finishApply(editor, kept);
		return true;
	}

	/**
	 * Removes a saved theme; false when it was not stored.
	 */
	public boolean deleteTheme(Theme theme) {
		SharedPreferences themePrefs = getThemePrefs();
		// A theme with no key, such as "Current", counts as not stored; otherwise the result of
		// the commit is returned.
		if (theme.getKey() == null || !themePrefs.contains(theme.getKey())) {
			return false;
		}
		return themePrefs.edit().remove(theme.getKey()).commit();
	}

	// ****************************************
	// Encoding: NAME:type:value entries joined by ";", the value Uri-encoded
	// ****************************************

	/**
	 * The preferences saved with themes, as text without "@", ";" or ":" inside a value.
	 */
	String encode(SharedPreferences prefs) {
		StringBuilder sb = new StringBuilder();
		for (JokoEnum.IJokoPref pref : mPrefEnums) {
			if (!pref.getSaveWithTheme()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(ENTRY_DELIM);
			}
			// Uri.encode percent-escapes ";", ":" and "@" inside a value, so "a;b" becomes "a%3Bb"
			// and only the real delimiters split the text. Names and type codes are written as
			// they are.
			sb.append(pref.getName()).append(FIELD_DELIM).append(pref.getType()).append(FIELD_DELIM)
					.append(Uri.encode(String.valueOf(readValue(prefs, pref))));
		}
		return sb.toString();
	}

	/**
	 * The values that encode wrote. Entries that are malformed, name an unknown preference or one
	 * not saved with themes, or whose type no longer matches, are skipped.
	 */
	Map<JokoEnum.IJokoPref, Object> decode(String encode) {
		Map<JokoEnum.IJokoPref, Object> values = new LinkedHashMap<JokoEnum.IJokoPref, Object>();
		// "".split would give one empty entry, which would be logged as malformed, so empty text
		// returns at once.
		if (encode == null || encode.length() == 0) {
			return values;
		}
		for (String entry : encode.split(ENTRY_DELIM)) {
			// The -1 keeps a trailing empty field, so an empty text value such as "NAME:5:" still
			// splits into three fields, not two.
			String[] fields = entry.split(FIELD_DELIM, -1);
			JokoEnum.IJokoPref pref = fields.length == 3 ? findPref(fields[0]) : null;
			if (pref == null || !pref.getSaveWithTheme()) {
				Logger.w(TAG, "skipping theme entry " + entry);
				continue;
			}
			try {
				// NumberFormatException from either parse is an IllegalArgumentException, so a bad
				// number takes the same skip as a type mismatch. For example, "SPEED:0:12" gives
				// 12, while "FLAG:3:yes" is skipped.
				int type = Integer.parseInt(fields[1]);
				if (type != pref.getType()) {
					throw new IllegalArgumentException("type " + type + " is now " + pref.getType());
				}
				values.put(pref, parseValue(type, Uri.decode(fields[2])));
			} catch (IllegalArgumentException e) {
				Logger.w(TAG, "skipping theme entry " + entry, e);
			}
		}
		return values;
	}

	private JokoEnum.IJokoPref findPref(String name) {
		for (JokoEnum.IJokoPref pref : mPrefEnums) {
			if (pref.getName().equals(name)) {
				return pref;
			}
		}
		return null;
	}

	private static Object parseValue(int type, String text) {
		switch (type) {
		case 0:
			return Integer.valueOf(text);
		case 3:
			// Boolean.valueOf reads any text but "true" as false, so other text is refused here
			// instead of quietly becoming false.
			if (!"true".equals(text) && !"false".equals(text)) {
				throw new IllegalArgumentException("not a boolean: " + text);
			}
			return Boolean.valueOf(text);
		default:
			return text;
		}
	}

	// ****************************************
	// Applying
	// ****************************************

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	private SharedPreferences getThemePrefs() {
		// A private file of their own lets getAll read the whole theme list without the settings
		// mixed in.
		return mContext.getSharedPreferences(mContext.getString(R.string.theme_list_file), Context.MODE_PRIVATE);
	}

	/**
	 * The current values of the preferences that keep their colours when a theme is applied.
	 */
	private Map<JokoEnum.IJokoPref, Object> readKeptColors(SharedPreferences prefs) {
		Map<JokoEnum.IJokoPref, Object> kept = new LinkedHashMap<JokoEnum.IJokoPref, Object>();
		for (JokoEnum.IJokoPref pref : mPrefEnums) {
			// Only preferences that are also saved with themes are kept; all others are never
			// touched by applying.
			if (pref.getSaveWithTheme() && pref.isThemeKeepColors()) {
				kept.put(pref, readValue(prefs, pref));
			}
		}
		return kept;
	}

	private void resetToDefaults(SharedPreferences.Editor editor) {
		for (JokoEnum.IJokoPref pref : mPrefEnums) {
			if (pref.getSaveWithTheme()) {
				// This writes to the editor only, and storage changes when finishApply commits.
				putValue(editor, pref, defaultValue(pref));
			}
		}
	}

	/**
	 * Puts the kept colours back over what the theme wrote, gives the random-texture preferences a
	 * new random value, and commits.
	 */
	private void finishApply(SharedPreferences.Editor editor, Map<JokoEnum.IJokoPref, Object> kept) {
		// The kept colours go in after the theme's values, so for those preferences they override
		// the theme.
		for (Map.Entry<JokoEnum.IJokoPref, Object> entry : kept.entrySet()) {
			putValue(editor, entry.getKey(), entry.getValue());
		}
		for (JokoEnum.IJokoPref pref : mPrefEnums) {
			if (pref.getSaveWithTheme() && pref.isThemeRandomTextures()) {
				RandomThemeRunnable.putRandom(editor, pref, mRand);
			}
		}
		// A single commit covers the whole apply, so storage never holds a half-applied theme.
		editor.commit();
	}

	private static Object readValue(SharedPreferences prefs, JokoEnum.IJokoPref pref) {
		switch (pref.getType()) {
		case 0:
			return Util.getInt(prefs, pref);
		case 3:
			return Util.getBool(prefs, pref);
		default:
			return prefs.getString(pref.getName(), pref.getDefString());
		}
	}

	private static Object defaultValue(JokoEnum.IJokoPref pref) {
		switch (pref.getType()) {
		case 0:
			return pref.getDefInt();
		case 3:
			return pref.getDefBool();
		default:
			return pref.getDefString();
		}
	}

	private static void putValue(SharedPreferences.Editor editor, JokoEnum.IJokoPref pref, Object value) {
		// The put is chosen by the value's runtime class, not by the preference's type code; a
		// null value takes the string branch.
		if (value instanceof Integer) {
			editor.putInt(pref.getName(), (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(pref.getName(), (Boolean) value);
		} else {
			editor.putString(pref.getName(), (String) value);
		}
	}
}
