/*
 * Saves and restores whole lists with Java serialization in the app's private files. Each save
 * replaces the file, and load returns the last saved list or null.
 */
package com.pelnemex.common.storage;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists of Serializable objects kept in a private file of the app (Context.openFileOutput).
 */
public class FileStorage {

    /**
     * Replaces the file's content with the list. False when the write fails.
     */
    public static boolean saveList(Context context, List<? extends Serializable> list, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            // Copying into an ArrayList means a serializable concrete list is written, whatever
            // kind of list the caller passed.
            out.writeObject(new ArrayList<>(list));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The saved list, or null when there is no file or it cannot be read.
     */
    public static List<?> loadList(Context context, String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            // Element types are not checked, so callers cast the elements themselves.
            return (List<?>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
