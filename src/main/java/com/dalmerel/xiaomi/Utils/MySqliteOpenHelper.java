/*
 * Creates the local SQLite file at schema version 1 with one table, bookhuancun, holding a cached
 * copy of each book's metadata under an autoincrement _id.
 */
package com.dalmerel.xiaomi.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper {
    public MySqliteOpenHelper(Context context) {
        //上下文 数据库名称  游标工厂null使用默认的  版本号
        super(context, "kuaiduxiaoshuo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table bookhuancun " +
                "(_id integer primary key autoincrement," +
                "bookid text," +
                "bookname text," +
                "lastchapter text," +
                "lastupdate text," +
                "author text," +
                "intro text," +
                "progress text," +
                "sortname text," +
                "cover text," +
                "chid text," +
                "indexsize text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
