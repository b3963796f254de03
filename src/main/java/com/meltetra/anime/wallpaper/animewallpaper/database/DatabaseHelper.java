/*
 * Creates and versions the local SQLite database WALLPAPER.DB. It holds one FAV_IMAGES table of
 * favorite images, with id, path, name and desc columns.
 */
package com.meltetra.anime.wallpaper.animewallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context) {
        // A null cursor factory uses the default cursors. Raising the version number from 1
        // triggers onUpgrade on devices that already have the database.
        super(context, "WALLPAPER.DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        // id has no primary key or unique constraint, so the same id can be stored more than once.
        sb.append("create table ").append("FAV_IMAGES").append("(id INTEGER,path TEXT NOT NULL,name TEXT NOT NULL,desc TEXT);");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored favorite and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS FAV_IMAGES");
        onCreate(db);
    }
}
