package com.calrevel.mobiledialer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the synced contacts (the table named by the "dynamic table name"
 * preference, "allcontact" before the first sync), country codes, the SIP accounts and the
 * one-row status flags served by DBProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mobiledialer.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE allcontact (id INTEGER PRIMARY KEY AUTOINCREMENT,contact_name TEXT,contact_num TEXT,fav TEXT, contact_id TEXT,contactImage TEXT)");
        db.execSQL("CREATE TABLE country_code (strcode TEXT, intcode TEXT)");
        db.execSQL("CREATE TABLE " + DBProvider.ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, wizard TEXT,"
                + " acc_id TEXT, reg_uri TEXT, proxy TEXT, realm TEXT, scheme TEXT, username TEXT, data TEXT, datatype INTEGER,"
                + " transport INTEGER, use_rfc5626 INTEGER, rfc5626_instance_id TEXT)");
        db.execSQL("CREATE TABLE outgoing_filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, account INTEGER)");
        for (String table : DBProvider.FLAG_TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT)");
        }
        db.execSQL("CREATE TABLE " + DBProvider.DID_STATUS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT,"
                + " payment_status TEXT, availabledid_status TEXT, purchasedid_status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs a query; null when it fails.
     */
    public Cursor fetchcalllog(String sql) {
        try {
            return getWritableDatabase().rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Runs a statement that returns no rows.
     */
    public void updatedata(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
