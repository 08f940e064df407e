/*
 * Stores audio file paths keyed by an lno string in one SQLite table, audio_files, which has an
 * autoincrement _id. Callers add a row with insertAudioPath, look up a path with findPathByLno,
 * and remove rows by lno or all at once. Each call opens the database through the helper, which
 * creates the table on first use.
 */
package com.ralsaria.bncx;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 声音文件音频库
 */
public class DBHelper extends SQLiteOpenHelper {
    //数据库名
    private static final String DB_NAME = "my_database";

    public static final String TABLE_NAME_USERS = "audio_files";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LNO = "lno";
    public static final String COLUMN_PATH = "path";
    // 数据库版本
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表的sql语句
        String sql = " create table "+ TABLE_NAME_USERS+" ("+COLUMN_ID+" integer primary key autoincrement, "+COLUMN_LNO+" text, "+COLUMN_PATH+" text)";
        // onCreate runs only when the database file does not exist yet, so a change to this schema
        // does not reach devices that already have the table.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 插入一条数据，返回值为最后插入的行号是否为-1
     *
     */

    public boolean insertAudioPath(String lno, String path) {
        // The result means failure: it stays true unless a row id other than -1 is read back, so
        // false means the insert succeeded.
        boolean isFailed = true;
        //插入一条数据
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into "+TABLE_NAME_USERS+"("+COLUMN_LNO+","+COLUMN_PATH+") values(?,?)";
        //执行语句
        db.execSQL(sql,new Object[]{lno,path});
        //获取最后插入的行数
        sql = "select last_insert_rowid() from "+TABLE_NAME_USERS;
        // last_insert_rowid() with FROM audio_files returns one row per table row, all holding the
        // same value; only the first is read.
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            int rowNumber = cursor.getInt(0);
            if (rowNumber == -1) {
                isFailed = true;
            } else {
                isFailed = false;
            }
        }
        return isFailed;
    }

    /**
     * 根据lno删除数据
     */
    public boolean deleteDataByLno(String lno) {
        SQLiteDatabase db = getWritableDatabase();
        // lno has no unique constraint, so every row with that lno is deleted; the result is true
        // when at least one row was removed.
        int count = db.delete("audio_files","lno=?",new String[]{lno});
        return count>0;
    }


    public  boolean deleteAudioPath(){
        // A null where clause removes all rows; the result is false when the table was already
        // empty.
        return getWritableDatabase().delete(TABLE_NAME_USERS, null, null) > 0;
    }

    /**
     * 根据lno查找音频路径
     */
    public String findPathByLno(String lno) {
        SQLiteDatabase db = getReadableDatabase();
        String name = null;
        Cursor cursor = db.query("audio_files",null,"lno=?",new String[]{lno},null,null,null);
        // When several rows share the lno, only the first one the query returns is used; null is
        // returned when none match.
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("path"));
        }

        return name;
    }
}
