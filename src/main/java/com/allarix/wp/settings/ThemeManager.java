/*
 * Screen for picking, saving and deleting themes. All theme work goes through a ThemeHelper, and
 * refreshList rebuilds the list after each save or delete. A row carries either a theme or a
 * heading, and every click handler checks for the heading first.
 */
package com.allarix.wp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allarix.papersea.R;
import com.allarix.wp.lib.gl.Util;

/**
 * Lists the user's themes ("Current" first) and the bundled ones. A tap applies a theme (tapping
 * "Current" saves it), a long press deletes one of the user's themes, and the save button saves
 * the current settings under a title.
 */
public class ThemeManager extends Activity {

	private static ThemeHelper sHelper;

	/**
	 * The helper shared by the application that the context belongs to.
	 */
	public static synchronized ThemeHelper getStaticHelper(Context context) {
		Context app = context.getApplicationContext();
		// The helper is rebuilt when none exists yet or the application context has changed. The
		// method is synchronized, so two callers cannot each build one.
		if (sHelper == null || sHelper.getContext() != app) {
			sHelper = new ThemeHelper(app, MyPrefEnums.PrefEnum.values(), DefaultTheme.DEFAULT);
		}
		return sHelper;
	}

	/**
	 * A row of the list: a theme, or a heading when the theme is null.
	 */
	static class Row {
		final Theme theme;
		final String label;

		Row(Theme theme, String label) {
			this.theme = theme;
			this.label = label;
		}

		@Override
		public String toString() {
			// ArrayAdapter shows each item's toString, so this label is what the row displays.
			return label;
		}
	}

	private ThemeHelper mHelper;
	private ArrayAdapter<Row> mAdapter;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_manager_layout_pro);

		mHelper = JokoApplication.getAppThemeHelper(this);
		mStatus = (TextView) findViewById(R.id.text2);

		mAdapter = new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(mAdapter.getItem(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Row row = mAdapter.getItem(position);
				// Headings, bundled themes and "Current" cannot be deleted; returning false leaves
				// the long press unhandled.
				if (row.theme == null || row.theme.getIsDefault() || row.theme.getKey() == null) {
					return false;
				}
				confirmDelete(row.theme);
				return true;
			}
		});

		findViewById(R.id.profiles_save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSaveDialog();
			}
		});

		refreshList();
	}

	private void refreshList() {
		mAdapter.clear();
		// Rows run in this order: the saved heading, then "Current" and the saved themes as
		// getThemes sorts them, then the bundled heading and the bundled themes by display name.
		mAdapter.add(new Row(null, getString(R.string.theme_header_saved)));
		for (Theme theme : mHelper.getThemes()) {
			mAdapter.add(new Row(theme, theme.getTitle()));
		}
		mAdapter.add(new Row(null, getString(R.string.theme_header_bundled)));
		for (Theme theme : mHelper.getDefaultThemes()) {
			// Bundled themes not allowed in this build stay in the list with the pro label, so
			// tapping one opens the offer.
			String label = mHelper.isAllowed(theme) ? theme.getTitle()
					: getString(R.string.theme_pro_suffix, theme.getTitle());
			mAdapter.add(new Row(theme, label));
		}
	}

	private void onRowClick(Row row) {
		if (row.theme == null) {
			return;
		}
		// This is checked before isAllowed, so "Current" never reaches applyTheme.
		if (row.theme.getKey() == null) {
			// "Current" is what the settings hold now: the thing to do with it is save it.
			showSaveDialog();
		} else if (!mHelper.isAllowed(row.theme)) {
			Util.showPro(this, false);
		} else if (mHelper.applyTheme(row.theme)) {
			mStatus.setText(getString(R.string.theme_applied, row.theme.getTitle()));
		}
	}

	private void showSaveDialog() {
		final EditText title = new EditText(this);
		title.setHint(R.string.theme_title_hint);
		title.setSingleLine(true);

		new AlertDialog.Builder(this)
				.setTitle(R.string.theme_save_title)
				.setView(title)
				.setPositiveButton(R.string.theme_save_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Theme theme = mHelper.saveCurrentTheme(title.getText().toString());
						// null means the title failed isValidTitle; the dialog has already closed,
						// so the user must open it again to retry.
						if (theme == null) {
							mStatus.setText(R.string.theme_bad_title);
						} else {
							mStatus.setText(getString(R.string.theme_saved, theme.getTitle()));
							refreshList();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void confirmDelete(final Theme theme) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.title)
				.setMessage(getString(R.string.theme_delete_question, theme.getTitle()))
				.setPositiveButton(R.string.theme_delete_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mHelper.deleteTheme(theme)) {
							mStatus.setText(getString(R.string.theme_deleted, theme.getTitle()));
						}
						// The list is rebuilt even when nothing was removed, so it matches what is
						// stored either way.
						refreshList();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
