/*
 * Reads images from the media store's Images table on either the internal or external volume. Each
 * row becomes an ImageModel through fromCursor. The method copies the cursor columns, converts the
 * dates with DateUtil.convertTimestamp, checks the file on disk and, on API 16 and above, parses
 * width and height.
 */
package com.melvovan.odbc.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.melvovan.odbc.model.ImageModel;

import java.io.File;

import lib.core.common.util.DateUtil;
import lib.core.common.util.StringUtil;

public class ImageDaoImpl extends ContentQueryDao<ImageModel> {

    /**
     * Image column names. The static block below extends this array at class load.
     */
    private static String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED};
    private static final Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri internalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

    static {
        // On API 16 and above, copies the base columns into an array two longer and appends WIDTH
        // and HEIGHT. For example, the 12 base columns become 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int baseLength = projection.length;
            String[] columns = new String[baseLength + 2];
            System.arraycopy(projection, 0, columns, 0, baseLength);
            columns[baseLength] = MediaStore.Images.Media.WIDTH;
            columns[baseLength + 1] = MediaStore.Images.Media.HEIGHT;
            projection = columns;
        }
    }

    public ImageDaoImpl(Context context, boolean isLocal) {
        super(context);
        selectStorage(isLocal);
    }

    /**
     * true selects INTERNAL_CONTENT_URI and false selects EXTERNAL_CONTENT_URI for later queries.
     */
    public void selectStorage(boolean isLocal) {
        if (isLocal)
            setContentUri(internalUri);
        else
            setContentUri(externalUri);
    }

    /**
     * The cursor must contain the _id, display name, data, size and date columns, and on API 16
     * and above WIDTH and HEIGHT too, or getColumnIndexOrThrow throws.
     */
    @Override
    public ImageModel fromCursor(Cursor cr) {
        long modifiedDate = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
        long addedDate = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

        ImageModel info = new ImageModel();
        info.mID = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        info.mShowName = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        info.mPath = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        info.mSize = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        // The MIME type is optional. When the column is absent, mType keeps its default.
        int mimeTypeIndex = cr.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if (mimeTypeIndex > -1)
            info.mType = cr.getString(mimeTypeIndex);
        info.mModifiedDate = DateUtil.convertTimestamp(modifiedDate);
        info.mAddedDate = DateUtil.convertTimestamp(addedDate);
        // A null path becomes "" so that the File and StringUtil calls get a string.
        info.mPath = info.mPath == null ? "" : info.mPath;

        File f = new File(info.mPath);
        // A missing file gets bExist and bCanDelete false. An existing one is deletable when
        // writable, and a stored size of zero or less is replaced by the file's length.
        if (f.exists()) {
            info.bExist = true;
            info.bCanDelete = f.canWrite();
            if (info.mSize <= 0)
                info.mSize = f.length();
        } else {
            info.bExist = false;
            info.bCanDelete = false;
        }

        if (StringUtil.isEmpty(info.mShowName)) {
            info.mShowName = StringUtil.getFileName(info.mPath);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            String mWidthString = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
            String mHeightString = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));

            // Width and height are read as strings and parsed only when StringUtil.isNumber
            // accepts them; otherwise they become 0.
            info.mWidth = StringUtil.isNumber(mWidthString) ? Long.valueOf(mWidthString) : 0;
            info.mHeight = StringUtil.isNumber(mHeightString) ? Long.valueOf(mHeightString) : 0;
        }
        return info;
    }
}
