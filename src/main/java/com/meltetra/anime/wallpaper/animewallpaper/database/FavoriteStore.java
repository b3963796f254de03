/*
 * Wraps the FAV_IMAGES table to add, check, list and remove favorites. open must be called before
 * any other method, because it creates the helper and the writable database the rest use. close
 * releases them through the helper. queryAll returns a cursor already moved to its first row, and
 * the caller must close it.
 */
package com.meltetra.anime.wallpaper.animewallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FavoriteStore {
    private static final String TAG = "FavoriteStore";
    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public FavoriteStore(Context context) {
        this.context = context;
    }

    public FavoriteStore open() {
        this.helper = new DatabaseHelper(this.context);
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    public void add(int id, String path, String title, String desc) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(id));
        values.put("path", path);
        values.put("name", title);
        values.put("desc", desc);
        this.database.insert("FAV_IMAGES", null, values);
    }

    public boolean exists(String path) {
        Cursor cursor = this.database.query("FAV_IMAGES", new String[]{"id"}, "id= ?", new String[]{path}, null, null, null);
        // The count is read before the cursor is closed, because a closed cursor can't be queried.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void close() {
        this.helper.close();
    }

    /**
     * A null id is ignored. Otherwise every row with that id is deleted, because ids are not
     * unique.
     */
    public void remove(String id) {
        if (id == null) {
            return;
        }
        this.database.delete("FAV_IMAGES", "id= ?", new String[]{id});
    }

    public Cursor queryAll() {
        Cursor cursor = this.database.query("FAV_IMAGES", new String[]{"id", "path", "name", "desc"}, null, null, null, null, null);
        // On an empty table moveToFirst returns false, so callers should check getCount before
        // reading.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
