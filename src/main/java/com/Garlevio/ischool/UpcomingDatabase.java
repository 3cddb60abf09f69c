/*
 * Keeps upcoming items in one SQLite table and maps rows to Upcoming objects. getComings reads
 * every row sorted by the ordering column. The subject, selected and tomorrow filters run over its
 * result, re-querying each time rather than caching. The selected flag is kept as the text "true"
 * or "false". Each write calls BackupManager.dataChanged() after closing its connection, except
 * update, which does not close it. onUpgrade rebuilds the table to add the lessons column when it
 * is missing.
 */
package com.Garlevio.ischool;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UpcomingDatabase extends SQLiteOpenHelper {

	public static String name = "upcoming";

	/**
	 * Raising this makes the framework call onUpgrade on installed databases.
	 */
	final static int version = 7;

	final static String table_up = "coming";
	final static String id = "id";
	final static String subject = "subject";
	/**
	 * Sorted as text, so "10" comes before "9".
	 */
	final static String order = "ordering";
	final static String whats = "whats";
	final static String day = "day";
	final static String month = "month";
	final static String year = "year";
	final static String selected = "selected";// STORED AS "true" OR "false"
	final static String Lessons = "lessons";
	Context ctx;

	public UpcomingDatabase(Context context) {
		super(context, name, null, version);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// getComings reads columns by position 0 to 8, so this column order must not change.
		db.execSQL("CREATE TABLE " + table_up + "( " + id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ subject + " TEXT NOT NULL," + whats + " TEXT NOT NULL,"
				+ day + " TEXT NOT NULL," + month + " TEXT NOT NULL," + year
				+ " TEXT NOT NULL, " + selected + " TEXT NOT NULL, " + order
				+ " TEXT NOT NULL," + Lessons + " TEXT);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			Cursor c = db.rawQuery("SELECT*FROM " + table_up, null);

			// rebuild the table with the lessons column if it is missing
			if (c.getColumnIndex(Lessons) == -1) {
				db.execSQL("CREATE TABLE tempo( " + id
						+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + subject
						+ " TEXT NOT NULL, " + whats + " TEXT NOT NULL, "
						+ day + " TEXT NOT NULL," + month
						+ " TEXT NOT NULL," + year + " TEXT NOT NULL," + selected
						+ " TEXT NOT NULL," + order + " TEXT NOT NULL);");

				db.execSQL("INSERT INTO tempo SELECT " + id + "," + subject
						+ "," + whats + "," + day + "," + month + "," + year
						+ "," + selected + "," + order + " FROM " + table_up);
				db.execSQL("DROP TABLE " + table_up);
				db.execSQL("CREATE TABLE " + table_up + " ( " + id
						+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + subject
						+ " TEXT NOT NULL, " + whats + " TEXT NOT NULL, "
						+ day + " TEXT NOT NULL," + month
						+ " TEXT NOT NULL," + year + " TEXT NOT NULL," + selected
						+ " TEXT NOT NULL," + order + " TEXT NOT NULL," + Lessons
						+ " TEXT);");

				// Concatenating Java null produces the SQL literal null, so old rows get NULL
				// lessons.
				db.execSQL("INSERT INTO " + table_up + " SELECT " + id + ","
						+ subject + "," + whats + "," + day + "," + month
						+ "," + year + "," + selected + "," + order + "," + null
						+ " FROM tempo");

				db.execSQL("DROP TABLE tempo");

			}
			c.close();
		}
	}

	/**
	 * isSelected() must be non-null here; both value constructors set it to false.
	 */
	public void addUpcoming(Upcoming upcoming) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(subject, upcoming.getSubject());
		values.put(whats, upcoming.getWhats());
		values.put(day, upcoming.getDay());
		values.put(month, upcoming.getMonth());
		values.put(year, upcoming.getYear());
		values.put(selected, upcoming.isSelected().toString());
		values.put(order, upcoming.getOrder());
		values.put(Lessons, upcoming.getLessons());
		db.insert(table_up, null, values);
		db.close();
		new BackupManager(ctx).dataChanged();

	}

	public List<Upcoming> getComings() {

		List<Upcoming> list = new ArrayList<Upcoming>();
		SQLiteDatabase db = this.getReadableDatabase();

		// Ascending order of the ordering text sets the order every list method returns.
		Cursor c = db.rawQuery("SELECT*FROM " + table_up + " ORDER BY "
				+ order + " ASC", null);

		while (c.moveToNext()) {
			Upcoming coming = new Upcoming();
			coming.setId(Integer.parseInt(c.getString(0)));
			coming.setSubject(c.getString(1));
			coming.setWhats(c.getString(2));
			coming.setDay(c.getString(3));
			coming.setMonth(c.getString(4));
			coming.setYear(c.getString(5));
			// Boolean.valueOf yields true only for "true", ignoring case; anything else, NULL
			// included, becomes false.
			coming.setSelected(Boolean.valueOf(c.getString(6)));
			coming.setOrder(c.getString(7));
			coming.setLessons(c.getString(8));
			list.add(coming);

		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Matches by oldId only and writes oldSelected, not the flag on upcoming, so editing never
	 * changes selection.
	 */
	public void update(Upcoming upcoming, int oldId, Boolean oldSelected) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(subject, upcoming.getSubject());
		values.put(whats, upcoming.getWhats());
		values.put(day, upcoming.getDay());
		values.put(month, upcoming.getMonth());
		values.put(year, upcoming.getYear());
		values.put(order, upcoming.getOrder());
		values.put(selected, String.valueOf(oldSelected));
		values.put(Lessons, upcoming.getLessons());

		db.update(table_up, values, id + " =?",
				new String[] { String.valueOf(oldId) });

		new BackupManager(ctx).dataChanged();
	}

	/**
	 * Changes only the selected column of the row whose id upcoming carries.
	 */
	public void updateState(Upcoming upcoming, Boolean select) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(selected, select.toString());

		db.update(table_up, values, id + " =?",
				new String[] { String.valueOf(upcoming.getId()) });
		db.close();
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * Unselected items in getComings order; each getComings() call runs a fresh query.
	 */
	public List<Upcoming> getUnselected() {
		List<Upcoming> list = new LinkedList<Upcoming>();

		for (int i = 0; i < getComings().size(); i++) {
			if (!(getComings().get(i).isSelected()))
				list.add(getComings().get(i));

		}

		return list;
	}

	public List<Upcoming> getSelected() {
		List<Upcoming> list = new LinkedList<Upcoming>();

		for (int i = 0; i < getComings().size(); i++) {
			if (getComings().get(i).isSelected())
				list.add(getComings().get(i));

		}
		// Reversed, so selected items come in descending ordering order.
		Collections.reverse(list);
		return list;
	}

	public void delete(long rowId) {

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(table_up, id + " =?", new String[] { String.valueOf(rowId) });
		db.close();

		new BackupManager(ctx).dataChanged();// FOR BACKUP
	}

	/**
	 * Matches on content rather than id, so it removes every row that shares all six values.
	 */
	public void deleteIt(Upcoming upcoming) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table_up, subject + " =? AND " + whats + " =? AND " + day
				+ " =? AND " + month + " =? AND " + year + " =? AND " + order
				+ " =?",
				new String[] { upcoming.getSubject(), upcoming.getWhats(),
						upcoming.getDay(), upcoming.getMonth(),
						upcoming.getYear(), upcoming.getOrder() });
		db.close();

		new BackupManager(ctx).dataChanged();// FOR BACKUP
	}

	/**
	 * Removes the single row with upcoming's id.
	 */
	public void deleteIt2(Upcoming upcoming) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table_up, id + " =?", new String[] { String.valueOf(upcoming.getId()) });

		db.close();

		new BackupManager(ctx).dataChanged();// FOR BACKUP
	}

	public void deleteSelected() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Matches the stored text "true" written by addUpcoming and updateState.
		db.delete(table_up, selected + " =?",
				new String[] { String.valueOf(true) });
		db.close();
		new BackupManager(ctx).dataChanged();// FOR BACKUP
	}

	public void deleteBySubject(String Subject) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table_up, subject + " =?", new String[] { Subject });

		db.close();
		new BackupManager(ctx).dataChanged();// FOR BACKUP
	}

	/**
	 * Keeps items whose subject equals the given one exactly; a row with a null subject would
	 * throw here.
	 */
	public List<Upcoming> getComingsForSubject(String subject) {
		List<Upcoming> results = new ArrayList<Upcoming>();
		for (int i = 0; i < getComings().size(); i++) {

			if (getComings().get(i).getSubject().equals(subject)) {// IF THE
																	// i-TH
																	// UPCOMING'S
																	// SUBJECT IS
																	// EQUAL TO
																	// THE
																	// GIVEN
																	// SUBJECT
				results.add(getComings().get(i));
			}
		}
		return results;

	}

	public List<Upcoming> getComingsForTommorow() {// SEE WHAT'S THE REAL DATE
													// TODAY ! AND FIND IF ANY
													// HW IS DUE FOR TOMORROW
		List<Upcoming> all = getComings();
		List<Upcoming> results = new ArrayList<Upcoming>();
		Calendar calendar = Calendar.getInstance();
		// Adding a day rolls month and year over, so on 31 December this yields 1 January of the
		// next year, with month 0; stored months count from 1, hence the +1 below.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int day, mon, year;

		for (int i = 0; i < all.size(); i++) {
			// Date parts are parsed with parseInt, so a non-numeric stored value throws
			// NumberFormatException.
			day = Integer.parseInt(all.get(i).getDay());
			mon = Integer.parseInt(all.get(i).getMonth());
			year = Integer.parseInt(all.get(i).getYear());

			// For example, on day 14 of month 3, a stored day "15" and month "3" match, provided
			// the year also matches.
			if (day == calendar.get(Calendar.DAY_OF_MONTH)
					&& mon == calendar.get(Calendar.MONTH) + 1
					&& year == calendar.get(Calendar.YEAR)) {
				results.add(all.get(i));
				Log.e("HW FOR TOMMOROW", all.get(i).getWhats());
			}

		}

		return results;

	}
}
