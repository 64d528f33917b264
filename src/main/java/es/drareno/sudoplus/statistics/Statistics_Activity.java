/*
 * Builds the statistics screen from every stored row. It reads the rows through StatisticsDAO,
 * folds them per level with Statistics.getStatList, and writes the counts and times into a grid of
 * five levels by three measures. The menu can erase all rows after a confirmation, refilling the
 * grid afterwards. Sign-in, achievements and leaderboards go through the inherited
 * PlayServicesManager methods. These rely on the aHelper field, which onCreate assigns before any
 * of them can run. The day or night flag comes from the starting intent and also picks the action
 * bar color and icons.
 */
package es.drareno.sudoplus.statistics;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import es.drareno.sudoplus.R;
import es.drareno.sudoplus.utils.GameHelper;
import es.drareno.sudoplus.utils.IntentHelper;
import es.drareno.sudoplus.utils.PlayServicesManager;

import java.util.List;

public class Statistics_Activity extends PlayServicesManager {

	private boolean nightThemeEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fills the inherited aHelper with the GameHelper stored under "ahelper", before any
		// button or menu action can reach login, getScores or getAchievements.
		aHelper = (GameHelper) IntentHelper.getObjectForKey("ahelper");

		// Requires an extras bundle on the intent; a missing key gives the day theme.
		nightThemeEnabled = getIntent().getExtras().getBoolean("theme_key");
		setTheme(nightThemeEnabled ? R.style.Night_Theme : R.style.Day_Theme);

		setContentView(R.layout.statistics);

		setupActionBar();

		fillStatistics();

