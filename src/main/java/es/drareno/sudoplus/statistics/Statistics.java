package es.drareno.sudoplus.statistics;

import java.util.List;

/**
 * Class representing stored statistics. One object is one row in the database.
 * 
 */
public class Statistics {
	private long id;
	private int level;
	private int time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Parses a list of stored statistics. Returns a matrix with one row per
	 * level (level 1 at index 0, up to level 5 at index 4) and these columns:
	 * 
	 * [level - 1][0] - solved puzzles
	 * 
	 * [level - 1][1] - average time
	 * 
	 * [level - 1][2] - best time
	 * 
	 * @param l
	 *            list of stored statistics with every level and time.
	 * @return List of parsed data.
	 */
	public static int[][] getStatList(List<Statistics> l) {

		// Levels must be 1 to 5. Any other level throws ArrayIndexOutOfBoundsException.
		int result[][] = new int[5][3];
		int sumTimes[] = new int[5];

		for (Statistics s : l) {
			// Solved puzzles
			result[s.getLevel() - 1][0]++;
			// Sum of times
			sumTimes[s.getLevel() - 1] += s.getTime();
			// Store the best time
			if (result[s.getLevel() - 1][2] == 0
					|| (result[s.getLevel() - 1][2] > 0 && s.getTime() < result[s
							.getLevel() - 1][2])) {
				result[s.getLevel() - 1][2] = s.getTime();
			}
		}
		// Calculate the average, prevent the divide by 0
		for (int i = 0; i < 5; i++) {
			if (result[i][0] > 0) {
				// Integer division truncates. Times 61 and 64 give 125 / 2 = 62.
				result[i][1] = sumTimes[i] / result[i][0];
			}
		}
		return result;
	}

}
