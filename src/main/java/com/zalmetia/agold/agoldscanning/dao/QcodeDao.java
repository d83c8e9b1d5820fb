/*
 * Stores and reads scanned QR code history rows in the historycode table, which
 * QcodeSQLiteOpenHelper defines. Each method gets a writable database from the helper, keeps it in
 * the shared sd field, runs one statement or query, and closes it before returning, so no
 * connection stays open between calls. Queries copy cursor columns by position into QCode objects.
 * The list query leaves out the image column, and only the detail query reads it.
 */
package com.zalmetia.agold.agoldscanning.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmetia.agold.agoldscanning.domain.QCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存历史二维码的表所对应的各种操作
 */
public class QcodeDao {
    /**
     * Created once per DAO and asked for a database on every call.
     */
    private QcodeSQLiteOpenHelper helper;
    /**
     * Reassigned and closed by each method, so it holds no usable connection between calls.
     */
    private SQLiteDatabase sd;

    public QcodeDao(Context context) {
        helper = new QcodeSQLiteOpenHelper(context);
    }

    /**
     * 往数据库插入一条数据
     *
     * @param codestr    对应历史二维码列表中字符串String，扫描的二维码内容
     * @param date       对应历史二维码列表中的日期
     * @param barCodeImg 对应历史二维码列表中的日期对应的图片的二进制字节，扫描的二维码所对应的图片
     */
    public void insertData(String codestr, String date, byte[] barCodeImg) {
        sd = helper.getWritableDatabase();
        if (sd.isOpen()) {
            ContentValues value = new ContentValues();
            value.put("codestr", codestr);
            value.put("date", date);
            value.put("image", barCodeImg);
            // The id column is filled by autoincrement, so the returned row id is not needed here.
            sd.insert("historycode", null, value);
            sd.close();
        }
    }

    /**
     * 删除一条数据
     *
     * @param id 对应表格的id号
     */
    public void deleteData(int id) {
        sd = helper.getWritableDatabase();
        if (sd.isOpen()) {
            // The id is passed as a bound argument for the placeholder. An id that matches no row
            // deletes nothing and raises no error.
            sd.execSQL("delete from historycode where id=?;", new Integer[]{id});
            sd.close();
        }
    }

    /**
     * 查询表所有的数据，不包含BarCodeImg
     *
     * @return 返回表所有的数据码，不包含barCodeImg解码图片；表为空时返回null
     */
    public List<QCode> queryAllDatas() {
        sd = helper.getWritableDatabase();
        if (sd.isOpen()) {
            String sql = "select id,codestr,date from historycode;";
            Cursor cursor = sd.rawQuery(sql, null);
            // An empty table falls through to the code below and returns null, not an empty list,
            // so callers must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                List<QCode> qcodeList = new ArrayList<>();
                // Each row is put at index 0, so the list ends up in reverse cursor order. For
                // example, cursor rows with ids 1, 2, 3 give a list of 3, 2, 1.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String codestr = cursor.getString(1);
                    String date = cursor.getString(2);
                    QCode qcode = new QCode();
                    qcode.setId(id);
                    qcode.setCodestr(codestr);
                    qcode.setDate(date);

                    // 插到最前面，使后插入的记录排在列表前面
                    qcodeList.add(0, qcode);
                }
                cursor.close();
                sd.close();
                return qcodeList;
            }
            cursor.close();
            sd.close();
        }
        return null;
    }

    /**
     * 返回所查询的id的行的所有数据，包含barCodeImg解码图片
     *
     * @param id 要查询的对应行的id
     * @return 返回对应id的值，包含了图片，如果该id在表中不存在则返回null
     */

    public QCode queryDetailById(int id) {
        sd = helper.getWritableDatabase();
        if (sd.isOpen()) {
            String sql = "select id,codestr,date,image from historycode where id=?;";
            // rawQuery binds arguments as strings. SQLite compares "5" with the integer id column
            // numerically because of the column's type affinity.
            Cursor cursor = sd.rawQuery(sql, new String[]{"" + id});
            if (cursor != null && cursor.getCount() > 0) {
                QCode qcode = new QCode();
                // id is the primary key, so at most one row matches and only the first is read.
                if (cursor.moveToFirst()) {
                    int id1 = cursor.getInt(0);
                    String codestr = cursor.getString(1);
                    String date = cursor.getString(2);
                    // A row inserted with a null image gives a null array here.
                    byte barcode[] = cursor.getBlob(3);
                    qcode.setId(id1);
                    qcode.setCodestr(codestr);
                    qcode.setDate(date);
                    qcode.setBarCodeImg(barcode);
                }
                cursor.close();
                sd.close();
                return qcode;
            }
            cursor.close();
            sd.close();
        }
        return null;
    }
}
