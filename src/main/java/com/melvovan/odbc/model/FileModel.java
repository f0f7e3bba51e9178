/*
 * Turns a java.io.File into a listing model, and makes models equal by path so collections can
 * find or remove them by path alone.
 */
package com.melvovan.odbc.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A file or folder. Two models are equal when their paths are equal.
 */
public class FileModel extends FileBase {

    public boolean bDirectory;

    public String mExt;

    /**
     * Builds a model from the file on disk; dates are in seconds like the media store's. Null for
     * a null file.
     */
    public static FileModel fileToModel(File file) {
        if (file == null) {
            return null;
        }
        FileModel model = new FileModel();
        model.mPath = file.getAbsolutePath();
        model.mShowName = file.getName();
        model.bDirectory = file.isDirectory();
        model.bExist = file.exists();
        model.bCanDelete = file.canWrite();
        // A folder's File.length has no defined meaning, so folders always report size 0.
        model.mSize = model.bDirectory ? 0 : file.length();
        // File.lastModified is in milliseconds; dividing by 1000 drops the fraction, e.g. 5500
        // becomes 5.
        model.mModifiedDate = file.lastModified() / 1000;
        // A plain File has no added date, so the modified date stands in for it.
        model.mAddedDate = model.mModifiedDate;
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof FileModel && TextUtils.equals(mPath, ((FileModel) o).mPath);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: two null paths are equal under TextUtils.equals, and both hash
        // to 0.
        return mPath == null ? 0 : mPath.hashCode();
    }
}
