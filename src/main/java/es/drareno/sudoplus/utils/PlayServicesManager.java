/*
 * Abstract Activity base that carries out the game-services actions through the GameHelper held in
 * aHelper, which this class never assigns, so a subclass must set it. Sign-in and sign-out are
 * posted to the UI thread, while the score, leaderboard and achievement calls first check
 * getSignedIn and silently do nothing when it is false. Difficulty levels and leaderboard numbers
 * share one mapping, 1 for evil up to 5 for very easy, each resolved to a leaderboard id held as a
 * string resource. Activity results are handed back to the helper so that a pending sign-in can
 * complete.
 */
package es.drareno.sudoplus.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import es.drareno.sudoplus.R;

public abstract class PlayServicesManager extends Activity implements GooglePlayServicesInterface, GameHelper.GameHelperListener {

	/**
	 * Shared by every method below and null until a subclass sets it, which getSignedIn treats as
	 * signed out.
	 */
	protected GameHelper aHelper;

	/*--------------------------------------------------------------
	 * HELPER LISTENER METHODS:
	 */
	@Override
	public void onSignInFailed() {
		Toast.makeText(getApplicationContext(), "Google Play Services sign in failed", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSignInSucceeded() {
		Log.i("GOOGLE PLAY SERVICES", "sign in succeeded!");
	}

	/**
	 * Hands every result on to the helper, which finishes a sign-in when its resolution screen
	 * returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check keeps results that arrive before aHelper is set from throwing.
		if (aHelper != null)
			aHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void alertNotLoggedIn() {
		Toast.makeText(getApplicationContext(), "Google Play Services: not logged in", Toast.LENGTH_LONG).show();
	}

	@Override
	public void login() {
		try {
			// Posting to the UI thread lets login be called from a thread other than the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					aHelper.beginUserInitiatedSignIn();
				}
			});
		}
		catch (Exception ex) {
		}
	}

	@Override
	public void logout() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					aHelper.signOut();
				}
			});
		} catch (Exception ex) {
		}
	}

	public boolean getSignedIn() {
		// A null helper counts as signed out, so every action guarded by this check is a no-op
		// until setup is done.
		return (aHelper == null ? false : aHelper.isSignedIn());
	}

	public void submitScore(int score, int difficulty) {
		if (getSignedIn()) {
			// Lower numbers are harder; for example difficulty 2 submits to the hard leaderboard,
			// and values outside 1 to 5 are dropped without any message.
			switch (difficulty) {
			case 5:
				aHelper.getGamesClient().submitScore(getString(R.string.leaderboard_very_easy), score);
				break;
			case 4:
				aHelper.getGamesClient().submitScore(getString(R.string.leaderboard_easy), score);
				break;
			case 3:
				aHelper.getGamesClient().submitScore(getString(R.string.leaderboard_medium), score);
				break;
			case 2:
				aHelper.getGamesClient().submitScore(getString(R.string.leaderboard_hard), score);
				break;
			case 1:
				aHelper.getGamesClient().submitScore(getString(R.string.leaderboard_evil), score);
				break;
			default:
				break;
			}
		}
	}

	public void getScores(int leaderBoard) {
		if (getSignedIn()) {
			// Uses the same numbering as submitScore, so 1 opens evil and 5 opens very easy; the
			// board opens as a new activity under request code 105, and any other number opens
			// nothing.
			switch (leaderBoard) {
			case 1:
				startActivityForResult(aHelper.getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_evil)), 105);
				break;
			case 2:
				startActivityForResult(aHelper.getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_hard)), 105);
				break;
			case 3:
				startActivityForResult(aHelper.getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_medium)), 105);
				break;
			case 4:
				startActivityForResult(aHelper.getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_easy)), 105);
				break;
			case 5:
				startActivityForResult(aHelper.getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_very_easy)), 105);
				break;				
			default:
			}
		}
	}

	public void getAchievements() {
		if (getSignedIn()) {
			// Opens the achievements screen as a new activity under request code 1.
			startActivityForResult(aHelper.getGamesClient().getAchievementsIntent(), 1);
		}
	}

	public void submitAchievements(int achievementID) {
		if (getSignedIn()) {
			// The cases are string resource ids, so callers pass the R.string achievement value
			// itself, and getString turns that same id into the achievement id sent to the games
			// client.
			switch (achievementID) {
				// One-step achievements:
				case R.string.achievement_beginning:
				case R.string.achievement_improving:
				case R.string.achievement_improving_scores:
				case R.string.achievement_not_so_slowly:
				case R.string.achievement_nothing_can_stop_you:
				case R.string.achievement_step_by_step:
				case R.string.achievement_taking_off:
				case R.string.achievement_this_is_it:
				case R.string.achievement_tremendous:
				case R.string.achievement_well_done:
					// These achievements are unlocked in a single call.
					aHelper.getGamesClient().unlockAchievement(getString(achievementID));
					break;
					
				// Incremental achievements:
				case R.string.achievement_already_sudoku_coach:
				case R.string.achievement_gathering_pace:					
				case R.string.achievement_going_on:
				case R.string.achievement_good_training:
				case R.string.achievement_looking_for_perfection:
				case R.string.achievement_near_the_goal:
				case R.string.achievement_perfection_achieved:
				case R.string.achievement_super_easy_done:
				case R.string.achievement_who_said_hard:
				case R.string.achievement_working_hard:
					// Each call adds one step, so an achievement that needs ten steps unlocks only
					// after its id has been submitted ten times.
					aHelper.getGamesClient().incrementAchievement(getString(achievementID), 1);
					break;

				default:
					// Any id not listed above is ignored.
					break;
			}
		}
	}
}
