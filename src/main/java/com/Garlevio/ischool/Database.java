/*
 * Keeps the list of subject names in a single-table SQLite database named iSchool and offers
 * insert, read, rename and delete calls on it. Each method opens its own database handle from the
 * helper, runs one statement or query, and closes the handle before returning, so callers need no
 * setup beyond constructing it with a Context. Every write ends by telling Android's BackupManager
 * that data changed, so a backup pass can be scheduled. Subjects are keyed by an autoincrementing
 * id_sub and read back in the database's row order.
 */
package com.Garlevio.ischool;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Database extends SQLiteOpenHelper {

    public static final int version = 1;
    public static final String name = "iSchool";
    public static final String id_sub = "id_sub";
    public static final String SSubject = "subject";
    public static final String table_sub = "subjects";
    /**
     * Kept for BackupManager, which each write method constructs from it.
     */
    Context ctx;

    public Database(Context context) {
        super(context, name, null, version);
        this.ctx = context;
    }


    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table_sub + " ( "
                + id_sub + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + SSubject + " TEXT NOT NULL );");
    }


    /**
     * Any version change drops the subjects table and rebuilds it empty, so existing subjects are
     * lost on upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table_sub);
        onCreate(db);
    }

    public void addSubject(Subject sub) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SSubject, sub.getSubjectstr());
        db.insert(table_sub, null, cv);
        db.close();
        BackupManager bm = new BackupManager(ctx);
        bm.dataChanged();
    }

    /**
     * Returns only the names; a subject entered twice appears twice.
     */
    public List<String> getSubjects() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT" + "*" + "FROM" + " " + table_sub;
        Cursor c = db.rawQuery(query, null);
        List<String> list = new LinkedList<String>();
        if (c.moveToFirst()) {
            do {
                Subject sub = new Subject();
                // Column 0 is id_sub and column 1 is subject, the order in which onCreate declares
                // them.
                sub.setId(Integer.parseInt(c.getString(0)));
                sub.setSubjectstr(c.getString(1));
                list.add(sub.getSubjectstr());
            } while (c.moveToNext());
        }
        db.close();
        c.close();
        return list;
    }

    public List<Subject> getSubjectObjects() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT" + "*" + "FROM" + " " + table_sub;
        Cursor c = db.rawQuery(query, null);
        List<Subject> list = new LinkedList<Subject>();
        if (c.moveToFirst()) {
            do {
                Subject sub = new Subject();
                sub.setId(Integer.parseInt(c.getString(0)));
                sub.setSubjectstr(c.getString(1));
                list.add(sub);
            } while (c.moveToNext());
        }
        db.close();
        c.close();
        return list;
    }

    /**
     * Only the subject text changes; the row is chosen by oldId, and the id held in sub is not
     * used.
     */
    public void updateSub(Subject sub, int oldId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(SSubject, sub.getSubjectstr());
        db.update(table_sub, cv, id_sub + " =? ", new String[]{String.valueOf(oldId)});
        db.close();
        BackupManager bm = new BackupManager(ctx);
        bm.dataChanged();
    }

    public void deleteSub(Subject sub) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_sub, id_sub + " =? ", new String[]{String.valueOf(sub.getId())});
        db.close();
        BackupManager bm = new BackupManager(ctx);
        bm.dataChanged();

    }

    /**
     * Deletes every row whose name equals the argument exactly, so all duplicates of that name go
     * together.
     */
    public void deleteByName(String subject) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table_sub, SSubject + " =? ", new String[]{subject});
        db.close();
        BackupManager bm = new BackupManager(ctx);
        bm.dataChanged();

    }
    public void deleteById(String id){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete(table_sub, id_sub+ " =?  ",new String[]{id});
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();

    }

    /**
     * Returns the id of the row at zero-based position desired in query order, as a string; for
     * rows with ids 3, 5 and 9, getId(1) gives "5". A position past the end throws
     * IndexOutOfBoundsException.
     */
    public String getId(int desired) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<String> ids = new ArrayList<>();
        String query = "SELECT" + "*" + "FROM" + " " + table_sub;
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
}
