/*
 * Defines stats.db with one table of solved puzzles, each row holding an autoincrement id, a level
 * and a time, all required. The table is built the first time the database is opened. Whenever the
 * version number changes, onUpgrade drops the table and rebuilds it, which discards every stored
 * row.
 */
package es.drareno.sudoplus.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_STATS = "statistics";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_TIME = "time";

	private static final String DATABASE_NAME = "stats.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_STATS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_LEVEL
			+ " integer not null, " + COLUMN_TIME + " integer not null);";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop has to come first, because onCreate's plain create statement fails if the table
		// already exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS);
		onCreate(db);
	}

}
