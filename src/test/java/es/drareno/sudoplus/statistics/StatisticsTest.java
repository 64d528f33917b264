/*
 * Robolectric tests of the statistics screen: per-level rows built from stored results, the erase
 * confirmation, leaderboards and achievements that need a Play Games sign-in, scores and
 * achievements sent after a game is solved, and automatic sign-in at start. The helpers open the
 * screen from the menu, read one level's row and take the next intent the screen started. Signing
 * in completes at once in this setup, so every check can follow the click directly.
 */
package es.drareno.sudoplus.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Screens;
import es.drareno.sudoplus.Sudoplus;
import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;
import es.drareno.sudoplus.gui.GameTest;
import es.drareno.sudoplus.gui.Game_Activity;
import es.drareno.sudoplus.utils.GameHelper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	public static Statistics_Activity open(Sudoplus menu) {
		menu.findViewById(R.id.statistics_button).performClick();
		return Screens.next(menu, Statistics_Activity.class).get();
	}

	/**
	 * Joins the game count, average time and best time TextViews with single spaces, so a row
	 * compares as one string such as "2 01:33 01:01".
	 */
	static String row(Statistics_Activity screen, int games, int avg, int best) {
		return ((TextView) screen.findViewById(games)).getText() + " " + ((TextView) screen.findViewById(avg)).getText()
				+ " " + ((TextView) screen.findViewById(best)).getText();
	}

	static Intent started(Statistics_Activity screen) {
		// Robolectric removes the intent it returns and returns null when nothing new was started,
		// so each call sees only what the last click started.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void solvedGamesShowPerLevelAndEraseEmptiesTheTable() {
		// Results are written through the DAO before the screen opens so that it reads them when
		// it is built.
		StatisticsDAO dao = new StatisticsDAO(RuntimeEnvironment.getApplication());
		dao.open();
		dao.createStatistic(1, 125);
		dao.createStatistic(1, 61);
		dao.createStatistic(4, 3725);
		dao.close();
		Statistics_Activity screen = open(Screens.menu().get());
		// Level 1 holds 125 s and 61 s: average 93 s shows as 01:33 and best 61 s as 01:01. Level
		// 4's 3725 s is 1 h 2 min 5 s, so an hours field appears only when needed.
		assertEquals("2 01:33 01:01", row(screen, R.id.games_l1, R.id.avg_l1, R.id.best_l1));
		assertEquals("1 01:02:05 01:02:05", row(screen, R.id.games_l4, R.id.avg_l4, R.id.best_l4));
		assertEquals("0 00:00 00:00", row(screen, R.id.games_l2, R.id.avg_l2, R.id.best_l2));
		shadowOf(screen).clickMenuItem(R.id.action_erasestats);
		// Declining the confirmation leaves the rows as they were; confirming at 158 clears every
		// level back to zeros.
		GameTest.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("2 01:33 01:01", row(screen, R.id.games_l1, R.id.avg_l1, R.id.best_l1));
		shadowOf(screen).clickMenuItem(R.id.action_erasestats);
		GameTest.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0 00:00 00:00", row(screen, R.id.games_l1, R.id.avg_l1, R.id.best_l1));
		assertEquals("0 00:00 00:00", row(screen, R.id.games_l4, R.id.avg_l4, R.id.best_l4));
	}

	@Test
	public void leaderboardsAndAchievementsNeedASignIn() {
		Statistics_Activity screen = open(Screens.menu().get());
		shadowOf(screen).clickMenuItem(R.id.action_view_achievements);
		assertEquals("Google Play Services: not logged in", ShadowToast.getTextOfLatestToast());
		shadowOf(screen).clickMenuItem(R.id.action_view_leaderboard_2);
		// While signed out, the achievements item only shows a toast and a leaderboard item starts
		// nothing.
		assertEquals(null, started(screen));
		shadowOf(screen).clickMenuItem(R.id.action_connect_gsm);
		assertTrue(screen.getSignedIn());
		shadowOf(screen).clickMenuItem(R.id.action_view_achievements);
		assertEquals(GameHelper.ACTION_SHOW_ACHIEVEMENTS, started(screen).getAction());
		// The three arrays line up by index: menu item i and on-screen button i must both open
		// board i, from evil for item 1 down to very easy for item 5.
		String[] boards = { "leaderboard_evil", "leaderboard_hard", "leaderboard_medium", "leaderboard_easy",
				"leaderboard_very_easy" };
		int[] items = { R.id.action_view_leaderboard_1, R.id.action_view_leaderboard_2, R.id.action_view_leaderboard_3,
				R.id.action_view_leaderboard_4, R.id.action_view_leaderboard_5 };
		int[] buttons = { R.id.button_gsm_lb1, R.id.button_gsm_lb2, R.id.button_gsm_lb3, R.id.button_gsm_lb4,
				R.id.button_gsm_lb5 };
		for (int i = 0; i < 5; i++) {
			shadowOf(screen).clickMenuItem(items[i]);
			assertEquals(boards[i], started(screen).getStringExtra(GameHelper.EXTRA_LEADERBOARD_ID));
			screen.findViewById(buttons[i]).performClick();
			Intent shown = started(screen);
			assertEquals(GameHelper.ACTION_SHOW_LEADERBOARD, shown.getAction());
			assertEquals(boards[i], shown.getStringExtra(GameHelper.EXTRA_LEADERBOARD_ID));
		}
	}

	@Test
	public void solvingAGameSubmitsItsTimeAndAchievements() {
		Sudoplus menu = Screens.menu().get();
		// Signing in on the statistics screen first means the solve below is sent to the games
		// client.
		shadowOf(open(menu)).clickMenuItem(R.id.action_connect_gsm);
		menu.findViewById(R.id.new_s9_button).performClick();
		Game_Activity activity = Screens.next(menu, Game_Activity.class).get();
		Game game = activity.getGame();
		// One empty cell is set aside; the loop writes the solution straight into each cell
		// GameTest.empty returns until it returns null, so only the last entry goes through the
		// activity's tap and pick.
		int[] last = GameTest.empty(game, 0);
		for (int[] cell = GameTest.empty(game, 1); cell != null; cell = GameTest.empty(game, 1))
			game.getBoard().putValue(game.getBoard().getSolution()[cell[0]][cell[1]], cell[0], cell[1]);
		GameTest.tap(activity, last[0], last[1]);
		GameTest.pick(game.getBoard().getSolution()[last[0]][last[1]]);
		assertTrue(game.isSolved());
		// The helper is fetched from IntentHelper by its key, so the test reads the same client
		// that received the solve's submissions.
		GameHelper.GamesClient client = ((GameHelper) es.drareno.sudoplus.utils.IntentHelper.getObjectForKey("ahelper")).getGamesClient();
		// A game from the new_s9 button counts at the very easy level: one score on its board, two
		// achievements unlocked and two incremental ones raised by one step.
		assertEquals(1, client.scores.get("leaderboard_very_easy").size());
		assertTrue(client.unlocked.contains("achievement_beginning"));
		assertTrue(client.unlocked.contains("achievement_taking_off"));
		assertEquals(1, (int) client.steps.get("achievement_gathering_pace"));
		assertEquals(1, (int) client.steps.get("achievement_super_easy_done"));
	}

	@Test
	public void alwaysConnectSignsInAtStart() {
		assertFalse(Screens.menu().get().getSignedIn());
		// With always_connect_GPS stored, a newly built menu is signed in as soon as it starts,
		// while one built without it is not.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("always_connect_GPS", true).commit();
		assertTrue(Screens.menu().get().getSignedIn());
	}
}
