/*
 * Robolectric tests that play the game screen Game_Activity as a user would: a game is started
 * from the menu at a slider position, cells are touched by dispatching raw MotionEvents to the
 * value TextView inside each Cell_View, numbers are picked on the latest PopupWindow, and the
 * latest AlertDialog is answered. Time passes by idling the main looper for set milliseconds, and
 * that hold time decides whether a touch is a tap, a double tap or a long press; it also lets the
 * two-second hint expire. Results are read both from the Game model and from the texts, icons and
 * backgrounds on screen.
 */
package es.drareno.sudoplus.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.Screens;
import es.drareno.sudoplus.Sudoplus;
import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;
import es.drareno.sudoplus.game.LEVEL;
import es.drareno.sudoplus.statistics.StatisticsDAO;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The tests rely on progress 10, 30, 50, 70 and 90 giving S9_SUPER_EASY, S9_EASY, S9_MEDIUM,
	 * S9_DIFFICULT and S9_EVIL.
	 */
	public static ActivityController<Game_Activity> newGame(int progress) {
		Sudoplus menu = Screens.menu().get();
		((SeekBar) menu.findViewById(R.id.levelSelector)).setProgress(progress);
		menu.findViewById(R.id.new_s9_button).performClick();
		return Screens.next(menu, Game_Activity.class);
	}

	static Cell_View cellView(Game_Activity game, int row, int column) {
		ViewGroup board = game.findViewById(R.id.sudoku_view);
		// The board's children are TableRows in row order, each holding its Cell_Views in column
		// order.
		return (Cell_View) ((TableRow) board.getChildAt(row)).getChildAt(column);
	}

	static TextView valueView(Cell_View cell) {
		// The first TextView child is the one that shows the cell's value.
		for (int i = 0; i < cell.getChildCount(); i++)
			if (cell.getChildAt(i) instanceof TextView)
				return (TextView) cell.getChildAt(i);
		throw new AssertionError("no value view");
	}

	static void idleFor(long millis) {
		// Advances the looper clock by that many milliseconds and runs every task that falls due
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void touch(View view, long holdMillis) {
		// Both events hit the same point (5, 5); the up time is read after idling, so the press
		// lasts holdMillis on Robolectric's clock.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleFor(holdMillis);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	public static void tap(Game_Activity game, int row, int column) {
		// A 20 ms press, then 400 ms of idling so delayed work started by the touch has run before
		// the test goes on.
		touch(valueView(cellView(game, row, column)), 20);
		idleFor(400);
	}

	static void doubleTap(Game_Activity game, int row, int column) {
		TextView view = valueView(cellView(game, row, column));
		touch(view, 20);
		// The second press starts 40 ms after the first ends; the highlight test expects this pair
		// to count as a double tap.
		idleFor(40);
		touch(view, 20);
		idleFor(400);
	}

	static void longPress(Game_Activity game, int row, int column) {
		// A 700 ms hold; the annotation tests expect this to count as a long press.
		touch(valueView(cellView(game, row, column)), 700);
		idleFor(400);
	}

	static PopupWindow popup() {
		// The most recently created popup, so pick always acts on the popup that was opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a number on the open popup. */
	public static void pick(int number) {
		// The popup's number buttons use the digit itself as their view id, so pick(4) clicks the
		// view with id 4.
		popup().getContentView().findViewById(number).performClick();
		Screens.idle();
	}

	public static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialog.getButton(button).performClick();
		Screens.idle();
	}

	/** An empty cell, as {row, column}. */
	public static int[] empty(Game game, int skip) {
		// Cells are scanned row by row, and skip counts down only on empty cells: skip 1 returns
		// the second empty cell. Returns null once none is left.
		for (int i = 0; i < 81; i++)
			if (game.getBoard().getCell(i / 9, i % 9).getValue() == 0 && skip-- == 0)
				return new int[] { i / 9, i % 9 };
		return null;
	}

	static String text(Game_Activity game, int row, int column) {
		return valueView(cellView(game, row, column)).getText().toString();
	}

	/** Waits up to 2.5 s for a tick of the clock and returns what it shows, "::" without one. */
	static String clock(Game_Activity game) throws InterruptedException {
		// Clearing the three fields means any text seen afterwards must come from a new tick; the
		// loop polls 250 times with 10 ms sleeps.
		TextView seconds = game.findViewById(R.id.timer_seconds);
		seconds.setText("");
		((TextView) game.findViewById(R.id.timer_minutes)).setText("");
		((TextView) game.findViewById(R.id.timer_hours)).setText("");
		for (int i = 0; i < 250 && seconds.getText().length() == 0; i++) {
			Thread.sleep(10);
			Screens.idle();
		}
		// With the hours field empty a tick reads like ":00:05"; with no tick all three fields
		// stay empty and the result is "::".
		return ((TextView) game.findViewById(R.id.timer_hours)).getText() + ":"
				+ ((TextView) game.findViewById(R.id.timer_minutes)).getText() + ":" + seconds.getText();
	}

	static int icon(Game_Activity game, int item) throws Exception {
		// Reads Game_Activity's private menu field by reflection, so item icons can be compared by
		// resource id.
		java.lang.reflect.Field menu = Game_Activity.class.getDeclaredField("menu");
		menu.setAccessible(true);
		return shadowOf(((android.view.Menu) menu.get(game)).findItem(item).getIcon()).getCreatedFromResId();
	}

	static int[] fixed(Game game) {
		// The loop has no end condition: it expects the board to contain a fixed cell, and returns
		// the first one in row order.
		for (int i = 0;; i++)
			if (game.getBoard().getCell(i / 9, i % 9).isFixed())
				return new int[] { i / 9, i % 9 };
	}

	static int highlighted(Game game) {
		int n = 0;
		for (int i = 0; i < 81; i++)
			n += game.getBoard().getCell(i / 9, i % 9).isHighlighted() ? 1 : 0;
		return n;
	}

	@Test
	public void newGameAtEachSliderLevel() throws Exception {
		LEVEL[] levels = { LEVEL.S9_SUPER_EASY, LEVEL.S9_EASY, LEVEL.S9_MEDIUM, LEVEL.S9_DIFFICULT, LEVEL.S9_EVIL };
		for (int level = 0; level < 5; level++) {
			// Slider positions 10, 30, 50, 70, 90, one for each level.
			Game_Activity activity = newGame(level * 20 + 10).get();
			Game game = activity.getGame();
			assertEquals(levels[level], game.getLevel());
			int[][] solution = game.getBoard().getSolution();
			int clues = 0;
			for (int i = 0; i < 9; i++) {
				int rows = 0, columns = 0, blocks = 0;
				for (int j = 0; j < 9; j++) {
					rows |= 1 << solution[i][j];
					columns |= 1 << solution[j][i];
					blocks |= 1 << solution[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
					Cell cell = game.getBoard().getCell(i, j);
					if (cell.isFixed()) {
						clues++;
						assertEquals(solution[i][j], cell.getValue());
						assertEquals("" + cell.getValue(), text(activity, i, j));
					} else
						assertEquals(0, cell.getValue());
				}
				// 0x3FE has bits 1 to 9 set, so each row, column and block of the solution holds
				// each digit once.
				assertEquals(0x3FE, rows);
				assertEquals(0x3FE, columns);
				assertEquals(0x3FE, blocks);
			}
			// A puzzle has at least the level's getLbG clues and at least one empty cell.
			assertTrue(clues >= levels[level].getLbG() && clues < 81);
			assertFalse(game.getTimer().isPaused());
			// The hours field is empty, the minutes read 00 and the seconds a single digit after
			// 0: the clock has just started.
			assertTrue(clock(activity).matches(":00:0\\d"));
			activity.finish();
		}
	}

	@Test
	public void enterEraseAndSolveThroughThePopup() throws Exception {
		Game_Activity activity = newGame(10).get();
		Game game = activity.getGame();
		int[] cell = empty(game, 0);
		tap(activity, cell[0], cell[1]);
		pick(4);
		assertEquals("4", text(activity, cell[0], cell[1]));
		// Picking the same number again on a cell that holds it clears the cell.
		tap(activity, cell[0], cell[1]);
		pick(4);
		assertEquals("", text(activity, cell[0], cell[1]));
		int[][] solution = game.getBoard().getSolution();
		// Always fills the first empty cell with its stored solution; the game may report solved
		// only after the last one.
		for (int[] next = empty(game, 0); next != null; next = empty(game, 0)) {
			assertFalse(game.isSolved());
			tap(activity, next[0], next[1]);
			pick(solution[next[0]][next[1]]);
		}
		assertTrue(game.isSolved());
		// No tick within 2.5 s: the clock stopped once the board was solved.
		assertEquals("::", clock(activity));
		StatisticsDAO stats = new StatisticsDAO(activity);
		stats.open();
		// Solving stores exactly one statistics entry, whose level reads 1 for this game.
		assertEquals(1, stats.getAllStatistics().size());
		assertEquals(1, stats.getAllStatistics().get(0).getLevel());
		stats.close();
		String solvedRows = "";
		for (int j = 0; j < 9; j++)
			solvedRows += text(activity, 0, j);
		// Once solved, the texts of row 0 put together contain "WELL".
		assertTrue(solvedRows, solvedRows.contains("WELL"));
		tap(activity, cell[0], cell[1]);
		// After solving, a tap on a cell leaves no popup showing.
		assertFalse(popup().isShowing());
	}

	/** Three empty cells of one row, as {row, column}. */
	static int[][] threeInARow(Game game) {
		// Checks rows from the top and returns the first three empty cells of the first row that
		// has three.
		for (int row = 0;; row++) {
			int[][] found = new int[3][];
			int n = 0;
			for (int column = 0; column < 9 && n < 3; column++)
				if (game.getBoard().getCell(row, column).getValue() == 0)
					found[n++] = new int[] { row, column };
			if (n == 3)
				return found;
		}
	}

	@Test
	public void annotationsThroughItemAndLongPressWithAutoUpdate() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_update_annotations_key", true).commit();
		Game_Activity activity = newGame(90).get();
		// The setting also holds for a new game started from the game screen
		shadowOf(activity).clickMenuItem(R.id.action_new);
		// Confirms the new-game dialog, so the game checked from here on is the replacement game.
		answer(DialogInterface.BUTTON_POSITIVE);
		Game game = activity.getGame();
		int[][] cells = threeInARow(game);
		Cell first = game.getBoard().getCell(cells[0][0], cells[0][1]);
		Cell second = game.getBoard().getCell(cells[1][0], cells[1][1]);
		shadowOf(activity).clickMenuItem(R.id.action_annotate);
		tap(activity, cells[0][0], cells[0][1]);
		// Candidates are stored at value minus one: 2 sets index 1 and 5 sets index 4, but only
		// once the popup is dismissed.
		pick(2);
		pick(5);
		assertFalse(first.isAnnotationEnabled());
		popup().dismiss();
		assertTrue(first.isAnnotationEnabled() && first.getAnnotations()[1] && first.getAnnotations()[4]);
		// The item is clicked again before the long press, yet the long press still enters an
		// annotation.
		shadowOf(activity).clickMenuItem(R.id.action_annotate);
		longPress(activity, cells[1][0], cells[1][1]);
		pick(5);
		popup().dismiss();
		assertTrue(second.isAnnotationEnabled() && second.getAnnotations()[4]);
		// Placing a 5 in the row clears that candidate in both cells; undo brings it back
		tap(activity, cells[2][0], cells[2][1]);
		pick(5);
		assertFalse(first.getAnnotations()[4] || second.getAnnotations()[4]);
		// Other candidates of the first cell stay as they were.
		assertTrue(first.getAnnotations()[1]);
		// One undo brings back the value entry and both cleared candidates, so they form a single
		// undo step.
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		assertTrue(first.getAnnotations()[4] && second.getAnnotations()[4]);
	}

	@Test
	public void undoAndRedoWithTheirIcons() throws Exception {
		Game_Activity activity = newGame(10).get();
		int[] cell = empty(activity.getGame(), 0);
		// Before any move both items show their disabled icons.
		assertEquals(R.drawable.ic_action_undo_disabled, icon(activity, R.id.action_undo));
		assertEquals(R.drawable.ic_action_redo_disabled, icon(activity, R.id.action_redo));
		tap(activity, cell[0], cell[1]);
		pick(3);
		assertEquals(R.drawable.ic_action_undo, icon(activity, R.id.action_undo));
		shadowOf(activity).clickMenuItem(R.id.action_undo);
		assertEquals("", text(activity, cell[0], cell[1]));
		assertEquals(R.drawable.ic_action_undo_disabled, icon(activity, R.id.action_undo));
		assertEquals(R.drawable.ic_action_redo, icon(activity, R.id.action_redo));
		shadowOf(activity).clickMenuItem(R.id.action_redo);
		assertEquals("3", text(activity, cell[0], cell[1]));
		assertEquals(R.drawable.ic_action_undo, icon(activity, R.id.action_undo));
		assertEquals(R.drawable.ic_action_redo_disabled, icon(activity, R.id.action_redo));
	}

	@Test
	public void highlightThroughTheItemAndDoubleTap() throws Exception {
		Game_Activity activity = newGame(10).get();
		Game game = activity.getGame();
		int[] cell = fixed(game);
		int value = game.getBoard().getCell(cell[0], cell[1]).getValue();
		// Counts every cell holding the clue's value; highlighting must mark exactly those cells.
		int sameValue = 0;
		for (int i = 0; i < 81; i++)
			sameValue += game.getBoard().getCell(i / 9, i % 9).getValue() == value ? 1 : 0;
		shadowOf(activity).clickMenuItem(R.id.action_highlight);
		tap(activity, cell[0], cell[1]);
		assertEquals(sameValue, highlighted(game));
		// While the highlight is on, the item shows its unselect icon; a second click clears every
		// highlight.
		assertEquals(R.drawable.ic_action_highlight_unselect, icon(activity, R.id.action_highlight));
		shadowOf(activity).clickMenuItem(R.id.action_highlight);
		assertEquals(0, highlighted(game));
		doubleTap(activity, cell[0], cell[1]);
		assertEquals(sameValue, highlighted(game));
		doubleTap(activity, cell[0], cell[1]);
		assertEquals(0, highlighted(game));
		activity.finish();
		// With double_tap_key off, a double tap must highlight nothing in a new game.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("double_tap_key", false).commit();
		activity = newGame(10).get();
		cell = fixed(activity.getGame());
		doubleTap(activity, cell[0], cell[1]);
		assertEquals(0, highlighted(activity.getGame()));
	}

	@Test
	public void hintShowsASolutionForTwoSecondsAndCostsTwoMinutes() {
		Game_Activity activity = newGame(10).get();
		Game game = activity.getGame();
		int empties = emptyCount(game);
		shadowOf(activity).clickMenuItem(R.id.action_hint);
		// The cost in the test's name shows as getElapsedTime being at least 120 right after the
		// hint.
		assertTrue(game.getTimer().getElapsedTime() >= 120);
		int[] hinted = null;
		for (int i = 0; i < 81; i++)
			if (game.getBoard().getCell(i / 9, i % 9).isHinted())
				hinted = new int[] { i / 9, i % 9 };
		// The hint fills one cell for the moment; after 2100 ms, just over two seconds, the value,
		// the empty count and the hinted flag are back as before.
		assertEquals(empties - 1, emptyCount(game));
		assertEquals("" + game.getBoard().getSolution()[hinted[0]][hinted[1]], text(activity, hinted[0], hinted[1]));
		idleFor(2100);
		assertEquals("", text(activity, hinted[0], hinted[1]));
		assertEquals(empties, emptyCount(game));
		assertFalse(game.getBoard().getCell(hinted[0], hinted[1]).isHinted());
	}

	static int emptyCount(Game game) {
		int n = 0;
		// Each call rescans the board, skipping n empty cells, until no cell is left at that
		// index.
		while (empty(game, n) != null)
			n++;
		return n;
	}

	@Test
	public void markAndUnmarkACell() {
		Game_Activity activity = newGame(10).get();
		int[] cell = empty(activity.getGame(), 0);
		// One pass expects the cell marked, the next expects it unmarked: the same steps toggle
		// the mark.
		for (int color : new int[] { R.color.cell_background_marked, 0 }) {
			shadowOf(activity).clickMenuItem(R.id.action_mark);
			tap(activity, cell[0], cell[1]);
			assertEquals(color != 0, activity.getGame().getBoard().getCell(cell[0], cell[1]).isMarked());
			// The cell's background drawable is compared by the colour resource it was created
			// from.
			int background = shadowOf(cellView(activity, cell[0], cell[1]).getBackground()).getCreatedFromResId();
			assertEquals(color != 0, background == R.color.cell_background_marked);
		}
	}

	@Test
	public void resetSolveAndNewGameBehindTheirDialogs() throws Exception {
		Game_Activity activity = newGame(30).get();
		Game game = activity.getGame();
		int[] cell = empty(game, 0);
		tap(activity, cell[0], cell[1]);
		pick(7);
		int empties = emptyCount(game);
		shadowOf(activity).clickMenuItem(R.id.action_reset);
		// Declining the reset keeps the entered 7; confirming clears it, adding one empty cell.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("7", text(activity, cell[0], cell[1]));
		shadowOf(activity).clickMenuItem(R.id.action_reset);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text(activity, cell[0], cell[1]));
		assertEquals(empties + 1, emptyCount(game));
		shadowOf(activity).clickMenuItem(R.id.action_solve);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isSolved());
		for (int i = 0; i < 81; i++)
			assertEquals("" + game.getBoard().getSolution()[i / 9][i % 9], text(activity, i / 9, i % 9));
		// After solving through the dialog the clock stops, as it does after solving by hand.
		assertEquals("::", clock(activity));
		shadowOf(activity).clickMenuItem(R.id.action_new);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming a new game swaps in a new Game of the same level, S9_EASY from slider
		// position 30, with its clues shown.
		assertTrue(activity.getGame() != game);
		assertEquals(LEVEL.S9_EASY, activity.getGame().getLevel());
		assertFalse(activity.getGame().isSolved());
		int[] clue = fixed(activity.getGame());
		assertEquals("" + activity.getGame().getBoard().getCell(clue[0], clue[1]).getValue(), text(activity, clue[0], clue[1]));
	}

	@Test
	public void tappingTheClockPausesAndResumes() throws Exception {
		Game_Activity activity = newGame(10).get();
		clock(activity); // no tick of the clock is still on its way
		activity.findViewById(R.id.timer_minutes).performClick();
		assertTrue(activity.isGamePaused());
		// While paused the minutes field shows pause_game_2 and each of the 81 cells shows one
		// character of pause_message_9, trimmed so blanks compare equal.
		assertEquals(activity.getString(R.string.pause_game_2), ((TextView) activity.findViewById(R.id.timer_minutes)).getText());
		String message = activity.getString(R.string.pause_message_9);
		for (int i = 0; i < 81; i++)
			assertEquals(message.substring(i, i + 1).trim(), text(activity, i / 9, i % 9).trim());
		assertEquals("::", clock(activity));
		activity.findViewById(R.id.timer_seconds).performClick();
		assertFalse(activity.isGamePaused());
		int[] clue = fixed(activity.getGame());
		assertEquals("" + activity.getGame().getBoard().getCell(clue[0], clue[1]).getValue(), text(activity, clue[0], clue[1]));
		Thread.sleep(1000);
		// After a real one-second sleep the resumed clock shows between 1 and 9 seconds.
		assertTrue(clock(activity).matches(":00:0[1-9]"));
	}

	@Test
	public void leavingSavesAndContinueRestores() throws Exception {
		// Slider position 50 gives S9_MEDIUM; the game gets a value, an annotation, a mark and an
		// expired hint before it is left.
		ActivityController<Game_Activity> controller = newGame(50);
		Game_Activity activity = controller.get();
		Game game = activity.getGame();
		int[][] cells = threeInARow(game);
		tap(activity, cells[0][0], cells[0][1]);
		pick(6);
		longPress(activity, cells[1][0], cells[1][1]);
		pick(8);
		popup().dismiss();
		shadowOf(activity).clickMenuItem(R.id.action_mark);
		tap(activity, cells[2][0], cells[2][1]);
		shadowOf(activity).clickMenuItem(R.id.action_hint);
		idleFor(2100);
		// Pausing and stopping the game screen must save it, so a new menu enables continue.
		controller.pause().stop();
		Sudoplus menu = Screens.menu().get();
		assertTrue(menu.findViewById(R.id.continue_button).isEnabled());
		menu.findViewById(R.id.continue_button).performClick();
		Game_Activity restored = Screens.next(menu, Game_Activity.class).get();
		Game again = restored.getGame();
		assertEquals(LEVEL.S9_MEDIUM, again.getLevel());
		// The hint's added time is kept in the saved game.
		assertTrue(again.getTimer().getElapsedTime() >= 120);
		for (int i = 0; i < 81; i++) {
			Cell before = game.getBoard().getCell(i / 9, i % 9), after = again.getBoard().getCell(i / 9, i % 9);
			assertEquals(before.getValue(), after.getValue());
			assertEquals(before.isFixed(), after.isFixed());
			assertEquals(before.isMarked(), after.isMarked());
			assertEquals(before.isAnnotationEnabled(), after.isAnnotationEnabled());
			assertTrue(java.util.Arrays.equals(before.getAnnotations(), after.getAnnotations()));
			assertEquals(game.getBoard().getSolution()[i / 9][i % 9], again.getBoard().getSolution()[i / 9][i % 9]);
		}
		assertEquals("6", text(restored, cells[0][0], cells[0][1]));
		// Index 7 holds the candidate 8 entered by long press.
		assertTrue(again.getBoard().getCell(cells[1][0], cells[1][1]).getAnnotations()[7]);
		assertTrue(again.getBoard().getCell(cells[2][0], cells[2][1]).isMarked());
	}
}
