/*
 * Stores login and chat data in the SQLite database from MyOpenHelper, across four tables: user,
 * messagelists, messagedetails and tranfermessage. Every method opens the database, runs one
 * statement or query, and closes it before returning, so no handle is kept between calls. Inserts
 * and updates pass their values as bound ? arguments. Queries turn every row into a bean and treat
 * the stringjson text as opaque.
 */
package com.norvevik.customer.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvevik.customer.bean.MessageDetail;
import com.norvevik.customer.bean.MessageList;
import com.norvevik.customer.bean.TransferBean;
import com.norvevik.customer.bean.User;
import com.norvevik.customer.db.MyOpenHelper;

import java.util.ArrayList;

/**
 * File: UserDao.java
 * Description: 数据库--小库
 */
public class UserDao {
    /**
     * There is one helper per DAO, and each method asks it for a fresh readable or writable
     * database.
     */
    MyOpenHelper helper;
    public UserDao(Context context){
        helper = new MyOpenHelper(context);
    }

    /**
     * 新增用户
     * @param code
     * @param username
     * @param password
     */
    public void insert(String code, String username, String password) {
        // Nothing stops a second user row, so calling this twice keeps both, and query returns
        // whichever row the cursor reads last.
        SQLiteDatabase database = helper.getWritableDatabase();
        String sql = "insert into user (code ,username ,password ) values " +
                        "(? , ?, ? )";
        database.execSQL(sql, new Object[]{code, username, password});
        database.close();
    }

    /**
     * 删除用户
     */
    public void delete() {
        SQLiteDatabase database = helper.getWritableDatabase();
        // No where clause, so every stored user is removed.
        String sql = "delete from user";
        database.execSQL(sql);
        database.close();
    }
   /**
    * 查询用户
    *
    */
    public User query() {
        // Stays null when the table has no rows.
        User user=null;
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "select * from user";
        Cursor cursor = database.rawQuery(sql, null);
        // Each row overwrites user; with rows for ids 1 and 2 read in that order, the result is
        // the id 2 user.
        while (cursor.moveToNext()) {
            // Each column is looked up by name, so the order of the table's columns does not
            // affect the mapping.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            user=new User(id, code , username ,password);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        database.close();
        return user;
    }

    /**
     * 新增会话列表
     * @param messagelist
     * @param stringjson
     * @param savetime
     */
    public void insertmessagelists(String messagelist, String stringjson, String savetime) {
        SQLiteDatabase database = helper.getWritableDatabase();
        String sql = "insert into messagelists (messagelist ,stringjson ,savetime) values " +
                "(? , ?, ? )";
        database.execSQL(sql, new Object[]{messagelist, stringjson, savetime});
        database.close();
    }
    /**
     * 查询会话列表
     *
     */
    public ArrayList<MessageList> queryMessageLists() {
        // An empty table gives an empty list, not null, and the other list queries behave the same
        // way.
        ArrayList<MessageList>  ml=new ArrayList<MessageList>();
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "select * from messagelists";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String messagelist = cursor.getString(cursor.getColumnIndex("messagelist"));
            String stringjson = cursor.getString(cursor.getColumnIndex("stringjson"));
            String savetime = cursor.getString(cursor.getColumnIndex("savetime"));
            MessageList messageList=new MessageList(id, messagelist , stringjson ,savetime);
            ml.add(messageList);
        }
        cursor.close();
        database.close();
        return ml;
    }
    /**
     * 修改会话列表
     *  @param sj
     *  @param savetime
     */
    public void updatemessagelists(String sj,String savetime) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Only the row whose messagelist is 'messagealllist' changes; if insertmessagelists never
        // stored that key, the update matches nothing and saves nothing.
        String sql = "update messagelists set stringjson=?,savetime=?" +
                "  where messagelist='messagealllist'";
        // Argument order must follow the placeholders: stringjson first, then savetime.
        database.execSQL(sql, new Object[]{sj, savetime});
        database.close();
    }

    /**
     * 新增消息详情
     * @param msgid
     * @param stringjson
     * @param savetime
     */
    public void insertMessagedetails(String msgid, String stringjson, String savetime) {
        SQLiteDatabase database = helper.getWritableDatabase();
        String sql = "insert into messagedetails (msgid ,stringjson ,savetime) values " +
                "(? , ?, ? )";
        database.execSQL(sql, new Object[]{msgid, stringjson, savetime});
        database.close();
    }

    /**
     * 删除消息详情表
     * @param mj
     */
    public void deleteMessagedetails(String mj) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Removes every row with this msgid, including duplicates left by repeated inserts.
        String sql = "delete from messagedetails where msgid=? ";
        database.execSQL(sql, new Object[]{mj});
        database.close();
    }

    /**
     * 修改消息详情表
     * @param msgid
     * @param sj
     * @param savetime
     */
    public void updateMessagedetails(String msgid, String sj, String savetime) {
        SQLiteDatabase database = helper.getWritableDatabase();
        String sql = "update messagedetails set stringjson=?,savetime=?" +
                "  where msgid=? ";
        // msgid comes last because its placeholder is in the where clause; swapping the order
        // would write the wrong columns.
        database.execSQL(sql, new Object[]{sj, savetime, msgid});
        database.close();
    }


    /**
     * 查询消息详情表
     *
     * @return
     */
    public ArrayList<MessageDetail> queryMessagedetails(){
        ArrayList<MessageDetail> ml = new ArrayList<MessageDetail>();
        SQLiteDatabase database = helper.getReadableDatabase();
        // SQLite matches table names without regard to case, so this reads the messagedetails
        // table.
        String sql = "select * from Messagedetails";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String msgid = cursor.getString(cursor.getColumnIndex("msgid"));
            String stringjson = cursor.getString(cursor.getColumnIndex("stringjson"));
            String savetime = cursor.getString(cursor.getColumnIndex("savetime"));
            MessageDetail md = new MessageDetail(id, msgid, stringjson, savetime);
            ml.add(md);
        }
        cursor.close();
        database.close();
        return ml;
    }

    /**
     * No check for an existing sessionId, so one session can get several rows.
     */
    public void insertTranfer(String sessionId, String stringjson) {
        SQLiteDatabase database = helper.getWritableDatabase();
        String sql = "insert into tranfermessage (sessionId ,stringjson) values " +
                "(? , ?)";
        database.execSQL(sql, new Object[]{sessionId, stringjson});
        database.close();
    }
    /**
     * Maps each row to a TransferBean with id, sessionId and stringjson; this table has no
     * savetime.
     */
    public ArrayList<TransferBean>queryTransferBean(){
        ArrayList<TransferBean> ml = new ArrayList<TransferBean>();
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "select * from tranfermessage";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
            String stringjson = cursor.getString(cursor.getColumnIndex("stringjson"));
            TransferBean md = new TransferBean(id, sessionId, stringjson);
            ml.add(md);
        }
        cursor.close();
        database.close();
        return ml;

    }
    public void deleteTransferBean(String mj) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Deletes all rows for the session, so duplicates from insertTranfer are removed together.
        String sql = "delete from tranfermessage where sessionId=? ";
        database.execSQL(sql, new Object[]{mj});
        database.close();
    }

}
