/*
 * Names the historycode.db database at version 1 and creates its single table the first time the
 * database is opened.
 */
package com.zalmetia.agold.agoldscanning.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设置数据库历史二维码存储的表格结构
 */
public class QcodeSQLiteOpenHelper extends SQLiteOpenHelper {

    public QcodeSQLiteOpenHelper(Context context) {
        // name数据库名称，factory游标工厂，默认null是系统创建游标工厂，version版本号
        // int version用来控制数据库的版本号；值越大，数据库的版本就会越高
        super(context, "historycode.db", null, 1);
    }

    //创建数据库表
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // QcodeDao reads the columns by index in this order: id, codestr, date, image.
        // Autoincrement keeps deleted ids from being reused.
        sqLiteDatabase.execSQL("create table historycode (id integer primary key autoincrement,codestr varchar(100),date varchar(40),image BLOB)");
    }

    /**
     * Empty, so raising the version would leave the existing table and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
