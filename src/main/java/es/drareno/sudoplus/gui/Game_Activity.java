/*
 * Runs one Sudoku game screen. It takes a Game and screen metrics from the launching intent, then
 * themes and sizes the board view and a three-part clock. It turns action-bar choices and board
 * callbacks into game actions. A java.util.Timer ticks once a second and posts to the UI thread to
 * redraw the clock from the game's own timer, so the shown time comes from the game and not from
 * counting ticks. Values, erasures and annotations go through game.performAction, and the view and
 * action-bar icons are refreshed after each one. onPause stops the clock and writes the board to
 * shared preferences, and onResume restarts the clock unless the user paused the game or it is
 * solved.
 */
package es.drareno.sudoplus.gui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.action.EnterAnnotation;
import es.drareno.sudoplus.action.EnterValue;
import es.drareno.sudoplus.action.EraseValue;
import es.drareno.sudoplus.action.UserAction;
import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;
import es.drareno.sudoplus.statistics.StatisticsDAO;
import es.drareno.sudoplus.utils.GameHelper;
import es.drareno.sudoplus.utils.IntentHelper;
import es.drareno.sudoplus.utils.PlayServicesManager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends PlayServicesManager, which supplies aHelper, submitScore and submitAchievements; none of
 * these is declared in this class.
 */
public class Game_Activity extends PlayServicesManager {

	// Game is live
	private Game game;

	// The canvas
	private Sudoku_View sudoku_view;
	/**
	 * Set only in onCreateOptionsMenu, and refreshActionBar reads it on every call, so icon
	 * updates rely on the options menu having been created first.
	 */
	private Menu menu;
	/**
	 * Read from the "theme_key" intent extra; every colour and icon choice below picks its night
	 * or day variant from this flag.
	 */
	boolean nightThemeEnabled;

	// Timer-related
	private Timer timer;
	private TextView hours_view;
	private TextView minutes_view;
	private TextView seconds_view;
	/**
	 * Drives two things: the low-resolution switch (below 350 px) and the clock text size (height
	 * / 11).
	 */
	private int heightInPixels;
	/**
	 * A width of 500 or more selects the big menu layout in onCreateOptionsMenu.
	 */
	private int dpWidth;
	/**
	 * Only passed on to sudoku_view.show when the options menu is built.
	 */
	private int densityDPI;

	// Flags
	private boolean waiting;
	/**
	 * Toggled by the annotate action, forwarded to the board view, and reflected in the annotate
	 * icon while the game is unsolved.
	 */
	private boolean annotationEnabled;
	/**
	 * Mirrors whether the game currently has a highlight applied; highLightNumber keeps it in step
	 * with each game.highLight call.
	 */
	private boolean highLightEnabled;
	/**
	 * Set to true by the mark action; within this class it is only read through isMarkCellEnabled.
	 */
	private boolean markCellEnabled;
	/**
	 * While true, onOptionsItemSelected ignores every item and refreshActionBar shows undo and
	 * redo as disabled; it changes only through setHinting.
	 */
	private boolean hinting;
	/**
	 * True when the screen height is under 350 px; onCreate then strips clock margins and fixes
	 * the clock text at 16 px.
	 */
	private boolean lowRes;
	/**
	 * Taken from a preference that defaults to true; when false, highLightNumber ignores double
	 * taps entirely.
	 */
	private boolean doubleTap;

	// Preferences
	private boolean mScreenAlwaysOn;

	// Fonts
	private Typeface[] typefaces;

	// Statistics for each level
	private StatisticsDAO datasource;

