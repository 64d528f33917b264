package es.drareno.sudoplus.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games sign-in helper and its games client: sign-in is a service
 * that is not rebuilt here. Signing in completes at once on this machine and tells the listener;
 * the client keeps the scores and achievement steps it is given and hands back intents naming the
 * leaderboard or the achievements it would show.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static final String ACTION_SHOW_LEADERBOARD = "es.drareno.sudoplus.stub.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "es.drareno.sudoplus.stub.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	/** Request code of the sign-in resolution screen. */
	public static final int RC_RESOLVE = 9001;

	private final Activity activity;
	private GameHelperListener listener;
	private boolean signedIn;
	private final GamesClient gamesClient = new GamesClient();

	public GameHelper(Activity activity) {
		this.activity = activity;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		if (listener != null)
			listener.onSignInSucceeded();
	}

	/**
	 * A resolution screen that returns OK completes the sign-in; any other answer fails it. Other
	 * request codes are not the helper's.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;
		if (resultCode == Activity.RESULT_OK)
			beginUserInitiatedSignIn();
		else if (listener != null)
			listener.onSignInFailed();
	}

	public void signOut() {
		signedIn = false;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	/**
	 * Stand-in for the games client: records what it is given.
	 */
	public class GamesClient {

		/** Scores submitted per leaderboard id, in order. */
		public final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();
		/** Steps added per incremental achievement id. */
		public final Map<String, Integer> steps = new HashMap<String, Integer>();
		/** Ids of the unlocked achievements. */
		public final Set<String> unlocked = new HashSet<String>();

		public void submitScore(String leaderboardId, long score) {
			if (!scores.containsKey(leaderboardId))
				scores.put(leaderboardId, new ArrayList<Long>());
			scores.get(leaderboardId).add(score);
		}

		public void unlockAchievement(String achievementId) {
			unlocked.add(achievementId);
		}

		public void incrementAchievement(String achievementId, int numSteps) {
			Integer current = steps.get(achievementId);
			steps.put(achievementId, (current == null ? 0 : current) + numSteps);
		}

		public Intent getLeaderboardIntent(String leaderboardId) {
			return new Intent(ACTION_SHOW_LEADERBOARD).setPackage(activity.getPackageName())
					.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}

		public Intent getAchievementsIntent() {
			return new Intent(ACTION_SHOW_ACHIEVEMENTS).setPackage(activity.getPackageName());
		}
	}
}
