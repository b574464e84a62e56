/*
 * Creates the local SQLite database file user.db at schema version 1 with four tables: users with
 * a code, username and password; message lists and message details, each stored as a JSON string
 * with a save time; and transfer messages keyed by session id. Each table has an auto-increment
 * integer id.
 */
package com.norvevik.customer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**创建user数据库
 *
 */
public class MyOpenHelper extends SQLiteOpenHelper {


    public MyOpenHelper(Context context) {
        super(context, "user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when user.db does not exist yet, so these
        // statements are not re-run against an existing file.
        String sql = "CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT , code varchar , username varchar , password varchar)";

        db.execSQL(sql);
        String sql1 = "CREATE TABLE messagelists (id INTEGER PRIMARY KEY AUTOINCREMENT , messagelist varchar , stringjson varchar , savetime varchar)";

        db.execSQL(sql1);
        String sql2 = "CREATE TABLE messagedetails (id INTEGER PRIMARY KEY AUTOINCREMENT , msgid varchar , stringjson varchar , savetime varchar)";

        db.execSQL(sql2);
        String sql3 = "CREATE TABLE tranfermessage (id INTEGER PRIMARY KEY AUTOINCREMENT , sessionId varchar , stringjson varchar )";

        db.execSQL(sql3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