	/**
	 * Order matters here: setTheme runs before setContentView so that the inflated layout uses the
	 * chosen theme, and the game is read from the intent before its annotation-update flag is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get helper from the previous activity if any
		aHelper = (GameHelper)IntentHelper.getObjectForKey("ahelper");

		// Opened here and again in onResume, and closed in onPause, so the statistics store is
		// open only while the screen is in the foreground.
		datasource = new StatisticsDAO(this);
		datasource.open();

		waiting = false;

		// Choose the fonts
		typefaces = new Typeface[6];
		// Index order runs from thinnest (0) to heaviest (5); callers of getTypeFaces rely on this
		// order, as the clock does with 1 for hours, 5 for minutes and 0 for seconds.
		typefaces[0]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		typefaces[1]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		typefaces[2]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		typefaces[3]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		typefaces[4]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		typefaces[5]=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");

		// The extras must hold "game" and the four integer metrics; a missing integer would unbox
		// null and throw a NullPointerException.
		game = (Game) getIntent().getExtras().get("game");
		int widthInPixels = (Integer) getIntent().getExtras().get("widthInPixels");
		heightInPixels = (Integer) getIntent().getExtras().get("heightInPixels");
		dpWidth = (Integer) getIntent().getExtras().get("dpWidth");
		densityDPI = (Integer) getIntent().getExtras().get("densityDPI");

		// Choose the theme
		nightThemeEnabled = getIntent().getExtras().getBoolean("theme_key");
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);

		// Low resolution force us to rearrange the GUI
		lowRes = heightInPixels < 350;

		// Use the saved settings
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		// setDefaultValues with false writes the settings defaults only if they were never
		// applied, so a value the user changed is kept.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mScreenAlwaysOn = sharedPref.getBoolean(getString(R.string.screen_always_on_key), false);

		// The keep-screen-on flag is set or cleared from the preference; onResume repeats this
		// because onPause always clears it.
		if (mScreenAlwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}	

		doubleTap = sharedPref.getBoolean(getString(R.string.double_tap_key), true);
		// Auto-updating annotations defaults to off; newGame reapplies this preference to each
		// replacement Game.
		game.setUpdateAnnotations(sharedPref.getBoolean(getString(R.string.auto_update_annotations_key), false));

		// Show the game screen
		setContentView(R.layout.game);

		// All three layout containers get the same background colour, so the board area looks like
		// one surface in either theme.
		LinearLayout game_layout_1 = (LinearLayout) findViewById(R.id.game_layout_1);
		game_layout_1.setBackgroundColor(getResources().getColor(nightThemeEnabled ? R.color.sudoku_background_night : R.color.sudoku_background));
		LinearLayout game_layout_2 = (LinearLayout) findViewById(R.id.game_layout_2);
		game_layout_2.setBackgroundColor(getResources().getColor(nightThemeEnabled ? R.color.sudoku_background_night : R.color.sudoku_background));
		LinearLayout game_layout_3 = (LinearLayout) findViewById(R.id.game_layout_3);
		game_layout_3.setBackgroundColor(getResources().getColor(nightThemeEnabled ? R.color.sudoku_background_night : R.color.sudoku_background));		

		// The view holds its own reference to the game, so newGame must call setGame again after
		// replacing it.
		sudoku_view = (Sudoku_View) findViewById(R.id.sudoku_view);
		sudoku_view.setGame(game);
		
		LinearLayout timer_layout = (LinearLayout) findViewById(R.id.timer_layout);
		timer_layout.setBackgroundColor(getResources().getColor(nightThemeEnabled ? R.color.timer_background_night : R.color.timer_background));
		hours_view = (TextView) findViewById(R.id.timer_hours);
		minutes_view = (TextView) findViewById(R.id.timer_minutes);
		seconds_view = (TextView) findViewById(R.id.timer_seconds);
		hours_view.setTypeface(getTypeFaces()[1]);
		minutes_view.setTypeface(getTypeFaces()[5]);
		seconds_view.setTypeface(getTypeFaces()[0]);

		hours_view.setTextColor(getResources().getColor(nightThemeEnabled ? R.color.text_timer_hours_night : R.color.text_timer_hours));
		minutes_view.setTextColor(getResources().getColor(nightThemeEnabled ? R.color.text_timer_minutes_night : R.color.text_timer_minutes));
		seconds_view.setTextColor(getResources().getColor(nightThemeEnabled ? R.color.text_timer_seconds_night : R.color.text_timer_seconds));

		// Size in pixels scaled to the screen, e.g. a height of 880 px gives 80 px; on
		// low-resolution screens (e.g. 300 px, below 350) it is overridden to 16 px.
		int textSize = heightInPixels/11;
		if(lowRes){
			// On low-resolution screens the three clock labels and the timer bar lose all margins
			// and padding so that the clock takes as little height as possible.
			LinearLayout.LayoutParams hll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			hll.setMargins(0, 0, 0, 0);
			hours_view.setLayoutParams(hll);
			hours_view.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams mll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			mll.setMargins(0, 0, 0, 0);
			minutes_view.setLayoutParams(mll);
			minutes_view.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams sll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			sll.setMargins(0, 0, 0, 0);
			seconds_view.setLayoutParams(sll);
			seconds_view.setPadding(0, 0, 0, 0);
			textSize = 16;
			LinearLayout timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
			LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			tllp.setMargins(0, 0, 0, 0);
			timerLayout.setLayoutParams(tllp);
			timerLayout.setPadding(0, 0, 0, 0);
		}

		hours_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		minutes_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		seconds_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// All three clock parts share the same toggle, so tapping any part of the clock pauses or
		// resumes the game.
		hours_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Pause/resume the game
				pauseGame(!game.isPaused());
			}			
		});

		minutes_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Pause/resume the game
				pauseGame(!game.isPaused());
			}			
		});

		seconds_view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Pause/resume the game
				pauseGame(!game.isPaused());
			}			
		});
	}

	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh Game at the same level, reapplies the annotation preference and rebinds the
	 * view, then clears the board and starts both the game timer and the display tick.
	 */
	private void newGame(){

		game = new Game(game.getLevel(), true);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		game.setUpdateAnnotations(sharedPref.getBoolean(getString(R.string.auto_update_annotations_key), false));

		sudoku_view.setGame(game);
		resetBoard();
		game.getTimer().start();
		initializeTimer();
	}

