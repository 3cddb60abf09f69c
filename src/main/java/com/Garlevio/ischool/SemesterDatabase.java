/*
 * Stores semesters in SQLite as rows of id, name and a text flag, "true" or "false", marking the
 * selected one. Each writing method notifies BackupManager after the change. setSelected rewrites
 * every row so that only the chosen id keeps "true". Delete refuses to remove the last row and
 * selects the first remaining row when the selected one is removed. Each method opens and closes
 * its own database handle.
 */
package com.Garlevio.ischool;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SemesterDatabase extends SQLiteOpenHelper {
    public static int version = 1;
    Context ctx;
    public static String name = "semesters";
    public static String table_semesters = "terms";
    public static String id = "id";
    public static String sem_name = "name";
    public static String selected = "selected";

    public SemesterDatabase(Context context) {
        super(context, name, null, version);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag column holds Boolean text from toString, so queries match it against the
        // strings "true" and "false".
        String query = "CREATE TABLE " + table_semesters + " ( " + id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + sem_name + " TEXT NOT NULL," +
                selected + " TEXT NOT NULL);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The select flag must be non-null, since toString is called on it. Adding a row with true
     * does not clear the flag on other rows; setSelected does that.
     */
    public void AddSemester(String name, Boolean select) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(sem_name, name);
        values.put(selected, select.toString());
        db.insert(table_semesters, null, values);
        db.close();
        new BackupManager(ctx).dataChanged();
    }

    /**
     * Loads every row and writes each one back, with true only for the matching id; an id with no
     * row leaves every row false.
     */
    public void setSelected(int selectedId) {
        List<Semester> list = getSemesters();
        for (int i = 0; i < list.size(); i++) {
            final Semester sem = list.get(i);
            if (sem.getId() == selectedId) {
                SQLiteDatabase db = getWritableDatabase();
                sem.setSelected(true);
                ContentValues cv = new ContentValues();
                // The current name is written back unchanged, so only the flag changes.
                cv.put(sem_name, sem.getName());
                cv.put(selected, String.valueOf(true));
                db.update(table_semesters, cv, id + " =?", new String[]{String.valueOf(sem.getId())});
                db.close();
            } else {
                SQLiteDatabase db = getWritableDatabase();
                sem.setSelected(false);
                ContentValues cv = new ContentValues();
                cv.put(sem_name, sem.getName());
                cv.put(selected, String.valueOf(false));
                db.update(table_semesters, cv, id + " =?", new String[]{String.valueOf(sem.getId())});
                db.close();
            }
        }
        new BackupManager(ctx).dataChanged();
    }

    /**
     * Returns the first row whose flag is "true", or null when no row is selected; columns 0 and 1
     * are id and name in table order.
     */
    public Semester getSelected() {
        SQLiteDatabase db = getReadableDatabase();
        Semester sem = null;
        Cursor c = db.rawQuery("SELECT*FROM " + table_semesters + " WHERE " + selected + " =?", new String[]{String.valueOf(true)});
        if (c.moveToNext()) {
            sem = new Semester(c.getInt(0), c.getString(1), true);
        }
        db.close();
        c.close();
        return sem;
    }

    public List<Semester> getSemesters() {
        SQLiteDatabase db = getReadableDatabase();
        List<Semester> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT*FROM " + table_semesters, null);
        while (cursor.moveToNext()) {
            Semester semester = new Semester(cursor.getInt(0),
                    cursor.getString(1), Boolean.valueOf(cursor.getString(2)));
            list.add(semester);
        }
        db.close();
        cursor.close();
        return list;
    }

    /**
     * Returns, as text, the id of the row at the given index in the SELECT result; an index at or
     * past the row count throws IndexOutOfBoundsException.
     */
    public String getId(int desired) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> ids = new ArrayList<>();
        String query = "SELECT*FROM " + table_semesters;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ids.get(desired);
    }

    /**
     * Overwrites both name and flag of the row with oldId; the flag must be non-null for toString.
     */
    public void Update(int oldId, String newName, Boolean select) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(sem_name, newName);
        values.put(selected, select.toString());

        // updating row
        db.update(table_semesters, values,
                id + " = " + oldId, null);
        db.close();
        new BackupManager(ctx).dataChanged();
    }

    /** Returns whether the semester was deleted. */
    public boolean Delete(int semesterId, int position) {
        // The last remaining semester is never deleted, and a toast explains this instead.
        // Deleting the selected semester selects the first one left.
        boolean deleted = getSemesters().size() > 1;
        // Deletion is allowed only while more than one row exists; with exactly one row it goes to
        // the toast branch.
        if (deleted) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(table_semesters, id + " =? ", new String[]{String.valueOf(semesterId)});
            db.close();
            // A null result means no row is flagged after the delete; the first row from
            // getSemesters is then flagged, and at least one row remains because deletion needed
            // two or more.
            if (getSelected() == null) {
                setSelected(getSemesters().get(0).getId());
            }
        } else {
            // The toast uses MainActivity's context rather than the one stored in ctx.
            Toast.makeText(MainActivity.getC(), MainActivity.getC().getString(R.string.at_least_one), Toast.LENGTH_SHORT).show();
        }
        new BackupManager(ctx).dataChanged();
        return deleted;
    }
}
