/*
 * Robolectric tests of Settings_Activity as opened from the menu: its preference count, its
 * background following the menu theme, a changed theme carried back to the menu by Back or Up, and
 * the screen-on setting applied to the game window. The helpers run the navigation by hand: open
 * clicks the settings button, builds the started screen and pauses and stops the menu; back
 * restarts the menu, passes it the result of the settings screen and resumes it. Each test uses
 * one menu controller for every round trip.
 */
package es.drareno.sudoplus.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import es.drareno.sudoplus.MenuTest;
import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Screens;
import es.drareno.sudoplus.Sudoplus;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static ActivityController<Settings_Activity> open(ActivityController<Sudoplus> menu) {
		menu.get().findViewById(R.id.settings_button).performClick();
		ActivityController<Settings_Activity> settings = Screens.next(menu.get(), Settings_Activity.class);
		// Pausing and stopping the menu puts it where back() can restart it.
		menu.pause().stop();
		return settings;
	}

	/** Taps the preference at that position of the list. */
	static void toggle(Settings_Activity settings, int position) {
		ListView list = settings.getListView();
		// Clicks the row built by the adapter for that position; the tests use 0 for the theme and
		// 2 for the screen-on setting.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Back on the menu with what the settings screen returned. */
	static Sudoplus back(ActivityController<Sudoplus> menu, Settings_Activity settings) {
		menu.restart();
		// receiveResult matches the request by the intent that started the settings screen and
		// calls the menu's onActivityResult with its code and data.
		shadowOf(menu.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		// The menu resumes only after it gets the result, matching Android's order of
		// onActivityResult before onResume.
		return menu.resume().get();
	}

	static int background(android.view.View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void settingsOpenInTheMenuThemeWithFivePreferences() {
		Settings_Activity settings = open(Screens.menu()).get();
		assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
		// Without the night setting the list shows the day background colour.
		assertEquals(settings.getResources().getColor(R.color.sudoku_background), background(settings.getListView()));
	}

	@Test
	public void nightThemeRethemesTheMenuThroughBackOrUp() {
		ActivityController<Sudoplus> menu = Screens.menu();
		Settings_Activity settings = open(menu).get();
		toggle(settings, 0);
		settings.onBackPressed();
		// Back finishes the settings screen; its result turns the menu's background and images to
		// the night ones.
		assertTrue(settings.isFinishing());
		Sudoplus night = back(menu, settings);
		int nightColor = night.getResources().getColor(R.color.sudoku_background_night);
		assertEquals(nightColor, background(night.findViewById(R.id.main_backlayout)));
		assertEquals(R.drawable.sudoku_9_night, MenuTest.imageOf(night, R.id.new_s9_button));
		// The settings screen opens in the night theme; leaving unchanged keeps it
		settings = open(menu).get();
		assertEquals(nightColor, background(settings.getListView()));
		settings.onBackPressed();
		// Leaving without a change keeps the menu in the night colour.
		assertEquals(nightColor, background(back(menu, settings).findViewById(R.id.main_backlayout)));
		settings = open(menu).get();
		toggle(settings, 0);
		// Up (android.R.id.home) also hands back the result; toggling again brings back the day
		// colour and selector_1.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		Sudoplus day = back(menu, settings);
		assertEquals(day.getResources().getColor(R.color.sudoku_background), background(day.findViewById(R.id.main_backlayout)));
		assertEquals(R.drawable.selector_1, MenuTest.backgroundOf(day, R.id.selector_button));
	}

	@Test
	public void screenAlwaysOnKeepsTheGameWindowOnUntilPaused() {
		ActivityController<Sudoplus> menu = Screens.menu();
		Settings_Activity settings = open(menu).get();
		toggle(settings, 2);
		settings.onBackPressed();
		back(menu, settings).findViewById(R.id.new_s9_button).performClick();
		ActivityController<Game_Activity> game = Screens.next(menu.get(), Game_Activity.class);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// After resume the game window has FLAG_KEEP_SCREEN_ON set; pausing clears it.
		assertEquals(keepOn, game.get().getWindow().getAttributes().flags & keepOn);
		game.pause();
		assertEquals(0, game.get().getWindow().getAttributes().flags & keepOn);
	}
}
