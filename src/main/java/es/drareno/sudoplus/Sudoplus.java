/*
 * Main menu activity: on creation it reads the shared preferences for auto sign-in and the
 * day/night theme, sizes the menu buttons from the screen, and wires the buttons, level seek bar
 * and swipe gestures. Each time it resumes it repaints the theme, replays the entry animations and
 * enables the continue button only if a saved game exists. Starting or continuing a game builds a
 * Game, sends it to Game_Activity as an Intent extra with the screen sizes and theme flag, and
 * hands the Play services helper over through IntentHelper. The settings screen reports the chosen
 * theme back through onActivityResult, and onResume then applies it.
 */
package es.drareno.sudoplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;

import es.drareno.sudoplus.game.Board;
import es.drareno.sudoplus.game.Cell;
import es.drareno.sudoplus.game.Game;
import es.drareno.sudoplus.game.LEVEL;
import es.drareno.sudoplus.gui.Game_Activity;
import es.drareno.sudoplus.gui.Settings_Activity;
import es.drareno.sudoplus.help.Help1_Activity;
import es.drareno.sudoplus.help.Help2_Activity;
import es.drareno.sudoplus.statistics.Statistics_Activity;
import es.drareno.sudoplus.utils.GameHelper;
import es.drareno.sudoplus.utils.IntentHelper;
import es.drareno.sudoplus.utils.PlayServicesManager;

public class Sudoplus extends PlayServicesManager implements OnClickListener {
	
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "Sudo+";
	
	/**
	 * Density and the screen size in dp, filled in onCreate and passed as extras to the game and
	 * statistics screens.
	 */
	private int densityDPI;
	private int dpWidth;
	private int dpheight;

	private ImageButton help_button;

	private ImageButton statistics_button;

	private ImageButton new_s9_button;

	private SeekBar levelControl;

	private LinearLayout selector_button;

	private ImageButton settings_button;

	private ImageButton continue_button;
	
	/**
	 * Raw screen size in pixels from the display metrics, used to size the buttons and passed on
	 * to the game screen.
	 */
	private int heightInPixels;
	private int widthInPixels;
	
	private Animation right_in;
	private Animation left_in;
	private Animation down_in;
	/**
	 * Milliseconds; it replaces whatever duration the animation XML declares.
	 */
	private static final int ANIMATION_DURATION = 600;
	
	/**
	 * Fling thresholds used by Gestures.onFling: the two distances are in pixels, and the velocity
	 * is in pixels per second as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * Request code sent with the settings Intent, so onActivityResult can tell the settings result
	 * apart from any other.
	 */
	private static final int THEME_REQUEST_CODE = 13;
	/**
	 * Read from preferences in onCreate and updated by the settings result. It selects the day or
	 * night drawables in applyTheme, refreshLevelLabel and refreshButtons, and is passed to every
	 * launched screen as "theme_key".
	 */
	private boolean nightThemeEnabled;
	
	/**
	 * Added to the shorter screen side before halving when sizing the buttons.
	 */
	private static final int BUTTON_MARGIN = 0;
	
	/**
	 * Chooses between setBackgroundDrawable and setBackground in applyTheme, because setBackground
	 * needs API 16.
	 */
	private static final int SDK = Build.VERSION.SDK_INT;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Create the Activity and load the appropiate information
		super.onCreate(savedInstanceState);

		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Prepare the connection with Google Play services
		aHelper = new GameHelper(this);
		aHelper.setup(this);
		// Check if the user wants to log automatically
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Auto sign-in preference; it defaults to false, so no login is attempted until the user
		// enables it.
		boolean connect = sharedPref.getBoolean(getString(R.string.always_connect_GPS),false);
		if(connect){
			login();
		}
		// Check the selected theme (DAY or NIGHT)
		nightThemeEnabled = sharedPref.getBoolean("selected_theme_key",false);
		Log.e(LOG_TAG, "nightThemeEnabled: " + nightThemeEnabled);
		
