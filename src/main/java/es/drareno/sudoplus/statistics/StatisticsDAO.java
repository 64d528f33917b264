package es.drareno.sudoplus.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Call open() before any other method and close() afterwards, since the database field is only set
 * by open().
 */
public class StatisticsDAO {

	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private String[] allColumns = { DBHelper.COLUMN_ID, DBHelper.COLUMN_LEVEL,
			DBHelper.COLUMN_TIME };

	public StatisticsDAO(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Open the database connection
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Close the database connection
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts a row with level and time in the database
	 * 
	 * @param level
	 *            level of the solved puzzle
	 * @param time
	 *            time spent on the puzzle
	 * @return the stored statistic
	 */
	public Statistics createStatistic(int level, int time) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.COLUMN_LEVEL, level);
		values.put(DBHelper.COLUMN_TIME, time);
		// The row is read back so the returned object carries the id SQLite generated.
		long insertId = database.insert(DBHelper.TABLE_STATS, null, values);
		Cursor cursor = database
				.query(DBHelper.TABLE_STATS, allColumns, DBHelper.COLUMN_ID
						+ " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Statistics newStat = cursorToStat(cursor);
		cursor.close();
		return newStat;
	}

	/**
	 * Delete a stored statistic from the database
	 * 
	 * @param stat
	 *            statistic to delete
	 */
	public void deleteStatistic(Statistics stat) {
		// Only the id is used. Level and time on the object are ignored.
		long id = stat.getId();
		database.delete(DBHelper.TABLE_STATS, DBHelper.COLUMN_ID + " = " + id,
				null);
	}

	/**
	 * Return every statistics stored in the database as a list of each row
	 * 
	 * @return List of each row in the database
	 */
	public List<Statistics> getAllStatistics() {
		List<Statistics> stats = new ArrayList<Statistics>();

		Cursor cursor = database.query(DBHelper.TABLE_STATS, allColumns, null,
				null, null, null, null);

		// On an empty table moveToFirst fails, isAfterLast is true at once, and an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Statistics st = cursorToStat(cursor);
			stats.add(st);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return stats;
	}

	/**
	 * Column indexes follow the order of allColumns: id, level, time.
	 */
	private Statistics cursorToStat(Cursor cursor) {
		Statistics stat = new Statistics();
		stat.setId(cursor.getLong(0));
		stat.setLevel(cursor.getInt(1));
		stat.setTime(cursor.getInt(2));
		return stat;
	}
}
