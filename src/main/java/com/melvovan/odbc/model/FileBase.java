/*
 * Shared fields for a media-store file entry. ImageDaoImpl converts mModifiedDate and mAddedDate,
 * while FileDaoImpl stores them raw.
 */
package com.melvovan.odbc.model;

public class FileBase extends BaseItem {

    public boolean select;

    /**
     * 数据库Group ID
     */
    public long mGroupID;

    /**
     * MIME Type
     */
    public String mType;

    /**
     * 文件大小
     */
    public long mSize;

    public long mModifiedDate;
    public long mAddedDate;
    public String mPath;
    /**
     * item所在group的位置
     */
    public int mPosition;
}
