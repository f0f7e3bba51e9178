/*
 * Reads rows from an Android content provider into model objects. A subclass sets contentUri and
 * implements fromCursor. queryList then queries contentUri, builds the list through readAll and
 * closes the cursor. setContentUri must run before queryList, because query passes contentUri
 * straight to the ContentResolver.
 */
package com.melvovan.odbc.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentQueryDao<T> {

    protected Context context;
    protected Uri contentUri;

    public ContentQueryDao(Context context) {
        this.context = context;
    }

    public void setContentUri(Uri uri) {
        contentUri = uri;
    }

    public abstract T fromCursor(Cursor cr);

    /**
     * Returns null only for a null cursor. An empty cursor gives an empty list, and rows that
     * fromCursor maps to null are skipped.
     */
    public List<T> readAll(Cursor cursor) {
        if (cursor == null)
            return null;
        List<T> res = new ArrayList<T>();
        if (cursor.moveToFirst()) {
            do {
                T item = fromCursor(cursor);
                if (item != null) {
                    res.add(item);
                }
            } while (cursor.moveToNext());
        }
        return res;
    }

    public List<T> queryList(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cr = query(contentUri, projection, selection, selectionArgs, sortOrder);

        // A null or already closed cursor makes the result null, which callers must tell apart
        // from an empty list.
        if (cr != null && !cr.isClosed()) {
            List<T> res = readAll(cr);
            closeCursor(cr);
            return res;
        }
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public void closeCursor(Cursor cr) {
        if (cr != null && !cr.isClosed()) {
            cr.close();
        }
    }


}
