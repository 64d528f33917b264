/*
 * Robolectric tests of the route between the main menu and the two help pages, reached by the help
 * button, action bar items, the up item and horizontal swipes. Each step asserts which activity
 * the current screen started, using Screens.next with that screen and the expected class. The
 * image checks confirm which drawable resource each page shows, by theme and locale.
 */
package es.drareno.sudoplus.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Screens;
import es.drareno.sudoplus.Sudoplus;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/** A horizontal fling along the bottom of the view, clear of the menu's buttons; rightwards for dx > 0. */
	static void swipe(View view, float dx) {
		// All three events share down time t and are 20 ms apart, so dx = -250 moves the finger
		// from x 300 to 50 within 40 ms, fast enough to read as a fling.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, y, 0));
	}

	static int image(Activity page, int id) {
		// Robolectric records the resource a drawable was built from, so a page's image can be
		// compared with an R.drawable id instead of with pixels.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void helpButtonAndSwipesLeadToPageOneThenTwo() {
		Sudoplus menu = Screens.menu().get();
		menu.findViewById(R.id.help_button).performClick();
		Help1_Activity page1 = Screens.next(menu, Help1_Activity.class).get();
		assertEquals(R.drawable.help1_en, image(page1, R.id.image_help1));
		// A leftward swipe on the menu's table starts page one again, matching the help button; a
		// rightward swipe there starts page two instead.
		swipe(menu.findViewById(R.id.table), -250);
		page1 = Screens.next(menu, Help1_Activity.class).get();
		shadowOf(page1).clickMenuItem(R.id.action_nexthelp);
		Help2_Activity page2 = Screens.next(page1, Help2_Activity.class).get();
		assertEquals(R.drawable.help2_en, image(page2, R.id.image_help2));
		// The same leftward swipe on page one's image reaches page two, as the next-help item
		// does.
		swipe(page1.findViewById(R.id.image_help1), -250);
		Screens.next(page1, Help2_Activity.class);
	}

	@Test
	public void leftToRightSwipeOnTheMenuOpensPageTwo() {
		Sudoplus menu = Screens.menu().get();
		// A rightward swipe on the menu's background skips page one and opens page two directly.
		swipe(menu.findViewById(R.id.main_backlayout), 250);
		assertEquals(R.drawable.help2_en, image(Screens.next(menu, Help2_Activity.class).get(), R.id.image_help2));
	}

	@Test
	public void upAndLeftToRightSwipesGoBack() {
		Sudoplus menu = Screens.menu().get();
		menu.findViewById(R.id.help_button).performClick();
		Help1_Activity page1 = Screens.next(menu, Help1_Activity.class).get();
		shadowOf(page1).clickMenuItem(R.id.action_nexthelp);
		Help2_Activity page2 = Screens.next(page1, Help2_Activity.class).get();
		// The up item (android.R.id.home) and a rightward swipe each lead back one step: page two
		// returns to page one, and page one returns to the menu.
		shadowOf(page2).clickMenuItem(android.R.id.home);
		Screens.next(page2, Help1_Activity.class);
		swipe(page2.findViewById(R.id.image_help2), 250);
		Screens.next(page2, Help1_Activity.class);
		shadowOf(page1).clickMenuItem(android.R.id.home);
		Screens.next(page1, Sudoplus.class);
		swipe(page1.findViewById(R.id.image_help1), 250);
		Screens.next(page1, Sudoplus.class);
	}

	@Test
	public void nightThemeAndSpanishShowTheirImages() {
		// Turns on the dark images through the stored theme preference before the menu is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("selected_theme_key", true).commit();
		// The default locale is global to the test process, so it is restored in finally and later
		// tests keep their own language even if an assertion fails.
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			Sudoplus menu = Screens.menu().get();
			menu.findViewById(R.id.help_button).performClick();
			assertEquals(R.drawable.help1_dark_es, image(Screens.next(menu, Help1_Activity.class).get(), R.id.image_help1));
			swipe(menu.findViewById(R.id.table), 250);
			assertEquals(R.drawable.help2_dark_es, image(Screens.next(menu, Help2_Activity.class).get(), R.id.image_help2));
		} finally {
			Locale.setDefault(before);
		}
	}
}
