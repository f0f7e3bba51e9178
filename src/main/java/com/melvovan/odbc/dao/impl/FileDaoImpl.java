/*
 * Lists files from the media store's Files table, either all of them or by category. Each category
 * maps to file extensions, which buildExtensionFilter turns into a LIKE selection on the path. The
 * BigFile category instead filters on size. queryList runs the query and passes each row through
 * fromCursor, which fills a FileModel from the cursor and checks the path on disk.
 */
package com.melvovan.odbc.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import lib.core.common.util.StringUtil;

public class FileDaoImpl extends ContentQueryDao<FileModel> {

    /**
     * Filled once by the static block below. Other has no entry, so a lookup for it returns null
     * and the category is left unfiltered.
     */
    public static final HashMap<FileCategory, String[]> categoryExtensions = new HashMap<>();

    public FileDaoImpl(Context context, boolean isLocal) {
        super(context);
        selectStorage(isLocal);
    }

    /**
     * Chooses the volume for later queries. true gives the "internal" Files URI and false gives
     * "external", so the choice must be made before queryList.
     */
    public void selectStorage(boolean isLocal) {
        if (isLocal)
            setContentUri(MediaStore.Files.getContentUri("internal"));
        else
            setContentUri(MediaStore.Files.getContentUri("external"));
    }

