/*
 * Declares the game-services actions of signing in and out, submitting scores and achievements,
 * and opening leaderboard and achievement screens, independent of how they are done.
 */
package es.drareno.sudoplus.utils;

public interface GooglePlayServicesInterface {

	public void login();
	public void logout();
	public boolean getSignedIn();
	public void submitScore(int score, int difficulty);
	public void getScores(int leaderBoard);
	public void getAchievements();
	public void submitAchievements(int achievementID);
}
