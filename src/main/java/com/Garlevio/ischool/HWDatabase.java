/*
 * Stores homework entries in a SQLite table holding subject, assignment text, day, month and year
 * strings, a selected flag, an ordering key and an optional lessons value, and offers add, query,
 * update and delete operations over it. Each method opens its own handle, runs one statement or
 * query and closes the handle; writes also notify BackupManager so a backup can be scheduled.
 * Reads turn rows back into Homework objects through getHWs, which getSelected and getUnselected
 * then filter by the stored flag. onUpgrade rebuilds the table to add the lessons column for
 * databases created without it, keeping existing rows and ids.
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

public class HWDatabase extends SQLiteOpenHelper {
    Context ctx;
    /**
     * Raising this number makes Android call onUpgrade on an existing database file.
     */
    public static final int version=7;
    public static final String name="HWTable";
    public final  String id_hw="id_hw";
    public final String table_hw="homeworksTable";
    public final String Homework="homework";
    public final String Day="day";
    public final String Month="month";
    public final String Year="year";
    public final String SSubject="subject";
    /**
     * The selected flag is stored as the text "true" or "false", written by Boolean.toString and
     * read back with Boolean.valueOf.
     */
    public final String Selected="selected";
    public final String Order="ordering";
    public final String Lessons="lessons";

    public HWDatabase(Context context) {
        super(context,name,null,version);
        this.ctx=context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table_hw + " ( "
                + id_hw + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + SSubject + " TEXT NOT NULL, "
                + Homework+" TEXT NOT NULL, "
                + Day+ " TEXT NOT NULL,"
                + Month+" TEXT NOT NULL,"
                + Year+" TEXT NOT NULL,"
                + Selected+" TEXT NOT NULL,"
                + Order+" TEXT NOT NULL,"
                + Lessons+" TEXT"
                +");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Runs on every upgrade step, but the rebuild only happens when the lessons column is missing,
    // so a table already in the new shape is left as it is.
    if(newVersion>oldVersion){
        //Check if "lessons" exists
        Cursor c=db.rawQuery("SELECT"+"*"+"FROM"+" "+table_hw,null);
        // The query is used only for its column names; getColumnIndex returns -1 when no column
        // called lessons is in the result. The copy back into the rebuilt table concatenates Java
        // null into the SQL text, which yields the keyword null, so every copied row gets a NULL
        // lessons value while keeping its id.
        if(c.getColumnIndex(Lessons)==-1){
            //Since Lessons doesn't exists, creating a new table called tempo
            db.execSQL("CREATE TABLE tempo( "
                    + id_hw + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + SSubject + " TEXT NOT NULL, "
                    + Homework+" TEXT NOT NULL, "
                    + Day+ " TEXT NOT NULL,"
                    + Month+" TEXT NOT NULL,"
                    + Year+" TEXT NOT NULL,"
                    + Selected+" TEXT NOT NULL,"
                    + Order+" TEXT NOT NULL"
                    +");");
            //Copying old values into tempo
            db.execSQL("INSERT INTO tempo SELECT "+id_hw+","+SSubject+","+Homework+","+Day+","+Month+","+Year+","+Selected+","+Order+" FROM "
                    +table_hw);
            //Deleting the old table..
            db.execSQL("DROP TABLE "+table_hw);
            //Recreate the old table with the new Lessons field..
            db.execSQL("CREATE TABLE "+table_hw+"( "
                    + id_hw + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + SSubject + " TEXT NOT NULL, "
                    + Homework+" TEXT NOT NULL, "
                    + Day+ " TEXT NOT NULL,"
                    + Month+" TEXT NOT NULL,"
                    + Year+" TEXT NOT NULL,"
                    + Selected+" TEXT NOT NULL,"
                    + Order+" TEXT NOT NULL,"
                    + Lessons+" TEXT"
                    +");");
            //Copying the values from tempo into homeworksTable, passing the lessons value as null
            db.execSQL("INSERT INTO "+table_hw+" SELECT "+id_hw+","+SSubject+","+Homework+","+Day+","+Month+","+Year+","+Selected+","+Order+","+null+" FROM tempo");
            //Delete tempo and keep the new homeworksTable..
            db.execSQL("DROP TABLE tempo");

        }
        c.close();
     }
    }
    public void addHW(Homework hw){
        //A Method to add some homework..
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(SSubject,hw.getSubject());
        cv.put(Homework,hw.getAssignment());
        cv.put(Day,hw.getDay());
        cv.put(Month,hw.getMonth());
        cv.put(Year,hw.getYear());
        // Precondition: selected must be non-null, since toString is called on it; both
        // field-setting constructors of Homework set it to false.
        cv.put(Selected,hw.isSelected().toString());
        cv.put(Order,hw.getOrder());
        cv.put(Lessons,hw.getLessons());
        db.insert(table_hw, null, cv);
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }
    public List<Homework> getHWs(){
        SQLiteDatabase db=this.getReadableDatabase();
        // Ordering is a TEXT column, so rows sort as strings: an ordering of "10" comes before
        // "9".
        Cursor c= db.rawQuery("SELECT"+"*"+"FROM"+" "+table_hw+" "+"ORDER BY"+" "+Order+" "+"ASC",null);
        List<Homework> list=new LinkedList<Homework>();
        while (c.moveToNext()){
            Homework hw=new Homework();
            // Columns are read by the position CREATE gives them: 0 is id, 1 subject through 5
            // year, 6 selected and 8 lessons, which is null for rows copied by onUpgrade.
            hw.setId(Integer.parseInt(c.getString(0)));
            hw.setSubject(c.getString(1));
            hw.setAssignment(c.getString(2));
            hw.setDay(c.getString(3));
            hw.setMonth(c.getString(4));
            hw.setYear(c.getString(5));
            hw.setSelected(Boolean.valueOf(c.getString(6)));
            hw.setLessons(c.getString(8));
            list.add(hw);
        }
        c.close();
        db.close();
        return list;
    }
    public void deleteIt(Homework hw){
        //Deletes the homework whose fields all match
        SQLiteDatabase db=this.getWritableDatabase();
        Log.e("DELETEIT CALLED","TRUE");
        // Matches on subject, assignment, date and ordering but not on id, selected or lessons, so
        // every row sharing those six values is deleted.
        db.delete(table_hw,SSubject+" =? AND "+Homework+" =? AND "+Day+" =? AND "+Month+" =? AND "+Year+" =? AND "+Order+" =?",new String[]{hw.getSubject(),hw.getAssignment(),hw.getDay(),hw.getMonth(),hw.getYear(),hw.getOrder()});
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }

    public void deleteIt2(Homework hw) {
        SQLiteDatabase db=this.getWritableDatabase();
        // Deletes exactly the row with this id; the Homework must carry the id set when it was
        // read through getHWs.
        db.delete(table_hw,id_hw+" =?",new String[]{String.valueOf(hw.getId())});
        db.close();
        Log.e("DELETED ID",""+hw.getId());
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }

    public void UpdateState(Homework hw, Boolean selected) {
        //Stores the selected state of the homework
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(Selected,selected.toString());
        db.update(table_hw,cv,id_hw+" =?",new String[]{String.valueOf(hw.getId())});
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }
    /**
     * Each pass calls getHWs again, which re-queries the table; the result is then reversed, so
     * selected homework comes out in descending ordering.
     */
    public List<Homework> getSelected(){
        List<Homework> list=new LinkedList<Homework>();
        for (int i=0;i<getHWs().size();i++){
            if(getHWs().get(i).isSelected()){
                list.add(getHWs().get(i));
            }
        }
        Collections.reverse(list);
        return list;
    }
    /**
     * Keeps the ascending ordering of getHWs.
     */
    public List<Homework> getUnselected(){
        List<Homework> list=new ArrayList<Homework>();
        for (int i=0;i<getHWs().size();i++){
            if(!getHWs().get(i).isSelected()){
                list.add(getHWs().get(i));
            }
        }
        return list;
    }

    public void deleteSelected() {
        SQLiteDatabase db=this.getWritableDatabase();
        // String.valueOf(true) gives "true", the same text that addHW and UpdateState write for a
        // selected entry.
        db.delete(table_hw,Selected+" =?",new String[]{String.valueOf(true)});
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();

    }

    /**
     * Overwrites every stored field of row oldId with values from newer, except that the selected
     * flag comes from oldSelected rather than from newer.
     */
    public void update(Homework newer,int oldId,Boolean oldSelected) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put(Homework,newer.getAssignment());
        cv.put(SSubject,newer.getSubject());
        cv.put(Day,newer.getDay());
        cv.put(Month,newer.getMonth());
        cv.put(Year,newer.getYear());
        cv.put(Order,newer.getOrder());
        cv.put(Selected,String.valueOf(oldSelected));
        cv.put(Lessons,newer.getLessons());
        db.update(table_hw,cv,id_hw+" =?",new String[]{String.valueOf(oldId)});
        db.close();

        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }

    public void deleteBySubject(String Subject){
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes every homework whose subject text equals the argument.
        db.delete(table_hw,SSubject + " =?",new String[]{Subject});
        db.close();
        BackupManager bm=new BackupManager(ctx);
        bm.dataChanged();
    }

    /**
     * Reads all rows sorted by subject and keeps those dated one day after now; day, month and
     * year must be numeric strings, since each is parsed with Integer.parseInt and a non-numeric
     * value throws NumberFormatException.
     */
    public List<Homework> getHwsForTommorow() {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor c= db.rawQuery("SELECT"+"*"+"FROM"+" "+table_hw+" "+"ORDER BY"+" "+SSubject+" "+"ASC",null);
        List<Homework> list=new LinkedList<Homework>();
        while (c.moveToNext()){
            Homework hw=new Homework();
            hw.setId(Integer.parseInt(c.getString(0)));
            hw.setSubject(c.getString(1));
            hw.setAssignment(c.getString(2));
            hw.setDay(c.getString(3));
            hw.setMonth(c.getString(4));
            hw.setYear(c.getString(5));
            hw.setSelected(Boolean.valueOf(c.getString(6)));
            hw.setLessons(c.getString(8));
            list.add(hw);
        }
        c.close();
        db.close();
        List<Homework> results=new ArrayList<>();
        Calendar calendar=Calendar.getInstance();
        // Adding one day lets Calendar roll over month and year ends, so the comparison below
        // needs no special case for them.
        calendar.add(Calendar.DATE,1);
        for(int i=0;i<list.size();i++){
            int day=Integer.parseInt(list.get(i).getDay());
           int mon=Integer.parseInt(list.get(i).getMonth());
            int year=Integer.parseInt(list.get(i).getYear());
            if(day==calendar.get(Calendar.DATE)){
                // Calendar.MONTH counts from 0, so a stored month of "3" matches when it returns
                // 2.
                if(mon==calendar.get(Calendar.MONTH)+1){
                    if(year==calendar.get(Calendar.YEAR)){
                        results.add(list.get(i));
                        Log.e("HW FOR TOMMOROW",list.get(i).getAssignment());
            }
        }
       }
            }
     return results;
    }
}
