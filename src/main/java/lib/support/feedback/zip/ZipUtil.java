/*
 * Writes a zip by walking each given path recursively. A folder becomes an entry ending in '/'
 * followed by its contents, and files are copied in 8 KB chunks. Entry names start at the given
 * path's own name.
 */
package lib.support.feedback.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders into one zip file.
 */
public class ZipUtil {

    /**
     * Zips each path (a folder with everything under it) into zipPath, entries named from the
     * path's own name down, e.g. "Logs/2024-01-02.log". Missing paths are skipped. False when the
     * zip could not be written.
     */
    public static boolean zip(String[] paths, String zipPath) {
        File zipFile = new File(zipPath);
        // Creates the zip's folders first so FileOutputStream can create the file.
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    // The starting name is only the path's last part, so two given paths with the
                    // same last name give equal entry names. ZipOutputStream then throws a
                    // ZipException, which is an IOException, and zip returns false.
                    add(out, file, file.getName());
                }
            }
            // Also true when no given path existed.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing '/' marks a folder entry, so empty folders are kept in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null for an unreadable folder. Its contents are then skipped, not
            // treated as an error.
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end. Only the count actually read is written, so the
            // last, partly filled buffer adds no stray bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.closeEntry();
    }
}
