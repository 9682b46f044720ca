/*
 * Holds one theme's metadata and converts it to and from a single '@'-delimited string for
 * preference storage. The string constructor reads the fields in the same order that toPref writes
 * them, and the copy constructor reuses that round trip. Two comparators put the 'Current' entry
 * first. One orders by title and then by newest modification; the other orders by newest
 * modification and then by reverse title. Both call getModifiedLong, which here calls
 * throwOnlineException, as the other online-only accessors do.
 */
package com.allarix.wp.settings;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

public class Theme implements Comparable <Theme> {
	public String title;
	public String file;
	public String userId;
	public String userName;
	public String encode;
	public boolean isDefault;
	private String key;
	public boolean deleted = false;
	protected Long created;
	protected Long modified;

	protected Theme () {
	}

	/**
	 * Field separator; a field value that contains '@' would shift every later field when the
	 * string constructor parses it.
	 */
	private final static String DELIM = "@";

	protected Theme (final String fromPref) {
		// The first seven fields are required, and a shorter string throws
		// ArrayIndexOutOfBoundsException. A missing or unparsable created becomes 0, modified
		// falls back to created, and deleted falls back to false. For example,
		// 'a@b@c@true@k@null@null' gives userId and userName null, created 0, modified 0 and
		// deleted false.
		final String[] split = fromPref.split (DELIM);

		int index = 0;
		title = split[index++];
		file = split[index++];
		encode = split[index++];
		isDefault = Boolean.parseBoolean (split[index++]);
		key = split[index++];
		userId = split[index++];
		userName = split[index++];
		try {
			created = Long.parseLong (split[index++]);
		} catch (final Exception e) {
			created = 0L;
		}
		try {
			modified = Long.parseLong (split[index++]);
		} catch (final Exception e) {
			modified = created;
		}
		try {
			deleted = Boolean.parseBoolean (split[index++]);
		} catch (final Exception e) {
			deleted = false;
		}
		// toPref writes a null field as the text 'null', so that text is turned back into null
		// here.
		if ("null".equals (userId)) {
			userId = null;
		}
		if ("null".equals (userName)) {
			userName = null;
		}
	}

	protected Theme (final String file, final String title) {
		// The 'Current' file gets no key; any other file gets a fresh push id from the theme
		// library.
		final String key = "Current".equals (file) ? null : JokoApplication.getThemeLibrary ().getUniquePushId ();
		init (file, title, key);
	}

	protected Theme (final String file, final String title, final String key) {
		init (file, title, key);
	}

	private void init (final String file, final String title, final String key) {
		this.file = file;
		this.key = key;

		// Only the text before the first '|' is kept, e.g. 'Sunset|v2' gives 'Sunset'; with no '|'
		// the whole title is kept.
		final int pipeIndex = title.indexOf ("|");

		if (pipeIndex < 0) {
			this.title = title;
		} else {
			this.title = title.substring (0, pipeIndex);
		}
	}

	protected Theme (final Theme t) {
		// Copies by writing and reparsing, so it has the same field limits as the string
		// constructor.
		this (t.toPref ());
	}

	/**
	 * Null values are written as 'null'; e.g. created 5 and modified null write '5@null', and
	 * parsing that back sets modified to 5.
	 */
	public String toPref () {
		final Object[] stuff = new Object[] {
			title,
			file,
			encode,
			isDefault,
			key,
			userId,
			userName,
			created,
			modified,
			deleted,
		};

		String result = "";

		for (int i = 0; i < stuff.length; i++) {
			if (0 != i) {
				result += DELIM;
			}
			result += stuff[i];
		}

		return result;
	}

	@Override
	public String toString () {
		return getTitle ();
	}

	public String getTitle () {
		return title;
	}

	public String getEncode () {
		return encode;
	}

	public boolean getIsDefault () {
		return isDefault;
	}

	public String getKey () {
		return key;
	}

	public void setKey (final String key) {
		this.key = key;
	}

	public String getFile () {
		return file;
	}

	// ****************************************
	// Sorting
	// ****************************************

	public void setCreated (final Long created) {
		this.created = created;
	}

	public void setModified (final Long modified) {
		this.modified = modified;
	}

	/**
	 * Titles are compared with the default locale's Collator; for equal titles, the larger
	 * modified value sorts first.
	 */
	public static final Comparator<Theme> sColorProfileComparator = new Comparator<Theme> () {
		private final Collator collator = Collator.getInstance ();

		@Override
		public int compare (final Theme left, final Theme right) {
			int result = 0;

			if ("Current".equals (left.title)) {
				result = -1;
			} else if ("Current".equals (right.title)) {
				result = 1;
			} else {
				result = collator.compare (left.title, right.title);

				if (0 == result) {
					final Long rc = right.getModifiedLong ();
					final Long lc = left.getModifiedLong ();

					if (rc < lc) {
						result = -1;
					} else if (rc > lc) {
						result = 1;
					} else {
						result = 0;
					}
				}
			}

			return result;
		}
	};

	/**
	 * For equal modified values, titles sort in reverse, e.g. 'B' comes before 'A'.
	 */
	public static final Comparator<Theme> sColorProfileComparatorTime = new Comparator<Theme> () {
		private final Collator collator = Collator.getInstance ();

		@Override
		public int compare (final Theme left, final Theme right) {
			int result = 0;

			if ("Current".equals (left.title)) {
				result = -1;
			} else if ("Current".equals (right.title)) {
				result = 1;
			} else {
				final Long rc = right.getModifiedLong ();
				final Long lc = left.getModifiedLong ();

				if (rc < lc) {
					result = -1;
				} else if (rc > lc) {
					result = 1;
				} else {
					result = collator.compare (right.title, left.title);
				}
			}

			return result;
		}
	};

	@Override
	public int compareTo (final Theme another) {
		// Orders by hashCode, so the result has nothing to do with title or time.
		return compareInts (hashCode (), another.hashCode ());
	}

	private int compareInts (final int lhs, final int rhs) {
		return lhs == rhs ? 0 : lhs < rhs ? -1 : 1;
	}

	// Only supported by the online implementation.

	public Object getCreated () {
		// throwOnlineException runs first; the default value below is returned only if that call
		// returns normally.
		JokoApplication.throwOnlineException ("getCreated");
		return null;
	}

	public Long getCreatedLong () {
		JokoApplication.throwOnlineException ("getCreatedLong");
		return 0L;
	}

	public Long getModifiedLong () {
		JokoApplication.throwOnlineException ("getModifiedLong");
		return 0L;
	}

	public Map<String, String> getModified () {
		JokoApplication.throwOnlineException ("getModified");
		return null;
	}

	public void setShareStuff () {
		JokoApplication.throwOnlineException ("setShareStuff");
	}
}
