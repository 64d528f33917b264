/*
 * Robolectric tests of the main menu Sudoplus, always reached through Screens.menu: the level
 * slider choosing the selector image and keeping its position across recreation, the night theme
 * setting changing colours and images, and a sign-in resolution result reaching the helper.
 * imageOf and backgroundOf identify a drawable by the resource id Robolectric records when it
 * loads it, so assertions compare R.drawable ids instead of pixels; SettingsTest reuses both.
 */
package es.drareno.sudoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import es.drareno.sudoplus.utils.GameHelper;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuFollowsSliderKeepsItAndDisablesContinue() {
		ActivityController<Sudoplus> controller = Screens.menu();
		Sudoplus menu = controller.get();
		// A freshly built menu shows the continue button disabled, with its disabled image.
		assertFalse(menu.findViewById(R.id.continue_button).isEnabled());
		assertEquals(R.drawable.continuegame_disabled, imageOf(menu, R.id.continue_button));
		assertEquals(R.drawable.selector_1, backgroundOf(menu, R.id.selector_button));
		SeekBar slider = menu.findViewById(R.id.levelSelector);
		// The pairs sit on both sides of two boundaries: 19 gives selector_1 and 20 gives
		// selector_2, 59 gives selector_3 and 60 gives selector_4, and 100 gives selector_5.
		int[][] progressToImage = { { 19, R.drawable.selector_1 }, { 20, R.drawable.selector_2 },
				{ 59, R.drawable.selector_3 }, { 60, R.drawable.selector_4 }, { 100, R.drawable.selector_5 } };
		for (int[] pair : progressToImage) {
			slider.setProgress(pair[0]);
			assertEquals(pair[1], backgroundOf(menu, R.id.selector_button));
		}
		slider.setProgress(45);
		// recreate destroys and rebuilds the activity through its saved state; the slider must
		// come back at 45 and the selector must show selector_3 again.
		menu = controller.recreate().get();
		assertEquals(45, ((SeekBar) menu.findViewById(R.id.levelSelector)).getProgress());
		assertEquals(R.drawable.selector_3, backgroundOf(menu, R.id.selector_button));
	}

	@Test
	public void nightThemeFromSettingsShowsNightColoursAndImages() {
		// commit writes synchronously, so the value is stored before the menu is created and reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("selected_theme_key", true).commit();
		Sudoplus menu = Screens.menu().get();
		assertEquals(menu.getResources().getColor(R.color.sudoku_background_night),
				((ColorDrawable) menu.findViewById(R.id.main_backlayout).getBackground()).getColor());
		assertEquals(R.drawable.sudoku_9_night, imageOf(menu, R.id.new_s9_button));
		assertEquals(R.drawable.settings_night, imageOf(menu, R.id.settings_button));
		assertEquals(R.drawable.selector_1_night, backgroundOf(menu, R.id.selector_button));
	}

	@Test
	public void signInResolutionResultReachesTheHelper() {
		Sudoplus menu = Screens.menu().get();
		assertFalse(menu.getSignedIn());
		// Delivers GameHelper.RC_RESOLVE with RESULT_OK and no data straight to the menu;
		// afterwards getSignedIn must report true.
		menu.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
		assertTrue(menu.getSignedIn());
	}

	public static int imageOf(Activity activity, int id) {
		// getCreatedFromResId gives the resource id the button's drawable was loaded from.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static int backgroundOf(android.app.Activity activity, int id) {
		View view = activity.findViewById(id);
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