	/**
	 * Has no effect once the game is solved. Pausing stops the display tick before freezing the
	 * game timer, so no tick can overwrite the pause text. Resuming resumes a paused game timer or
	 * starts one that never ran; the rescheduled tick runs at once and replaces the pause text
	 * with digits.
	 */
	private void pauseGame(boolean pause){
		if (!game.isSolved()) {
			game.setPaused(pause);
			if (pause) {
				stopTimer();
				game.getTimer().pause();
				hours_view.setText(getString(R.string.pause_game_1));
				minutes_view.setText(getString(R.string.pause_game_2));
				seconds_view.setText(getString(R.string.pause_game_3));
			} else {				
				if (game.getTimer().isPaused())
					game.getTimer().resume();
				else
					game.getTimer().start();
				initializeTimer();				
			}
			sudoku_view.setPaused(game.isPaused());
		}
	}

	/**
	 * Cancels any running tick first, so repeated calls never leave two tasks updating the clock;
	 * a new Timer is made each time because a cancelled java.util.Timer cannot be scheduled again.
	 * The first run has no delay, then runs follow every 1000 ms.
	 */
	private void initializeTimer(){
		stopTimer();		
		timer = new Timer();			
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerTask();
			}
		}, 0, 1000);
	}

	/**
	 * Runs on the Timer's background thread, so the view updates are posted with runOnUiThread.
	 * Example: 3725 s gives 62 total minutes and 1 hour, shown as "01", "02" and "05"; under one
	 * hour the hours label is blank.
	 */
	private void timerTask(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int totalSeconds = game.getTimer().getElapsedTime();
				int totalMinutes = totalSeconds / 60;
				int totalHours = totalMinutes / 60;

				seconds_view.setText(String.format("%02d", totalSeconds%60));
				minutes_view.setText(String.format("%02d", totalMinutes%60));
				if (totalHours>0)
					hours_view.setText(String.format("%02d", totalHours));
				else
					hours_view.setText("");

			}
		});
	}

	/**
	 * Shared by the reset dialog and newGame; the actual clearing is done by the board view.
	 */
	private void resetBoard() {

		sudoku_view.clearBoard();
	}	

	/**
	 * Guarded so that a second call does nothing. Marking the game solved before refreshActionBar
	 * makes undo and redo show as disabled; clearing the undo history means game.undo has nothing
	 * left to step through.
	 */
	private void solveBoard() {
		
		if (!game.isSolved()) {
			game.setSolved(true);
			game.clearUndo();
			stopTimer();
			sudoku_view.solveBoard();
			refreshActionBar();
		}
	}

	/**
	 * getHint may return null, and then nothing happens; otherwise the first two entries go to the
	 * view and one hint is counted on the game timer.
	 */
	private void showHint() {

		if (!game.isSolved()) {
			int[] hint = game.getHint();
			if (hint != null) {
				sudoku_view.showHint(hint[0], hint[1]);
				game.getTimer().addHint();
			}
		}

	}

	/**
	 * Takes a cell and whether it came from a double tap; the action-bar path passes a null cell.
	 * It clears waiting, so a highlight request set from the action bar counts as handled.
	 */
	public void highLightNumber(Cell cell, boolean doubleTapped) {

		// Returns before touching waiting, so with double tap switched off a pending action-bar
		// request survives a double tap.
		if (!doubleTap && doubleTapped)
			return;

		waiting = false;

		// The double-tap branch sets the flag in each case instead of toggling it, e.g. a double
		// tap on an unhighlighted cell while another is highlighted moves the highlight and leaves
		// the flag true.
		if (doubleTapped) {
			// Double tap...

			// See if we already had highlighted cells
			if (highLightEnabled) {

				// See if we are double tapping on a highlighted cell
				if (cell.isHighlighted()) {
					// Removing this highlighting		
					game.highLight(null);

					// Also delete the notice that in this case we dont have
					// any highlighted cells
					highLightEnabled = false;

				} else {

					// Removing the old highlighting first
					game.highLight(null);

					// Also add the doubletap highlighting
					game.highLight(cell);
				}

			} else {
				// This is the first doubletap. Adding the highlighting and
				// take note of that
				game.highLight(cell);
				// Only a first double tap sets the flag here; a double tap on the highlighted cell
				// clears it, and a double tap elsewhere leaves it true.
				highLightEnabled = true;
			}
		} else {

			// Single tap (or highlight button):
			//	-	With highlighting active and no cell, the highlighting
			//		is removed.
			//	-	Otherwise, on a solved game or an empty cell nothing
			//		happens; on a filled cell the highlighting is toggled.
			//
			if (highLightEnabled && cell==null) {
				// There is highlighting and we clicked outside the board
				game.highLight(null);
			} else {
				// A solved game or an empty cell (value below 1) returns before the toggle and
				// refresh, so the flag is left unchanged; e.g. a single tap on a filled cell with
				// no highlight highlights it and turns the flag from false to true.
				if (game.isSolved())
					return;
				if (cell.getValue()<1) {
					// We clicked an empty field
					return;
				} else {
					// We clicked a non-empty field
					if (highLightEnabled) {
						// We had highlighting in the last cell
						game.highLight(null);
					} else {
						// We dont have highlighting
						game.highLight(cell);
					}
				}
			}

			// Toggle the mode
			highLightEnabled = !highLightEnabled;
		}

		// Refresh view
		sudoku_view.refresh();
		// Refreshes the icons so the highlight button switches between its select and unselect
		// versions.
		refreshActionBar();
	}

	/**
	 * Only raises the flag; nothing in this class lowers it except setMarkCellEnabled.
	 */
	private void markCell() {
		setMarkCellEnabled(true);
	}

	public boolean isMarkCellEnabled() {
		return markCellEnabled;
	}

	public void setMarkCellEnabled(boolean markCellEnabled) {
		this.markCellEnabled = markCellEnabled;
	}

	/**
	 * Ignored on a solved game. The solved check after performAction is where a game is completed:
	 * the undo history is cleared, the tick stops, a statistic is stored, and a score and
	 * achievements are submitted.
	 */
	public void enterValue(Cell cell, int value) {
		if (!game.isSolved()) {
			UserAction action = new EnterValue(cell, value);
			game.performAction(action);

			sudoku_view.refresh();
			sudoku_view.clearSelection();

			if (game.isSolved()) {
				game.clearUndo();
				stopTimer();
				// Stores the difficulty together with the elapsed time in whole seconds, before
				// any score is submitted.
				datasource.createStatistic(game.getLevel().getDifficulty(), game.getTimer().getElapsedTime());
				// Difficulty goes from 1 (easiest) to 5 (hardest)
				switch (game.getLevel().getDifficulty()) {
				case 1:
					submitScore(game.getTimer().getElapsedTimeMillis(), 5);
					submitAchievements(R.string.achievement_beginning);
					submitAchievements(R.string.achievement_gathering_pace);
					submitAchievements(R.string.achievement_super_easy_done);
					if (game.getTimer().getElapsedTime()<60){
						submitAchievements(R.string.achievement_taking_off);
					}
					break;
				case 2:
					submitScore(game.getTimer().getElapsedTimeMillis(), 4);
					submitAchievements(R.string.achievement_step_by_step);
					submitAchievements(R.string.achievement_going_on);
					submitAchievements(R.string.achievement_who_said_hard);
					if (game.getTimer().getElapsedTime()<120){
						submitAchievements(R.string.achievement_not_so_slowly);
					}
					break;
				case 3:
					submitScore(game.getTimer().getElapsedTimeMillis(), 3);
					submitAchievements(R.string.achievement_improving);
					submitAchievements(R.string.achievement_good_training);
					submitAchievements(R.string.achievement_already_sudoku_coach);
					if (game.getTimer().getElapsedTime()<240){
						submitAchievements(R.string.achievement_improving_scores);
					}
					break;
				case 4:
					submitScore(game.getTimer().getElapsedTimeMillis(), 2);
					submitAchievements(R.string.achievement_this_is_it);
					submitAchievements(R.string.achievement_working_hard);
					submitAchievements(R.string.achievement_near_the_goal);
					if (game.getTimer().getElapsedTime()<360){
						submitAchievements(R.string.achievement_nothing_can_stop_you);
					}
					break;
				case 5:
					submitScore(game.getTimer().getElapsedTimeMillis(), 1);
					submitAchievements(R.string.achievement_well_done);
					submitAchievements(R.string.achievement_looking_for_perfection);
					submitAchievements(R.string.achievement_perfection_achieved);
					if (game.getTimer().getElapsedTime()<600){
						submitAchievements(R.string.achievement_tremendous);
					}
					break;
				// Any other difficulty still gets its statistic and the solved animation, but
				// nothing is submitted.
				default:
					break;					
				}
				sudoku_view.showSolvedAnimation();

			}

			// Runs after every entry, solved or not, so undo and redo follow the new history at
			// once.
			refreshActionBar();
		}
	}

	/**
	 * For a cell in annotation mode no EraseValue action is performed, but the view is still
	 * refreshed and the selection cleared.
	 */
	public void eraseValue(Cell cell) {		
		if (!game.isSolved()) {
			if (!cell.isAnnotationEnabled()) {
				UserAction action = new EraseValue(cell);
				game.performAction(action);
			}
			sudoku_view.refresh();
			sudoku_view.clearSelection();
			refreshActionBar();
		}
	}

	/**
	 * The flag array is handed to EnterAnnotation as given, and the action goes through
	 * performAction like value entries.
	 */
	public void enterAnnotation(Cell cell, boolean[] annotation) {		
		if (!game.isSolved()) {
			UserAction action = new EnterAnnotation(cell, annotation);
			game.performAction(action);
			sudoku_view.refresh();
			sudoku_view.clearSelection();
			refreshActionBar();
		}
	}

	/**
	 * Recomputes every icon from the current state. Undo and redo show as enabled only when the
	 * undo manager allows them, the game is unsolved and no hint is showing. The highlight icon
	 * shows its "unselect" form while a highlight is active. The last five icons depend only on
	 * the theme. The icons decide no behaviour: onOptionsItemSelected checks its own conditions
	 * again.
	 */
	private void refreshActionBar(){

		// Enable redo button
		if (game.getUndoManager().canRedo() && !game.isSolved() && !hinting)
			menu.findItem(R.id.action_redo).setIcon(nightThemeEnabled ? R.drawable.ic_action_redo_night : R.drawable.ic_action_redo);
		else
			menu.findItem(R.id.action_redo).setIcon(nightThemeEnabled ? R.drawable.ic_action_redo_disabled_night : R.drawable.ic_action_redo_disabled);

		// Enable undo button
		if (game.getUndoManager().canUndo() && !game.isSolved() && !hinting)
			menu.findItem(R.id.action_undo).setIcon(nightThemeEnabled ? R.drawable.ic_action_undo_night  : R.drawable.ic_action_undo);
		else
			menu.findItem(R.id.action_undo).setIcon(nightThemeEnabled ? R.drawable.ic_action_undo_disabled_night  : R.drawable.ic_action_undo_disabled);

		// Enable annotation
		if (annotationEnabled && !game.isSolved())
			menu.findItem(R.id.action_annotate).setIcon(nightThemeEnabled ? R.drawable.ic_action_annotate_enabled_night : R.drawable.ic_action_annotate_enabled);
		else
			menu.findItem(R.id.action_annotate).setIcon(nightThemeEnabled ? R.drawable.ic_action_annotate_unselected_night : R.drawable.ic_action_annotate_unselected);

		// Enable highlight
		if (highLightEnabled) {
			menu.findItem(R.id.action_highlight).setIcon(nightThemeEnabled ? R.drawable.ic_action_highlight_unselect_night  : R.drawable.ic_action_highlight_unselect);
		} else{
			menu.findItem(R.id.action_highlight).setIcon(nightThemeEnabled ? R.drawable.ic_action_highlight_select_night  : R.drawable.ic_action_highlight_select);
		}

		menu.findItem(R.id.action_hint).setIcon(	 nightThemeEnabled ? R.drawable.ic_action_hint_night  	: R.drawable.ic_action_hint);
		menu.findItem(R.id.action_mark).setIcon(	 nightThemeEnabled ? R.drawable.ic_action_mark_night  	: R.drawable.ic_action_mark);
		menu.findItem(R.id.action_reset).setIcon(	 nightThemeEnabled ? R.drawable.ic_action_reset_night 	: R.drawable.ic_action_reset);
		menu.findItem(R.id.action_solve).setIcon(	 nightThemeEnabled ? R.drawable.ic_action_solve_night 	: R.drawable.ic_action_solve);
		menu.findItem(R.id.action_new).setIcon(	 	 nightThemeEnabled ? R.drawable.ic_action_new_night 	: R.drawable.ic_action_new);
	}

	public Game getGame() {
		return game;
	}

	/**
	 * Stores the menu before calling refreshActionBar, which needs it. The board view's show call
	 * is made here, after the menu exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (dpWidth >= 500) {
			getMenuInflater().inflate(R.menu.menu_big, menu);

		} else {
			getMenuInflater().inflate(R.menu.menu_small, menu);

		}
		this.menu = menu;

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(nightThemeEnabled ? R.color.sudoku_background_night : R.color.sudoku_background)));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setSubtitle("");
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		sudoku_view.show(4, densityDPI);

		refreshActionBar();
		return true;
	}

	/**
	 * While hinting, every item, Up included, is consumed and ignored. Up closes the screen with a
	 * slide animation; while the game is paused, Up is the only item that does anything. Each
	 * handled item ends with refreshActionBar, and the method always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (hinting)
			return true;
		// Handle item selection.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
		} else if (!isGamePaused()){
			switch (item.getItemId()) {
			case R.id.action_redo:
				if (game.getUndoManager().canRedo() && !game.isSolved()) {
					game.redo();
					sudoku_view.refresh();
				}
				break;
			case R.id.action_undo:
				if (game.getUndoManager().canUndo() && !game.isSolved()) {
					game.undo();
					sudoku_view.refresh();
				}
				break;
			case R.id.action_annotate:
				annotationEnabled = !annotationEnabled;
				// Builds "Annotation selected" or "Annotation unselected" by adding "un" when the
				// mode has just been turned off.
				Toast.makeText(this, "Annotation "+(annotationEnabled ? "" : "un")+"selected", Toast.LENGTH_SHORT).show();
				sudoku_view.setAnnotation(annotationEnabled);
				break;
			// If a highlight is active, highLightNumber(null, false) removes it through the
			// null-cell branch. Otherwise waiting is set, which isWaiting exposes and
			// highLightNumber clears.
			case R.id.action_highlight:
				if (!game.isSolved()) {
					if (highLightEnabled)
						highLightNumber(null, false);
					else waiting = true;

				}
				break;
			case R.id.action_hint:
				if (!game.isSolved())
					showHint();
				break;
			case R.id.action_mark:
				if (!game.isSolved())
					markCell();
				break;
			// Reset and new game are offered even on a solved game, unlike solve, hint and mark.
			case R.id.action_reset:
				showResetGameDialog();
				break;
			case R.id.action_solve:
				if (!game.isSolved())
					showSolveGameDialog();
				break;
			case R.id.action_new:				
				showNewGameDialog();
				break;
			default:				
				break;
			}
			refreshActionBar();			
		}
		return true;
	}

	/**
	 * Only the positive button acts; the negative button closes the dialog and leaves the game as
	 * it was. The reset and new-game dialogs below follow the same pattern.
	 */
	private void showSolveGameDialog() {
		DialogInterface.OnClickListener solveDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					solveBoard();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(R.string.solve_dialog)
		.setPositiveButton(android.R.string.yes, solveDialogClickListener)
		.setNegativeButton(android.R.string.no, solveDialogClickListener)
		.show();
	}

	/**
	 * A confirmed reset clears the board through resetBoard but leaves the timers running.
	 */
	private void showResetGameDialog() {
		DialogInterface.OnClickListener resetDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					resetBoard();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(R.string.reset_dialog)
		.setPositiveButton(android.R.string.yes, resetDialogClickListener)
		.setNegativeButton(android.R.string.no, resetDialogClickListener)
		.show();
	}

	/**
	 * A confirmed new game replaces the current Game entirely through newGame.
	 */
	private void showNewGameDialog() {
		DialogInterface.OnClickListener newGameDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					newGame();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(R.string.new_dialog)
		.setPositiveButton(android.R.string.yes, newGameDialogClickListener)
		.setNegativeButton(android.R.string.no, newGameDialogClickListener)
		.show();
	}

	/**
	 * Cancels only the display tick, not the game's own timer; the field is null until
	 * initializeTimer first runs, hence the check.
	 */
	private void stopTimer(){
		if (timer!=null)
			timer.cancel();
	}


	/**
	 * Reopens the statistics store that onPause closed, and reapplies the keep-screen-on flag that
	 * onPause cleared.
	 */
	@Override
	protected void onResume() {
		datasource.open();
		super.onResume();

		if (mScreenAlwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}			

		// The clock restarts only if the user had not paused the game and it is not solved; a game
		// the user paused stays paused.
		if (!game.isPaused() && !game.isSolved()) {
			// A game timer paused by onPause is resumed; one that never ran is started instead.
			if (game.getTimer().isPaused()){
				game.getTimer().resume();			
			} else {
				game.getTimer().start();
			}
			initializeTimer();
		}		
	}

	/**
	 * The game timer is paused before saving so that the stored elapsed time does not move while
	 * it is written.
	 */
	@Override
	protected void onPause() {
		datasource.close();

		super.onPause();

		// Stop timer and save time data
		game.getTimer().pause();
		stopTimer();

		// Inhibit screen always on until the game is resumed
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Save game data
		SharedPreferences gamesave = getSharedPreferences(getString(R.string.gamesave_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gamesave.edit();

		// A solved game writes only a level of 0 and leaves the other saved keys as they were.
		if (game.isSolved()){
			editor.putInt(getString(R.string.savedlevel), 0);
			editor.commit();
		} else {				

			// Each per-cell key is a base string plus "_row_column", e.g. row 2, column 7 gives
			// the suffix "_2_7"; annotation flags also put their index first, e.g. base + "3_" +
			// "_2_7". Annotations are written only for cells in annotation mode, one flag per
			// index up to the dimension.
			editor.putInt(getString(R.string.saveddimension), game.getDimension());
			editor.putInt(getString(R.string.savedlevel), game.getLevel().getDifficulty());
			editor.putInt(getString(R.string.savedelapsedtime), game.getTimer().getElapsedTime());

			for (int row=0; row<game.getDimension(); row++)
				for (int column=0; column<game.getDimension(); column++){
					Cell cell = game.getBoard().getCell(row, column);
					String cell_descriptor = "_"+row+"_"+column;
					editor.putInt(getString(R.string.savedvalue)+cell_descriptor, cell.getValue());
					editor.putInt(getString(R.string.savedsolution)+cell_descriptor, game.getBoard().getSolution()[row][column]);
					editor.putBoolean(getString(R.string.savedannotationenabled)+cell_descriptor, cell.isAnnotationEnabled());
					editor.putBoolean(getString(R.string.savedhinted)+cell_descriptor, cell.isHinted());
					editor.putBoolean(getString(R.string.savedmarked)+cell_descriptor, cell.isMarked());
					editor.putBoolean(getString(R.string.savedfixed)+cell_descriptor, cell.isFixed());
					if (cell.isAnnotationEnabled())
						for (int i=0; i<game.getDimension(); i++)
							editor.putBoolean(getString(R.string.savedannotation)+i+"_"+cell_descriptor, cell.getAnnotations()[i]);
				}

			// commit writes synchronously before returning, so the save is complete when onPause
			// ends.
			editor.commit();			
		}
	}


	/**
	 * Uses the same per-cell suffix as onPause, but stores each cell's annotations as one boolean
	 * array under base + suffix instead of one key per index.
	 */
	@Override
	public void onSaveInstanceState (Bundle savedInstanceState){	
		super.onSaveInstanceState(savedInstanceState);

		// Save game data
		savedInstanceState.putInt(getString(R.string.saveddimension), game.getDimension());
		savedInstanceState.putInt(getString(R.string.savedlevel), game.getLevel().getDifficulty());
		for (int row=0; row<game.getDimension(); row++)
			for (int column=0; column<game.getDimension(); column++){
				Cell cell = game.getBoard().getCell(row, column);
				String cell_descriptor = "_"+row+"_"+column;
				savedInstanceState.putInt(getString(R.string.savedvalue)+cell_descriptor, cell.getValue());
				savedInstanceState.putInt(getString(R.string.savedsolution)+cell_descriptor, game.getBoard().getSolution()[row][column]);
				savedInstanceState.putBoolean(getString(R.string.savedannotationenabled)+cell_descriptor, cell.isAnnotationEnabled());
				savedInstanceState.putBoolean(getString(R.string.savedfixed)+cell_descriptor, cell.isFixed());
				if (cell.isAnnotationEnabled())
					savedInstanceState.putBooleanArray(getString(R.string.savedannotation)+cell_descriptor, cell.getAnnotations());
			}
	}

	/**
	 * Index order is 0 thinnest to 5 heaviest, as filled in onCreate.
	 */
	public Typeface[] getTypeFaces(){	
		return typefaces;
	}

	/**
	 * Delegates to the game, so this reflects the user's pause toggle and not the state of the
	 * display tick.
	 */
	public boolean isGamePaused() {
		return game.isPaused();
	}

	public boolean isHinting() {
		return hinting;
	}

	/**
	 * Refreshes the icons at once, so undo and redo show as disabled while a hint is being shown.
	 */
	public void setHinting(boolean hinting) {
		this.hinting = hinting;
		refreshActionBar();
	}

	public boolean isLowRes() {
		return lowRes;
	}

	/**
	 * True after the highlight action was chosen with no highlight active, until highLightNumber
	 * next runs.
	 */
	public boolean isWaiting() {
		return waiting;
	}	

}
