/*
 * Shows the preferences screen from an XML resource, styled to the day or night theme passed in
 * the launching intent under "theme_key". While resumed it listens to shared preferences, and a
 * change to "selected_theme_key" updates the theme flag and marks the screen as changed. Leaving
 * through back or the home action returns RESULT_OK with the new flag only when such a change was
 * seen, then finishes with a slide animation.
 */
package es.drareno.sudoplus.gui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import es.drareno.sudoplus.R;

public class Settings_Activity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    private boolean nightThemeEnabled;
	/**
	 * Gates whether leaving the screen returns a result.
	 */
	private boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Get preference passed from Game activity
		nightThemeEnabled = getIntent().getBooleanExtra("theme_key", false);

        // The window and list are styled before the preference items are added.
        applyTheme();

		
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);
		
	}

    /**
     * Both branches run the same steps and differ only in the background colour. The action bar
     * stays transparent in either theme.
     */
    private void applyTheme() {

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);

        if (nightThemeEnabled) {

			setTheme(R.style.PrefsTheme_Dark);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.sudoku_background_night));
            actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			getListView().setBackgroundColor(getResources().getColor(R.color.sudoku_background_night));
			setBackgroundColorForViewTree((ViewGroup) getWindow().getDecorView(), getResources().getColor(R.color.sudoku_background_night));

        } else {

			setTheme(R.style.PrefsTheme_Light);

			getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.sudoku_background));
			actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			getListView().setBackgroundColor(getResources().getColor(R.color.sudoku_background));
			setBackgroundColorForViewTree((ViewGroup) getWindow().getDecorView(), getResources().getColor(R.color.sudoku_background));

        }
    }

	/**
	 * Depth-first: every descendant is painted before its group, so the whole decor view tree ends
	 * up in one colour.
	 */
	private void setBackgroundColorForViewTree(ViewGroup viewGroup, int color) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				setBackgroundColorForViewTree((ViewGroup) child, color);
			}
			child.setBackgroundColor(color);
		}
		viewGroup.setBackgroundColor(color);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listening only between onResume and onPause means theme changes are tracked only while
		// this screen is in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onBackPressed() {

		// With no change, no result is set, so the caller receives RESULT_CANCELED and keeps its
		// current theme.
		if (changed) {

			Intent returnIntent = new Intent();
			returnIntent.putExtra("theme_key", nightThemeEnabled);
			setResult(RESULT_OK, returnIntent);

		}

		finish();
		this.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {

			// The home button follows the same result and exit steps as onBackPressed.
			case android.R.id.home:

				consumed = true;

				if (changed) {

					Intent returnIntent = new Intent();
					returnIntent.putExtra("theme_key", nightThemeEnabled);
					setResult(RESULT_OK, returnIntent);

				}

				finish();
				this.overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
				break;

			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}

		return consumed;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Check which preference was changed
		if (key.equals("selected_theme_key")) {

			// Read the new theme setting
			nightThemeEnabled = sharedPreferences.getBoolean(key, false);
			// changed stays true even if the user switches back, and the result then carries
			// whatever value is current.
			changed = true;

		}
	}

}
