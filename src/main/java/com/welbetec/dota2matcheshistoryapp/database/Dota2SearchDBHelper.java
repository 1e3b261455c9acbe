package com.welbetec.dota2matcheshistoryapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history: one row of table profile per account id. searched is "true" for the rows
 * that the history shows, and last_edit_time ("yyyy-MM-dd HH:mm:ss") orders them.
 */
public class Dota2SearchDBHelper extends SQLiteOpenHelper {

    public Dota2SearchDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table profile(id text primary key, personaname text, avatar text, "
                + "avatarfull text, searched text, last_edit_time text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists profile;");
        onCreate(db);
    }
}
