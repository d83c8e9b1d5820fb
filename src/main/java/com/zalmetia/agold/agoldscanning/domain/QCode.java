/*
 * Holds one history row. QcodeDao fills it from query columns, and the three-argument constructor
 * builds one before an insert. isCheck is not stored in the table and only tracks selection in
 * memory.
 */
package com.zalmetia.agold.agoldscanning.domain;

import java.util.Arrays;

/**
 * 历史二维码记录对应的实体类
 */
public class QCode {
    private int id;//表的id号
    private String codestr;//对应历史二维码列表中字符串String，扫描的二维码内容
    private String date;//对应历史二维码列表中的日期
    private byte[] barCodeImg; //对应历史二维码列表中的日期对应的图片的二进制字节，扫描的二维码所对应的图片
    /**
     * Defaults to false and has no column, so it is lost when a list is read again.
     */
    private boolean isCheck; //是否被选择

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public QCode() {
    }

    /**
     * id stays 0 until it is set from a database row.
     */
    public QCode(String codestr, String date, byte[] barCodeImg) {
        this.codestr = codestr;
        this.date = date;
        this.barCodeImg = barCodeImg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodestr() {
        return codestr;
    }

    public void setCodestr(String codestr) {
        this.codestr = codestr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public byte[] getBarCodeImg() {
        return barCodeImg;
    }

    public void setBarCodeImg(byte[] barCodeImg) {
        this.barCodeImg = barCodeImg;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every image byte, so the output grows with image size. It prints
        // null for objects that came from the list query.
        return "QCode{" +
                "id=" + id +
                ", codestr='" + codestr + '\'' +
                ", date='" + date + '\'' +
                ", barCodeImg=" + Arrays.toString(barCodeImg) +
                ", isCheck=" + isCheck +
                '}';
    }
}
