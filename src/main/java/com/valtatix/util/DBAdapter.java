/*
 * Wraps a SQLite file holding one table of saved stories. The constructor only builds the open
 * helper, and open() must run before any query, insert or delete, because db stays null until
 * then. Inserts take a Story and stamp the current time as the insert date, which getAllTitles
 * sorts on to return the newest 15 rows. Raw query and exec passthroughs run caller-supplied SQL
 * on the same connection, and close() closes through the helper.
 */
package com.valtatix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valtatix.comm.Story;

public class DBAdapter {
    // SQL语句
    private static final String DATABASE_CREATE =
            "create table collect (_id INTEGER PRIMARY KEY,_title TEXT,_info TEXT,_body1 TEXT,_like TEXT,_url TEXT,_imgurl TEXT,_author TEXT,_insertdate TEXT,_date TEXT);";
    private static final String DATABASE_NAME = "story.db";
    public static final String DATABASE_TABLE = "collect";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "_title";
    public static final String KEY_INFO = "_info";
    public static final String KEY_BODY1 = "_body1";
    public static final String KEY_LIKE = "_like";
    public static final String KEY_URL = "_url";
    public static final String KEY_IMGURL = "_imgurl";
    public static final String KEY_AUTHOR = "_author";
    public static final String KEY_INSERTDATE = "_insertdate";
    public static final String KEY_DATE = "_date";

    /**
     * Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade on databases created
     * with an older version.
     */
    private static final int DATABASE_VERSION = 1;

    private Context context = null;
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        P.debug("se", "sql 0001");
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * onCreate runs only when the database file has no schema yet, and creates the single table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            P.debug("se", "sql 0002");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                P.debug("se", "sql 0003");
                db.execSQL(DATABASE_CREATE);
                P.debug("se", "sql 0004");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            P.debug("se", "sql 0005");
            // Only logs the version change; no schema statements run here.
            Log.w("TAG", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            P.debug("se", "sql 0006");
        }
    }

    public synchronized DBAdapter open() {
        P.debug("se", "sql 0007");
        try {
            // getWritableDatabase creates or opens the file, running onCreate when needed. A
            // failure is only logged, and db stays unset if this was the first call.
            db = DBHelper.getWritableDatabase();
            DBHelper.onOpen(db);
            P.debug("se", "sql 0008");
        } catch (Exception e) {
            e.printStackTrace();
            P.debug("se", "sql 0008 excepion" + e.toString());
        }
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deltable() {
        db.delete(DATABASE_TABLE, null, null);
    }

    // 插入数据
    public long my_insert(Story sto) {
        ContentValues initialValues = new ContentValues();
        // The story's own id becomes the primary key, so inserting an id that already exists makes
        // insertOrThrow throw; ishave can check for the id first.
        initialValues.put(KEY_ROWID, sto.id);
        initialValues.put(KEY_TITLE, sto.title);
        initialValues.put(KEY_INFO, sto.info);
        initialValues.put(KEY_BODY1, sto.body1);
        initialValues.put(KEY_LIKE, sto.like);
        initialValues.put(KEY_URL, sto.url);
        initialValues.put(KEY_IMGURL, sto.imgurl);
        initialValues.put(KEY_AUTHOR, sto.author);
        // Insert time in epoch milliseconds, stored as text, used by getAllTitles for newest-first
        // order.
        initialValues.put(KEY_INSERTDATE, System.currentTimeMillis() + "");
        initialValues.put(KEY_DATE, sto.date);

        return db.insertOrThrow(DATABASE_TABLE, null, initialValues);
    }

    public Cursor m_rawQuery(String s, String[] sa) {
        return db.rawQuery(s, sa);
    }

    public void m_execSQL(String s) {
        db.execSQL(s);
    }

    // 删除指定ID的数据
    public boolean deleteTitle(long rowId) {
        // True when at least one row with that id was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    // 按插入时间倒序取出最新的15条
    public Cursor getAllTitles() {
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_TITLE, KEY_INFO, KEY_BODY1, KEY_LIKE, KEY_URL, KEY_IMGURL, KEY_AUTHOR, KEY_INSERTDATE, KEY_DATE}, null, null, null, null, KEY_INSERTDATE + " desc", "15");
    }

    public boolean updataPassword(long rowId, String password, String address) {
        boolean isok = false;
        try {
            ContentValues args = new ContentValues();
            isok = db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
        } catch (Exception o) {
            o.printStackTrace();
        }
        return isok;

    }

    public boolean ishave(String sid) {
        boolean isok = false;
        try {
            // The id is passed as a bound parameter. Any query error is logged and reported as
            // false.
            Cursor cu = db.query(DATABASE_TABLE, new String[]{KEY_ROWID}, KEY_ROWID + "=?", new String[]{"" + sid}, null, null, null);
            isok = cu.getCount() > 0 ? true : false;
            cu.close();
        } catch (Exception o) {
            o.printStackTrace();
        }
        return isok;
    }

    public boolean updateTitle(long rowId, String username, String password,
                               String simid, String address) {
        ContentValues args = new ContentValues();
        return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
}