		// The five leaderboard buttons each pass their own level number, 1 to 5, to getScores.
		ImageButton button = (ImageButton) findViewById(R.id.button_gsm_lb1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getScores(1);
			}
		});
		button = (ImageButton) findViewById(R.id.button_gsm_lb2);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getScores(2);
			}
		});
		button = (ImageButton) findViewById(R.id.button_gsm_lb3);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getScores(3);
			}
		});
		button = (ImageButton) findViewById(R.id.button_gsm_lb4);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getScores(4);
			}
		});
		button = (ImageButton) findViewById(R.id.button_gsm_lb5);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getScores(5);
			}
		});
	}

	private void setupActionBar() {
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	private void fillStatistics() {
		// Indexed [column][row]: column 0 holds solved games, 1 the average time and 2 the best
		// time, and row is level minus one; getStatList's matrix is the other way round, [level -
		// 1][column].
		int ids[][] = new int[][] {

				{ R.id.games_l1, R.id.games_l2, R.id.games_l3, R.id.games_l4,
						R.id.games_l5 },

				{ R.id.avg_l1, R.id.avg_l2, R.id.avg_l3, R.id.avg_l4,
						R.id.avg_l5 },

				{ R.id.best_l1, R.id.best_l2, R.id.best_l3, R.id.best_l4,
						R.id.best_l5 } };

		// Opens a connection for this read only; it is closed again at the end of the method.
		StatisticsDAO datasource = new StatisticsDAO(this);

		datasource.open();

		List<Statistics> l = datasource.getAllStatistics();

		// Example: two level 2 rows with times 90 and 150 give list[1] = {2, 120, 90}; a level
		// with no rows stays {0, 0, 0}.
		int[][] list = Statistics.getStatList(l);

		TextView tv;

		// The font asset is loaded once and applied to each of the fifteen cells.
		Typeface tablerTF = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		// Parses the matrix with all the data and fills it in the layout:
		// solved games, average time and best time for each level.
		for (int column = 0; column < 3; column++) {

			for (int row = 0; row < 5; row++) {

				tv = (TextView) findViewById(ids[column][row]);
				tv.setTypeface(tablerTF);

				if (column == 0) {
					// First column does not display time
					tv.setText("" + list[row][0]);
				} else {
					// Average and best are in seconds; a level with no games shows 0 formatted as
					// "00:00".
					tv.setText(getTimeFormatted(list[row][column]));
				}
			}
		}

		datasource.close();
	}

	/**
	 * Deletes every row one at a time by id, using the list read just before; the caller refills
	 * the grid afterwards.
	 */
	private void eraseStatistics() {
		StatisticsDAO datasource = new StatisticsDAO(this);

		datasource.open();

		List<Statistics> l = datasource.getAllStatistics();

		for (Statistics st : l) {
			datasource.deleteStatistic(st);
		}
		datasource.close();
	}

	/**
	 * Formats seconds as mm:ss, with an hh: prefix only from one hour up. Example: 3725 gives
	 * minutes 62 and hours 1, so "01:02:05"; 125 gives "02:05".
	 */
	private String getTimeFormatted(int totalSeconds) {
		String result = "";
		int hours = 0;
		int minutes = totalSeconds / 60;
		hours = minutes / 60;
		if (hours > 0)
			result += String.format("%02d", hours) + ":";
		result += String.format("%02d", minutes % 60) + ":";
		result += String.format("%02d", totalSeconds % 60);
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.statsmenu, menu);
		// Colors the bar with the sudoku background for the current theme.
		ActionBar acb = getActionBar();
		acb.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				nightThemeEnabled ? R.color.sudoku_background_night
						: R.color.sudoku_background)));
		acb.setDisplayShowTitleEnabled(false);
		acb.setDisplayShowTitleEnabled(true);
		acb.show();
		menu.findItem(R.id.action_erasestats).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_clear_night
						: R.drawable.ic_action_clear);
		menu.findItem(R.id.action_connect_gsm).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_gsm_night
						: R.drawable.ic_action_gsm);
		menu.findItem(R.id.action_view_achievements).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_achievements_night
						: R.drawable.ic_action_achievements);

		menu.findItem(R.id.action_view_leaderboards).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboards_night
						: R.drawable.ic_action_leaderboards);

		// Leaderboard items 1 to 5 get the icons numbered 5 down to 1 respectively.
		menu.findItem(R.id.action_view_leaderboard_1).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboard_5_night
						: R.drawable.ic_action_leaderboard_5);

		menu.findItem(R.id.action_view_leaderboard_2).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboard_4_night
						: R.drawable.ic_action_leaderboard_4);

		menu.findItem(R.id.action_view_leaderboard_3).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboard_3_night
						: R.drawable.ic_action_leaderboard_3);

		menu.findItem(R.id.action_view_leaderboard_4).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboard_2_night
						: R.drawable.ic_action_leaderboard_2);

		menu.findItem(R.id.action_view_leaderboard_5).setIcon(
				nightThemeEnabled ? R.drawable.ic_action_leaderboard_1_night
						: R.drawable.ic_action_leaderboard_1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.action_erasestats:
			// Show the dialog, that will call the method eraseStatistics to
			// delete all the stats in the db.
			DialogInterface.OnClickListener eraseDialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						eraseStatistics();
						fillStatistics();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(R.string.erase_dialog)
					.setPositiveButton(android.R.string.yes,
							eraseDialogClickListener)
					.setNegativeButton(android.R.string.no,
							eraseDialogClickListener).show();
			processed = true;
			break;
		case R.id.action_connect_gsm:
			login();
			processed = true;
			break;
		case R.id.action_view_achievements:
			// When getSignedIn reports no sign-in, alertNotLoggedIn runs first; getAchievements is
			// called in both cases.
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getAchievements();
			processed = true;
			break;
		// The five leaderboard items follow one pattern, each passing its level number to
		// getScores.
		case R.id.action_view_leaderboard_1:
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getScores(1);
			processed = true;
			break;
		case R.id.action_view_leaderboard_2:
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getScores(2);
			processed = true;
			break;
		case R.id.action_view_leaderboard_3:
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getScores(3);
			processed = true;
			break;
		case R.id.action_view_leaderboard_4:
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getScores(4);
			processed = true;
			break;
		case R.id.action_view_leaderboard_5:
			if (!isConnected()) {
				alertNotLoggedIn();
			}
			getScores(5);
			processed = true;
			break;
		case android.R.id.home:
			// Unlike the help pages, home closes this activity instead of starting another one,
			// sliding the screen to the right.
			finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.pull_out_right);
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	/**
	 * Called to check if the player is connected successfully.
	 * 
	 * @return True if connected, false otherwise.
	 */
	private boolean isConnected() {
		// Delegates to the inherited getSignedIn.
		return getSignedIn();
	}
}