		// Set the correct theme
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);
		
		setContentView(R.layout.sudoplus);
		
		// Load the default settings preferences
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		
		// Get the size of the screen
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthInPixels = metrics.widthPixels;
	    heightInPixels = metrics.heightPixels;
	    
		float scaleFactor = getResources().getDisplayMetrics().density;
		densityDPI = getResources().getDisplayMetrics().densityDpi;
		// Converts pixels to dp and truncates. Example: 1080x1920 px at density 3.0 gives 360x640
		// dp.
		float widthDp = widthInPixels / scaleFactor;
		float heightDp = heightInPixels / scaleFactor;
		dpWidth = (int) widthDp;
		dpheight = (int) heightDp;
		
		// Size of the buttons
		int buttonSize = (Math.min(widthInPixels, heightInPixels) + BUTTON_MARGIN) / 2;
		int padding = (Math.max(widthInPixels, heightInPixels) / 4) - ((5 * buttonSize) / 8); 
		
		// The two button rows both receive the same top padding, which spreads the buttons down
		// the longer side.
		TableRow r1 = (TableRow) findViewById(R.id.row1);
		TableRow r2 = (TableRow) findViewById(R.id.row2);

		// Set padding
		r1.setPadding(0, padding, 0, 0);
		r2.setPadding(0, padding, 0, 0);

		levelControl = (SeekBar) findViewById(R.id.levelSelector);
		new_s9_button = (ImageButton) findViewById(R.id.new_s9_button);
        // Weight 1.0 makes the buttons in a row share its width equally.
        new_s9_button.setLayoutParams(new LayoutParams(buttonSize,buttonSize,1.0f));
		new_s9_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The new 9x9 sudoku button is pressed
				new_s9_button.setPressed(true);
				// Passes the raw seek bar progress, not a level, together with dimension 3;
				// getGameLevel converts the progress to a difficulty.
				startGame(levelControl.getProgress(),3);			
			}
		}); 
		
		selector_button = (LinearLayout) findViewById(R.id.selector_button);
        selector_button.setLayoutParams(new LayoutParams(buttonSize,buttonSize,1.0f));
        // A progress of 10 maps to level (10/20)+1 = 1. Changing it moves the starting difficulty.
        int default_progress = 10; // Be careful to change this!!!
        // On recreation, the progress saved by onSaveInstanceState replaces the default; a missing
        // key yields 0, which is still level 1.
        if (savedInstanceState != null) {
        	default_progress = savedInstanceState.getInt("level_progress", 0);
        }
        levelControl.setProgress(default_progress);
        // Draws the selector image for the starting progress, because the change listener is
        // attached only afterwards.
        refreshLevelLabel(default_progress); // Refresh the selector button
        levelControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int level = 1;
            
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		// Redraws the level image while the bar is dragged.
        		level = refreshLevelLabel(progress);
        	}
        	
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		// Nothing
        		
        	}
        	
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		// Nothing
        		
        	}
        });
        
        continue_button = (ImageButton) findViewById(R.id.continue_button);
        continue_button.setLayoutParams(new LayoutParams(buttonSize,buttonSize,1.0f));        
        continue_button.setOnClickListener(new OnClickListener(){
		     	@Override
		     	public void onClick(View arg0) {
		     		continueGame();
		     	}
		    });
		
		settings_button = (ImageButton) findViewById(R.id.settings_button);
        settings_button.setLayoutParams(new LayoutParams(buttonSize,buttonSize,1.0f));
        settings_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openSettings();
				
			}
		});
		
		help_button = (ImageButton) findViewById(R.id.help_button);        
        // Help and statistics buttons are as wide as the others but a third as tall.
        help_button.setLayoutParams(new LayoutParams(buttonSize, buttonSize / 3, 1.0f));
		help_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				help_button.setPressed(true);
				openHelp(); 
			}
		});
		
		statistics_button = (ImageButton) findViewById(R.id.statistics_button);
		statistics_button.setLayoutParams(new LayoutParams(buttonSize, buttonSize / 3, 1.0f));
		statistics_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Call the Statistics view
				openStatistics();
			}
		});
		
				
		// Loaded once and reused on every resume by animateButtons.
		right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		down_in = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
		right_in.setDuration(ANIMATION_DURATION);
		left_in.setDuration(ANIMATION_DURATION);
		down_in.setDuration(ANIMATION_DURATION);
		
		// The detector reports flings to Gestures; the touch listener below feeds it the raw
		// events.
		final GestureDetector gestureDetector = new GestureDetector(this,new Gestures());

        // This listener detects any touch and sends its motion events to the GestureDetector
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
		// Registering a click listener, even the empty onClick, makes these views clickable. A
		// clickable view consumes the down event, so the rest of the gesture keeps arriving at the
		// touch listener and can reach the detector.
		findViewById(R.id.main_backlayout).setOnClickListener(this);
		findViewById(R.id.main_backlayout).setOnTouchListener(gestureListener);
		findViewById(R.id.table).setOnClickListener(this);
		findViewById(R.id.table).setOnTouchListener(gestureListener);
    	
    }

	/**
	 * Clears the pressed look that the click handlers set before leaving the screen, and enables
	 * the continue button only when a saved game exists.
	 */
	private void refreshButtons() {

		// Enable buttons
    	new_s9_button.setPressed(false);
    	new_s9_button.setEnabled(true);
		
		// Check if there is something saved in the gamesave_file
		continue_button.setPressed(false);
		SharedPreferences gamesave = getSharedPreferences(getString(R.string.gamesave_file_key), Context.MODE_PRIVATE);
		int level = gamesave.getInt(getString(R.string.savedlevel), 0);
		// A saved level of 0, also the default when nothing was saved, means no game is stored;
		// continueGame uses the same test.
		if (level == 0) {
			continue_button.setEnabled(false);
			continue_button.setImageResource(R.drawable.continuegame_disabled);
		} else {
			continue_button.setEnabled(true);
			continue_button.setImageResource(nightThemeEnabled ? R.drawable.continuegame_night : R.drawable.continuegame);
		}
		
		// Restore the Settings button
		settings_button.setPressed(false);
		settings_button.setEnabled(true);
		
	}

	/**
	 * Lint is silenced because setBackground is only reached when SDK is 16 or higher.
	 */
	@SuppressLint("NewApi")
	private void applyTheme() {
		
		LinearLayout back = (LinearLayout)findViewById(R.id.main_backlayout);
		LinearLayout selectorButton = (LinearLayout)findViewById(R.id.selector_button);
		ImageButton newGame = (ImageButton)findViewById(R.id.new_s9_button);
		SeekBar seekBar = (SeekBar)findViewById(R.id.levelSelector);
		ImageButton continueButton = (ImageButton)findViewById(R.id.continue_button);
		ImageButton settingsButton = (ImageButton)findViewById(R.id.settings_button);
		ImageButton helpButton = (ImageButton)findViewById(R.id.help_button);
		ImageButton statisticsButton = (ImageButton)findViewById(R.id.statistics_button);
		
		if (nightThemeEnabled) {
			back.setBackgroundColor(getResources().getColor(R.color.sudoku_background_night));
			newGame.setImageResource(R.drawable.sudoku_9_night);
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.selector_progress_night));
			continueButton.setImageResource(R.drawable.continuegame_night);
			settingsButton.setImageResource(R.drawable.settings_night);
			helpButton.setImageResource(R.drawable.help_night);
			statisticsButton.setImageResource(R.drawable.gpservices_night);
			// Older platforms only offer setBackgroundDrawable.
			if (SDK < 16) {// Android4.0 = API 14; Android4.1 = API 16
				newGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.sudoku9selector_night));
				selectorButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelselector_1_night));
				continueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.continueselector_night));
				settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.settingsselector_night));
				helpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.helpselector_night));
				statisticsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.statisticsselector_night));
			} else {
				newGame.setBackground(getResources().getDrawable(R.drawable.sudoku9selector_night));
				selectorButton.setBackground(getResources().getDrawable(R.drawable.levelselector_1_night));
				continueButton.setBackground(getResources().getDrawable(R.drawable.continueselector_night));
				settingsButton.setBackground(getResources().getDrawable(R.drawable.settingsselector_night));
				helpButton.setBackground(getResources().getDrawable(R.drawable.helpselector_night));
				statisticsButton.setBackground(getResources().getDrawable(R.drawable.statisticsselector_night));
			}
			
		} else {
			back.setBackgroundColor(getResources().getColor(R.color.sudoku_background));
			newGame.setImageResource(R.drawable.sudoku_9);
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.selector_progress));
			continueButton.setImageResource(R.drawable.continuegame);
			settingsButton.setImageResource(R.drawable.settings);
			helpButton.setImageResource(R.drawable.help);
			statisticsButton.setImageResource(R.drawable.gpservices);
			if (SDK < 16) {// Android4.0 = API 14; Android4.1 = API 16
				newGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.sudoku9selector));
				selectorButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelselector_1));
				continueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.continueselector));
				settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.settingsselector));
				helpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.helpselector));
				statisticsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.statisticsselector));
			} else {
				newGame.setBackground(getResources().getDrawable(R.drawable.sudoku9selector));
				selectorButton.setBackground(getResources().getDrawable(R.drawable.levelselector_1));
				continueButton.setBackground(getResources().getDrawable(R.drawable.continueselector));
				settingsButton.setBackground(getResources().getDrawable(R.drawable.settingsselector));
				helpButton.setBackground(getResources().getDrawable(R.drawable.helpselector));
				statisticsButton.setBackground(getResources().getDrawable(R.drawable.statisticsselector));
			}
		}
		
		// Replaces the generic selector background just set with the image for the current
		// progress and theme.
		refreshLevelLabel(levelControl.getProgress());
		
	}

	/*
	 * Update the Level Selector image
	 */
	private int refreshLevelLabel(int progress) {
		// Every 20 points of progress is one level, capped at 5. Example: 0 to 19 gives 1, 45
		// gives 3, and 100 gives 6, which is capped to 5. getGameLevel repeats this mapping, so
		// the two must change together.
		int level = (progress / 20) + 1;
		
		// Update the view based on the selector progression
		if (level > 5) level = 5;

		switch(level) {
		case 1: selector_button.setBackgroundResource(nightThemeEnabled ? R.drawable.selector_1_night : R.drawable.selector_1); break;
		case 2: selector_button.setBackgroundResource(nightThemeEnabled ? R.drawable.selector_2_night : R.drawable.selector_2); break;
		case 3: selector_button.setBackgroundResource(nightThemeEnabled ? R.drawable.selector_3_night : R.drawable.selector_3); break;
		case 4: selector_button.setBackgroundResource(nightThemeEnabled ? R.drawable.selector_4_night : R.drawable.selector_4); break;
		case 5: selector_button.setBackgroundResource(nightThemeEnabled ? R.drawable.selector_5_night : R.drawable.selector_5); break;
		}
		
		return level;
	}
	
	/**
	 * Marks the button pressed until refreshButtons clears it on return, and sends the current
	 * theme so the settings screen can show it.
	 */
	private void openSettings() {
		settings_button.setPressed(true);
		Intent i = new Intent(this, Settings_Activity.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivityForResult(i, THEME_REQUEST_CODE);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}
	
	/**
	 * Wait for answer before applying the selected theme
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings result carries a theme; any other result, or a cancelled one, keeps
		// the current flag.
		if (requestCode == THEME_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				nightThemeEnabled = data.getBooleanExtra("theme_key", false);
			}
		}
		// Sets the theme style with the flag as it now stands; the views themselves are repainted
		// by applyTheme in onResume, which runs after this callback.
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);
	}
	
	/**
	 * Opens the Help View
	 */
	private void openHelp(){
		Intent i = new Intent(this, Help1_Activity.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}
	
	/**
	 * A right-to-left swipe opens the first help page.
	 */
	private void goNext(){
		// For the moment, the next page is the Help View
		openHelp();
	}

	/**
	 * A left-to-right swipe opens the second help page, with the transition animations mirrored.
	 */
	private void goBack(){
		Intent i = new Intent(this, Help2_Activity.class);
		i.putExtra("theme_key", nightThemeEnabled);
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
				
	}
	
	/**
	 * Opens the Statistics View
	 */
	private void openStatistics() {
		// Going to the Statistics View
		statistics_button.setPressed(true);
		Intent i = new Intent(this, Statistics_Activity.class);
		i.putExtra("dpWidth", dpWidth);
		i.putExtra("dpheight", dpheight);
		i.putExtra("theme_key", nightThemeEnabled);
		
		// The helper is handed over under the key "ahelper" through IntentHelper rather than as an
		// Intent extra.
		IntentHelper.addObjectForKey(aHelper, "ahelper");
		
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
				
	}

	/**
	 * Continue the saved game, if it exists
	 */
	private void continueGame() {	
		
		// Check if there is something saved in the gamesave_file
		SharedPreferences gamesave = getSharedPreferences(getString(R.string.gamesave_file_key), Context.MODE_PRIVATE);
		int level = gamesave.getInt(getString(R.string.savedlevel), 0);
		// Does nothing if no game is saved, so a stray click on a disabled button has no effect.
		if (level != 0) {
			// Reproduce the saved info
			continue_button.setPressed(true);
			// Side length of the board in cells, since the arrays below are dim by dim.
			int dim = gamesave.getInt(getString(R.string.saveddimension), 0);
			// Passes false, so the stored value is taken as a level from 1 to 5, not as seek bar
			// progress. Any dim other than 2 selects the 9x9 difficulties.
			Game game = new Game(getGameLevel(level, dim, false), false);
			Board b = game.getBoard();
			Cell[][] board = new Cell[dim][dim];
			int[][] sudoku = new int[dim][dim];
			int[][] solution = new int[dim][dim];
			for (int i=0; i<dim; i++)
				for (int j=0; j<dim; j++) {
					Cell tempCell = new Cell(game, i, j);
					// Each cell's keys share the suffix "_row_column". Example: row 2, column 5
					// uses "_2_5".
					String appendix = "_" + i + "_" + j;
					// Restore value and states
					int value = gamesave.getInt(getString(R.string.savedvalue) + appendix, 0);
					tempCell.setValue(value);
					tempCell.setAnnotationEnabled(gamesave.getBoolean(getString(R.string.savedannotationenabled) + appendix, false));
					tempCell.setFixed(gamesave.getBoolean(getString(R.string.savedfixed) + appendix, false));
					tempCell.setHinted(gamesave.getBoolean(getString(R.string.savedhinted) + appendix, false));
					tempCell.setMarked(gamesave.getBoolean(getString(R.string.savedmarked) + appendix, false)); 
					// Restore the Sudoku matrix representation with fixed values
					if (tempCell.isFixed()) sudoku[i][j] = tempCell.getValue();
					else sudoku[i][j] = 0; // Clear non-default values
					// Restore candidates
					if (tempCell.isAnnotationEnabled()) {
						boolean[] annotations = new boolean[dim];
						for (int k=0; k<dim; k++)
							annotations[k] = gamesave.getBoolean(getString(R.string.savedannotation) + k + "_" + appendix, false);
						tempCell.setAnnotations(annotations);
					}
					// Store it in the board representation
					board[i][j] = tempCell;
					// Store it in the solution representation
					solution[i][j] = gamesave.getInt(getString(R.string.savedsolution) + appendix, 0);
				}
			// The rebuilt cells, the solution and the givens replace the board that the Game
			// constructor created.
			b.setBoard(board);
			b.setSolution(solution);
			b.setSudoku(sudoku);
			// Restore the time
			game.getTimer().setStart(gamesave.getInt(getString(R.string.savedelapsedtime), 0));

			// Go to the game
			Intent i = new Intent(this, Game_Activity.class);
			// Putting an object in an extra requires Game to be Serializable or Parcelable.
			i.putExtra("game", game);
			i.putExtra("heightInPixels", heightInPixels);
			i.putExtra("widthInPixels", widthInPixels);
			i.putExtra("dpWidth", dpWidth);
			i.putExtra("densityDPI", densityDPI);
			i.putExtra("theme_key", nightThemeEnabled);
			
			IntentHelper.addObjectForKey(aHelper, "ahelper");
			
			startActivity(i);
			overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
		} 		
	}
	
	/**
	 * Starts a new game from the level selector progress bar
	 * @param level the progress of the level selector
	 * @param dim the dimension of the sudoku
	 */
	private void startGame(int level, int dim) {
		Intent i = new Intent(this, Game_Activity.class);
		// Unlike continueGame, this passes true for both the progress conversion and the second
		// Game argument.
		Game game = new Game(getGameLevel(level, dim, true), true);
		i.putExtra("game", game);
		i.putExtra("heightInPixels", heightInPixels);
		i.putExtra("widthInPixels", widthInPixels);
		i.putExtra("dpWidth", dpWidth);
		i.putExtra("densityDPI", densityDPI);
		i.putExtra("theme_key", nightThemeEnabled);
		
		IntentHelper.addObjectForKey(aHelper, "ahelper");
		
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_right, R.anim.pull_out_left);
	}
	
	/**
	 * Obtains the corresponding level of difficulty.
	 * @param level the level (1 to 5), or the selector progress if hardcode is true
	 * @param dim the dimension of the sudoku
	 * @param hardcode if true, level is a selector progress value and is converted to a level from 1 to 5 first.
	 * @return the difficulty for the given level and dimension
	 */
	private LEVEL getGameLevel(int level, int dim, boolean hardcode) {
		// Same mapping as refreshLevelLabel. Example: progress 45 gives (45/20)+1 = 3, which
		// selects S9_MEDIUM.
		if (hardcode) {
			level = (level / 20) + 1;
			if (level > 5) level = 5; // Greater or equal to 100 goes to 5
		}
		// Kept for any level outside 1 to 5, such as a saved level of 0.
		LEVEL l = LEVEL.S9_SUPER_EASY; 
		switch(level) {
			// Dimension 2 selects the 4x4 levels; 4x4 has only two difficulties, so levels 1 to 3
			// and 4 to 5 collapse to the same one.
			case 1: if(dim == 2) {
						l = LEVEL.S4_EASY;
					} else {
						l = LEVEL.S9_SUPER_EASY;
					}; break;
			case 2: if(dim == 2) {
						l = LEVEL.S4_EASY;
					} else {
						l = LEVEL.S9_EASY;
					}; break;
			case 3: if(dim == 2) {
						l = LEVEL.S4_EASY;
					} else {
						l = LEVEL.S9_MEDIUM;
					}; break;
			case 4: if(dim == 2) {
						l = LEVEL.S4_NORMAL;
					} else {
						l = LEVEL.S9_DIFFICULT;
					}; break;
			case 5: if(dim == 2) {
						l = LEVEL.S4_NORMAL;
					} else {
						l = LEVEL.S9_EVIL;
					}; break;
		}
		
		// Enum constants are single shared instances, so setting LbG and UbG here changes that
		// constant for every later game that uses it.
		if(dim == -1)
		{
			l.setLbG(80);
			l.setUbG(80);
		}
		
		return l;
	}

	/**
	 * Animates the buttons when opening the Menu
	 */
	private void animateButtons() {
		// The three animations are each started on several views, so those views slide in
		// together.
		levelControl.startAnimation(right_in);
		help_button.startAnimation(down_in);
		statistics_button.startAnimation(down_in);
		new_s9_button.startAnimation(left_in);
		selector_button.startAnimation(right_in);
		continue_button.startAnimation(left_in);
		settings_button.startAnimation(right_in);
	}

	/**
	 * Left empty; it exists so the background and table count as clickable for gesture tracking.
	 */
	@Override
	public void onClick(View arg0) {
		
	}

	private class Gestures extends SimpleOnGestureListener{
    	
    	@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			// Any exception while reading the events is caught and ignored, so a bad fling leaves
			// the menu unchanged.
			try {
	            // A vertical drift above 250 px cancels the swipe. Example: a move 150 px to the
	            // left at 400 px/s with 100 px of drift calls goNext, and the same move to the
	            // right calls goBack.
	            if(Math.abs(e1.getY()-e2.getY()) > SWIPE_MAX_OFF_PATH){
	            	// Too much vertical movement: not a horizontal swipe
	            } else if(e1.getX()-e2.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // Going right to left
	            	goNext();
	            } else if (e2.getX()-e1.getX()>SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                // Going left to right
	            	goBack();
	          }  
	        } catch (Exception e) {
	        }
			// Returning false means the fling is not reported as consumed.
			return false;
		}
   
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// applyTheme must run before refreshButtons: it sets the enabled continue image, which
		// refreshButtons then swaps for the disabled one when no game is saved.
		applyTheme();
		animateButtons();
		refreshButtons();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate; setProgress also fires the change listener, which redraws the level
		// image.
		levelControl.setProgress(savedInstanceState.getInt("level_progress", 0));
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate next time the activity is created, if a new instance is created.
		savedInstanceState.putInt("level_progress", levelControl.getProgress());
	}
}
