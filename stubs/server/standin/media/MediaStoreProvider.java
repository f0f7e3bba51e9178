// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: answers
// queries on the Files and Images tables and the Downloads collection (external volume) over the files
// actually present on external storage (Downloads: under Download/), through an in-memory SQLite table
// filled from a walk of that folder on every call. An insert into Downloads creates the file at
// RELATIVE_PATH + DISPLAY_NAME; a row's Uri opens the file for reading and writing.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Uris: {external|internal}/file and {external|internal}/images/media; internal is empty here. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = walk(uri);
        try {
            String where = uri.getPathSegments().contains("images") ? "media_type = 1" : null;
            if (selection != null) {
                where = where == null ? selection : where + " AND (" + selection + ")";
            }
            Cursor c = db.query("files", projection, where, selectionArgs, null, null, sortOrder);
            MatrixCursor out = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                }
                out.addRow(row);
            }
            c.close();
            return out;
        } finally {
            db.close();
        }
    }

    /** The table of the files the Uri's collection holds now; a row's _id is its place in the walk. */
    private static SQLiteDatabase walk(Uri uri) {
        // A row's _id is its place in this walk, so ids shift whenever files are added or removed,
        // unlike Android's MediaStore, whose ids stay with their item.
        List<String> segments = uri.getPathSegments();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER,"
                + " datetaken INTEGER, mime_type TEXT, media_type INTEGER, width INTEGER,"
                + " height INTEGER, bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER)");
        if ("external".equals(segments.get(0))) {
            File root = Environment.getExternalStorageDirectory();
            fill(db, segments.contains("downloads") ? new File(root, Environment.DIRECTORY_DOWNLOADS) : root);
        }
        return db;
    }

    /** A column of the first row in the Uri's collection whose key column has the value, or null. */
    private static String lookUp(Uri uri, String column, String key, String value) {
        SQLiteDatabase db = walk(uri);
        try (Cursor c = db.query("files", new String[]{column}, key + " = ?", new String[]{value}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void fill(SQLiteDatabase db, File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                fill(db, f);
                continue;
            }
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            boolean image = mime != null && mime.startsWith("image/");
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("date_added", f.lastModified() / 1000);
            v.put("datetaken", f.lastModified());
            v.put("mime_type", mime);
            v.put("media_type", image ? 1 : 0);
            v.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
            v.put("bucket_display_name", dir.getName());
            // Every row gets orientation 0, where Android's MediaStore reads an image's
            // orientation from its EXIF data.
            v.put("orientation", 0);
            if (image) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                v.put("width", o.outWidth);
                v.put("height", o.outHeight);
            }
            db.insert("files", null, v);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every Uri, where Android's provider answers the MIME type of the item or
        // collection.
        return null;
    }

    /** Into external/downloads: creates the file (or finds the one there) and answers its row's Uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"external".equals(uri.getPathSegments().get(0)) || !uri.getPathSegments().contains("downloads")) {
            return null;
        }
        // A file already at this path is reused, where Android's MediaStore picks a new unique
        // display name for the inserted item.
        File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                + File.separator + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        String id = lookUp(uri, "_id", "_data", file.getAbsolutePath());
        return id == null ? null : ContentUris.withAppendedId(uri, Long.parseLong(id));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = lookUp(uri, "_data", "_id", uri.getLastPathSegment());
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always returns 0, unlike Android's provider, which removes the
        // matching rows and their files.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and always returns 0, unlike Android's provider, which updates the
        // matching rows.
        return 0;
    }
}
