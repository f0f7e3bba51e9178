/*
 * Public mutable fields with no logic; callers set and read them directly.
 */
package com.melvovan.odbc.model;

/**
 * Fields every listed item has: its id in the media store, the name shown, and whether the file
 * exists and may be deleted.
 */
public class BaseItem {

    public String mID;

    public String mShowName;

    public boolean bExist;

    public boolean bCanDelete;
}
