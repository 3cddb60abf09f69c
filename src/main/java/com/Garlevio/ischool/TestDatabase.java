/*
 * Stores tests (name, subject, marks held as text, semester) in one SQLite table and computes mark
 * totals from them. Every write closes its own connection and then calls
 * BackupManager.dataChanged(); updateSem is the exception, since it works on the connection
 * onUpgrade hands it. When the version rises, onUpgrade adds the semester column and gives rows
 * that have no semester the name of the first semester in SemesterDatabase. getTotalSubjectMarks,
 * isNoValue and getStatus sum marks within one semester. getTests returns subject names mixed in
 * with the tests, and deleteTest indexes into that same mixed list.
 */
package com.Garlevio.ischool;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TestDatabase extends SQLiteOpenHelper {

	/**
	 * Database file name passed to SQLiteOpenHelper; raising version makes the framework call
	 * onUpgrade on existing installs.
	 */
	static public String name = "test";
	static public int version = 21;
	/**
	 * Column names. Readers fetch columns by position as well as by name, so the order in onCreate
	 * (id, name, subject, got, over, semester) must stay fixed.
	 */
	static public String table_test = "table_test";
	static public String idTest = "id";
	static public String nameTest = "test_name";
	static public String subjectTest = "subject";
	static public String markGot = "mark_got";
	static public String markOver = "mark_over";
	static public String semester = "semester";

	/**
	 * Kept for SemesterDatabase, Database, preferences, string resources and BackupManager.
	 */
	Context ctx;

	public TestDatabase(Context context) {
		super(context, name, null, version);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Semester is the only nullable column, at index 5; marks are TEXT and are parsed with
		// Double.valueOf when summed.
		db.execSQL("CREATE TABLE " + table_test + " ( " + idTest
				+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + nameTest
				+ " TEXT NOT NULL, " + subjectTest + " TEXT NOT NULL,"
				+ markGot + " TEXT NOT NULL," + markOver + " TEXT NOT NULL,"
				+ semester + " TEXT);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Built from MainActivity.getC() rather than the helper's own context.
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		if (newVersion > oldVersion) {

			// First add the semester column, holding nulls, to old tables

			Cursor c = db.rawQuery("SELECT*FROM " + table_test, null);

			// getColumnIndex returns -1 only for a table created before the semester column
			// existed, so the rebuild runs once.
			if (c.getColumnIndex(semester) == -1) {
				// The table is copied to tempo, dropped, recreated with the semester column and
				// refilled, which keeps every id.
				db.execSQL("CREATE TABLE tempo( " + idTest
						+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + nameTest
						+ " TEXT NOT NULL, " + subjectTest + " TEXT NOT NULL,"
						+ markGot + " TEXT NOT NULL," + markOver
						+ " TEXT NOT NULL);");

				db.execSQL("INSERT INTO tempo SELECT " + idTest + "," + nameTest
						+ "," + subjectTest + "," + markGot + "," + markOver
						+ " FROM " + table_test);
				db.execSQL("DROP TABLE " + table_test);
				db.execSQL("CREATE TABLE " + table_test + "( " + idTest
						+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + nameTest
						+ " TEXT NOT NULL, " + subjectTest + " TEXT NOT NULL,"
						+ markGot + " TEXT NOT NULL," + markOver
						+ " TEXT NOT NULL," + semester + " TEXT);");
				db.execSQL("INSERT INTO " + table_test + " SELECT " + idTest
						+ "," + nameTest + "," + subjectTest + "," + markGot
						+ "," + markOver + ",null" + " FROM tempo");
				db.execSQL("DROP TABLE tempo");
			}
			c.close();

			// Then rows without a semester are given the name of the first semester in
			// SemesterDatabase.
			Cursor cursor = db.rawQuery("SELECT*FROM " + table_test, null);
			List<Test> noSemester = new ArrayList<Test>();
			while (cursor.moveToNext()) {
				// Index 5 is semester; only rows still null after the rebuild are collected.
				if (cursor.getString(5) == null) {

					Test test = new Test();
					test.setId(Integer.parseInt(cursor.getString(0)));
					test.setName(cursor.getString(1));
					test.setSubject(cursor.getString(2));
					test.setMarkGot(cursor.getString(3));
					test.setMarkOver(cursor.getString(4));
					// get(0) requires SemesterDatabase to hold at least one semester, or it throws
					// IndexOutOfBoundsException.
					test.setSemester(sb.getSemesters().get(0).getName());
					noSemester.add(test);
					Log.e("TEST NAME no sem", test.getName());
				}
			}
			// Reuses the upgrade's connection; opening or closing another one here would disturb
			// the open upgrade.
			updateSem(noSemester, db);
			cursor.close();

		}
	}

	/**
	 * Inserts a new row. A test without a semester is filed under the currently selected semester,
	 * so getSelected() must not return null.
	 */
	public void addTest(Test test) {
		SemesterDatabase sb = new SemesterDatabase(ctx);
		String ex = sb.getSelected().getName();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(nameTest, test.getName());
		values.put(subjectTest, test.getSubject());
		values.put(markGot, test.getMarkGot());
		values.put(markOver, test.getMarkOver());
		if (test.getSemester() != null) {
			values.put(semester, test.getSemester());
		} else {
			values.put(semester, ex);
		}
		db.insert(table_test, null, values);
		db.close();
		new BackupManager(ctx).dataChanged();

	}

	/**
	 * Matches each test by id and rewrites all its fields. The semester is always the first
	 * semester's name, whatever the Test holds. The caller owns db and closes it.
	 */
	public void updateSem(List<Test> update, SQLiteDatabase db) {
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		for (int i = 0; i < update.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put(nameTest, update.get(i).getName());
			cv.put(subjectTest, update.get(i).getSubject());
			cv.put(markGot, update.get(i).getMarkGot());
			cv.put(markOver, update.get(i).getMarkOver());
			cv.put(semester, sb.getSemesters().get(0).getName());
			db.update(table_test, cv, idTest + " =?", new String[] { String
					.valueOf(update.get(i).getId()) });
		}
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * Sums the got and over marks of one subject in semester sem, then formats them according to
	 * the total_marks preference. A null sem adds nothing, which gives 0 totals.
	 */
	public String getTotalSubjectMarks(String sub, String sem) {
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		Double gotSum = 0.0;
		Double overSum = 0.0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT*FROM " + table_test + " WHERE "
				+ subjectTest + " =?", new String[] { sub });
		while (c.moveToNext()) {
			String got = c.getString(c.getColumnIndex(markGot));
			String over = c.getString(c.getColumnIndex(markOver));
			if (sem != null) {
				// Rows with a null semester count only when == finds sb.getSelected() to be the
				// same object as the first entry of sb.getSemesters().
				if (c.getString(5) != null) {
					if (c.getString(5).equals(sem)) {
						// Throws NumberFormatException if a stored mark is not numeric.
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);
					}
				} else {
					if ((sb.getSelected() == sb.getSemesters().get(0))) {
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);
					}
				}
			}
		}
		c.close();
		db.close();
		String s = null;

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Defaults to sum_of_marks when the preference is unset.
		String pref = preferences.getString("total_marks", "sum_of_marks");

		if (pref.equals("sum_of_marks")) {
			String gotText;
			int gotWhole = gotSum.intValue();
			// Whole totals print without decimals: 45.0 gives "45", while 12.75 goes through "#.#"
			// and gives "12.8".
			if (gotWhole == gotSum) {
				gotText = String.valueOf(gotWhole);
			} else {
				gotText = new DecimalFormat("#.#").format(gotSum);
			}
			String overText;
			int overWhole = overSum.intValue();
			if (overWhole == overSum) {
				overText = String.valueOf(overWhole);
			} else {
				overText = new DecimalFormat("#.#").format(overSum);
			}

			s = String.format(ctx.getString(R.string.new_m_sum), gotText, overText);
		} else if (pref.equals("percentage")) {
			String res;
			// Guards the division: with no counted marks the percentage is shown as "0".
			if (overSum != 0) {
				// For example, 45 got over 60 gives 75.0, printed "75"; 10 over 30 gives 33.33,
				// printed "33.3".
				Double percent = gotSum * 100 / overSum;
				int percentWhole = percent.intValue();
				if (percentWhole == percent) {
					res = String.valueOf(percentWhole);
				} else {
					res = new DecimalFormat("#.#").format(percent);

				}
			} else {
				res = "0";
			}

			s = String.format(ctx.getString(R.string.new_perc), res);
		} else {
			// Any other preference value yields an empty string.
			s = "";
		}
		return s;
	}

	/**
	 * Uses the same row filter as getTotalSubjectMarks. It is also true when no rows match or sem
	 * is null.
	 */
	public Boolean isNoValue(String sub, String sem) {// true if the subject's
														// marks in the semester
														// add up to zero
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		Double gotSum = 0.0;
		Double overSum = 0.0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT*FROM " + table_test + " WHERE "
				+ subjectTest + " =?", new String[] { sub });
		while (c.moveToNext()) {
			String got = c.getString(c.getColumnIndex(markGot));
			String over = c.getString(c.getColumnIndex(markOver));
			if (sem != null) {
				if (c.getString(5) != null) {
					if (c.getString(5).equals(sem)) {
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);
					}
				} else {
					if ((sb.getSelected() == sb.getSemesters().get(0))) {
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);
					}
				}
			}
		}
		c.close();
		db.close();

		return gotSum == 0 && overSum == 0;
	}

	/**
	 * Despite its declared type, the returned raw list puts each subject name as a String before
	 * that subject's tests. With subjects [Math, Art] and tests MathA, ArtB, MathC it yields
	 * ["Math", MathA, MathC, "Art", ArtB]. Tests whose subject is not in Database.getSubjects()
	 * are left out.
	 */
	public List<Test> getTests(String sem) {
		List<Test> tests = new ArrayList<Test>();

		SQLiteDatabase db = this.getReadableDatabase();// THE ARRAYLIST HERE
														// CONTAINS TESTS ONLY,
														// NO SUBJECT STRINGS

		Cursor c = db.rawQuery("SELECT*FROM " + table_test + " WHERE "
				+ semester + " =?", new String[] { sem });
		while (c.moveToNext()) {
			Test test = new Test();
			test.setId(Integer.parseInt(c.getString(0)));
			test.setName(c.getString(1));
			test.setSubject(c.getString(2));
			test.setMarkGot(c.getString(3));
			test.setMarkOver(c.getString(4));
			test.setSemester(c.getString(5));
			tests.add(test);
		}
		List result = new ArrayList();// THIS LIST CONTAINS TESTS
										// AND THEIR SUBJECT'S
										// NAME...
		List<String> subs = new Database(ctx).getSubjects();

		for (int i = 0; i < subs.size(); i++) {
			// The header is added only while result has not grown during this subject, that is,
			// before its first matching test.
			int sizeInitial = result.size();// SEE IF A TEST HAS BEEN ADDED
			for (int x = 0; x < tests.size(); x++) {
				if (tests.get(x).getSubject().equals(subs.get(i))) {
					if (tests.get(x) != null && sizeInitial == result.size()) {// AND
																				// ADD
																				// THE
																				// SUBJECT'S
																				// NAME
																				// IF
																				// NEEDED
						result.add(tests.get(x).getSubject());
					}
					result.add(tests.get(x));
				}
			}
		}

		c.close();
		db.close();
		return result;
	}

	/**
	 * Returns the id of the row at position desired in unordered query order. It throws
	 * IndexOutOfBoundsException when desired is past the last row.
	 */
	public int getId(int desired) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<Integer> ids = new ArrayList<Integer>();
		String query = "SELECT*FROM " + table_test;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {

			do {
				ids.add(cursor.getInt(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return ids.get(desired);
	}

	/**
	 * Moves every test filed under oldName to newName.
	 */
	public void renameSemester(String oldName, String newName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(semester, newName);
		db.update(table_test, cv, semester + " =?", new String[] { oldName });
		db.close();
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * Removes every test of the subject, in all semesters.
	 */
	public void deleteBySubject(String Subject) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table_test, subjectTest + " =?", new String[] { Subject });

		db.close();
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * i is a position in getTests(sem), which counts subject headers too, so it must point at a
	 * Test entry and not a String header.
	 */
	public void deleteTest(int i, String sem) {
		List<Test> arrayList = getTests(sem);

		SQLiteDatabase db = this.getWritableDatabase();
		String id = String.valueOf(arrayList.get(i).getId());
		db.delete(table_test, idTest + " =?", new String[] { id });
		db.close();
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * The row is updated only if its id and all old values still match; otherwise no row changes.
	 */
	public void update(Test test, int oldId, String oldSub, String oldName,
			String oldGot, String oldOver, String sem) {
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		String ex = sb.getSelected().getName();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(nameTest, test.getName());
		cv.put(subjectTest, test.getSubject());
		cv.put(markGot, test.getMarkGot());
		cv.put(markOver, test.getMarkOver());
		cv.put(semester, test.getSemester() != null ? test.getSemester() : ex);
		// The row is matched on its id and all old values. When the test has no semester, the
		// selected semester's name is used in the match and kept in the row instead.
		if (test.getSemester() != null) {
			db.update(
					table_test,
					cv,
					idTest + " =? AND " + nameTest + " =? AND " + subjectTest
							+ " =? AND " + markGot + " =? AND " + markOver
							+ " =? AND " + semester + " =?",
					new String[] { String.valueOf(oldId), oldName, oldSub,
							oldGot, oldOver, test.getSemester() });
		} else {
			db.update(
					table_test,
					cv,
					idTest + " =? AND " + nameTest + " =? AND " + subjectTest
							+ " =? AND " + markGot + " =? AND " + markOver
							+ " =? AND " + semester + " =?",
					new String[] { String.valueOf(oldId), oldName, oldSub,
							oldGot, oldOver, ex });
		}
		db.close();
		new BackupManager(ctx).dataChanged();
	}

	/**
	 * Same totalling as getTotalSubjectMarks, but over every subject, with the format choice
	 * passed in as pref. pref must not be null.
	 */
	public String getStatus(String sem, String pref) {
		SemesterDatabase sb = new SemesterDatabase(MainActivity.getC());
		Double gotSum = 0.0;
		Double overSum = 0.0;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT*FROM " + table_test, null);
		while (c.moveToNext()) {
			String got = c.getString(c.getColumnIndex(markGot));
			String over = c.getString(c.getColumnIndex(markOver));
			if (sem != null) {
				if (c.getString(5) != null) {
					if (c.getString(5).equals(sem)) {
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);

					}
				} else {
					if ((sb.getSelected() == sb.getSemesters().get(0))) {
						gotSum = gotSum + Double.valueOf(got);
						overSum = overSum + Double.valueOf(over);

					}
				}
			}

		}

		c.close();
		db.close();
		String s = null;

		// Formatting matches getTotalSubjectMarks, including the whole-number shortcut and the
		// zero guard for the percentage.
		if (pref.equals("sum_of_marks")) {
			String gotText;
			int gotWhole = gotSum.intValue();
			if (gotWhole == gotSum) {
				gotText = String.valueOf(gotWhole);
			} else {
				gotText = new DecimalFormat("#.#").format(gotSum);
			}
			String overText;
			int overWhole = overSum.intValue();
			if (overWhole == overSum) {
				overText = String.valueOf(overWhole);
			} else {
				overText = new DecimalFormat("#.#").format(overSum);
			}

			s = String.format(ctx.getString(R.string.new_m_sum), gotText, overText);
		} else if (pref.equals("percentage")) {
			String res;
			if (overSum != 0) {
				Double percent = gotSum * 100 / overSum;
				int percentWhole = percent.intValue();
				if (percentWhole == percent) {
					res = String.valueOf(percentWhole);
				} else {
					res = new DecimalFormat("#.#").format(percent);

				}
			} else {
				res = "0";
			}
			s = String.format(ctx.getString(R.string.new_perc), res);
		} else {
			s = "Rami is better than u";
		}
		return s;
	}

}