    /**
     * Requires the _id, display name, data, size and both date columns, or getColumnIndexOrThrow
     * throws; the MIME type column is optional. The null projection used by queryByCategory
     * returns all columns. Dates are stored raw as read from the cursor.
     */
    @Override
    public FileModel fromCursor(Cursor cr) {
        FileModel info = new FileModel();
        info.mID = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
        info.mShowName = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
        info.mPath = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
        info.mSize = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));

        info.mModifiedDate = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
        info.mAddedDate = cr.getLong(cr.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED));

        int mimeTypeIndex = cr.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
        if (mimeTypeIndex > -1)
            info.mType = cr.getString(mimeTypeIndex);

        // A null path becomes "" so that new File and the StringUtil calls below get a string.
        info.mPath = info.mPath == null ? "" : info.mPath;

        File f = new File(info.mPath);
        // Directory rows return null, which readAll skips, so only non-directories reach the list.
        if (f.isDirectory()) {
            return null;
        }
        info.bDirectory = f.isDirectory();
        if (f.exists()) {
            info.bExist = true;
            info.bCanDelete = f.canWrite();
            // A size of zero or less from the media store falls back to the on-disk length, and
            // only when the file exists.
            if (info.mSize <= 0) {
                info.mSize = f.length();
            }
        } else {
            info.bExist = false;
            info.bCanDelete = false;
        }

        // An empty display name is replaced by the file name taken from the path.
        if (StringUtil.isEmpty(info.mShowName)) {
            info.mShowName = StringUtil.getFileName(info.mPath);
        }
        if (!StringUtil.isEmpty(info.mPath)) {
            info.mExt = StringUtil.getExtension(info.mPath);
        }
        return info;
    }


    /**
     * A null category returns null. Every other category returns the queryList result sorted by
     * modification date, newest first.
     */
    public List<FileModel> queryByCategory(FileCategory category) {
        if (category == null) {
            return null;
        }

        if (category == FileCategory.BigFile) {
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
            // Bound through selectionArgs. 10485760 is 10 × 1024 × 1024 bytes.
            String selection = MediaStore.Files.FileColumns.SIZE + " >= ?";
            // files of 10 MB or more count as big files
            String[] selectionArgs = new String[]{String.valueOf(10485760L)};

            return queryList(null, selection, selectionArgs, sortOrder);
        } else {
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
            // For Other, extensions is null, the selection is null, and the query returns every row
            // of the volume, newest first.
            String[] extensions = categoryExtensions.get(category);
            String selection = buildExtensionFilter(extensions);
            return queryList(null, selection, null, sortOrder);
        }
    }


    /**
     * Builds an OR of case-insensitive suffix matches on the path column. For example,
     * {"doc","docx"} gives "(_data LIKE ('%.doc') COLLATE NOCASE OR _data LIKE ('%.docx') COLLATE
     * NOCASE)". A null or empty array returns null, which means no WHERE clause.
     */
    public String buildExtensionFilter(String[] extensions) {
        if ((extensions != null) && (extensions.length != 0)) {
            StringBuilder sb = new StringBuilder();

            sb.append("(");

            for (int i = 0; i < extensions.length; i++) {
                sb.append(MediaStore.Files.FileColumns.DATA);
                // The extension is placed directly into the SQL text, so each entry is written out
                // as given.
                sb.append(" LIKE ('%." + extensions[i] + "') COLLATE NOCASE");
                if (i != extensions.length - 1) {
                    sb.append(" OR ");
                }
            }

            sb.append(")");

            return sb.toString();
        }
        return null;
    }

    /**
     * Every value except Other and BigFile has an entry in categoryExtensions. BigFile is handled
     * by size in queryByCategory.
     */
    public enum FileCategory {
        Doc, Ppt, Xls, Txt, Pdf, Epub, Zip, Apk, Chm, Html,
        Cbc, Cbr, Cbz, Djvu, Fb2, Lit, Lrf, Mobi, Odt, Pdb, Pml, Prc, Rb, Rtf, Snb, Tcr,
        Other, BigFile;
    }

    static {
        categoryExtensions.put(FileCategory.Doc, new String[]{"doc", "docx"});
        categoryExtensions.put(FileCategory.Ppt, new String[]{"ppt", "pptx"});
        categoryExtensions.put(FileCategory.Xls, new String[]{"xls", "xlsx"});
        categoryExtensions.put(FileCategory.Txt, new String[]{"txt"});
        categoryExtensions.put(FileCategory.Pdf, new String[]{"pdf"});
        categoryExtensions.put(FileCategory.Epub, new String[]{"epub"});
        categoryExtensions.put(FileCategory.Zip, new String[]{"zip", "rar", "7z", "gz"});
        categoryExtensions.put(FileCategory.Apk, new String[]{"apk"});
        categoryExtensions.put(FileCategory.Chm, new String[]{"chm"});
        categoryExtensions.put(FileCategory.Html, new String[]{"html", "htm"});

        categoryExtensions.put(FileCategory.Cbc, new String[]{"cbc"});
        categoryExtensions.put(FileCategory.Cbr, new String[]{"cbr"});
        categoryExtensions.put(FileCategory.Cbz, new String[]{"cbz"});
        categoryExtensions.put(FileCategory.Djvu, new String[]{"djvu"});
        categoryExtensions.put(FileCategory.Fb2, new String[]{"fb2"});
        categoryExtensions.put(FileCategory.Lit, new String[]{"lit"});
        categoryExtensions.put(FileCategory.Lrf, new String[]{"lrf"});
        categoryExtensions.put(FileCategory.Mobi, new String[]{"mobi"});
        categoryExtensions.put(FileCategory.Odt, new String[]{"odt"});
        categoryExtensions.put(FileCategory.Pdb, new String[]{"pdb"});

        categoryExtensions.put(FileCategory.Pml, new String[]{"pml"});
        categoryExtensions.put(FileCategory.Prc, new String[]{"prc"});
        categoryExtensions.put(FileCategory.Rb, new String[]{"rb"});
        categoryExtensions.put(FileCategory.Rtf, new String[]{"rtf"});
        categoryExtensions.put(FileCategory.Snb, new String[]{"snb"});
        categoryExtensions.put(FileCategory.Tcr, new String[]{"tcr"});

        // queryByCategory takes its size branch before this map is read, so this empty array does
        // not affect BigFile queries.
        categoryExtensions.put(FileCategory.BigFile, new String[0]);
    }
}
