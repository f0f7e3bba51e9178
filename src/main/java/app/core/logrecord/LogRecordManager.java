/*
 * Keeps one Record per key in the shared map for the life of the process, so every part of the app
 * that asks with the same key reaches the same observers; with is an alias of getRecord.
 */
package app.core.logrecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import app.common.MainHandler;

/**
 * Keyed record channels. A value set on a channel goes to the java.util.Observer objects added
 * to it (addObserver), with the value as the update argument.
 */
public class LogRecordManager {
    /**
     * Guarded by the synchronized getRecord.
     */
    private final Map<String, Record> records = new HashMap<>();

    public static LogRecordManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The channel for the key, made on first use.
     */
    public synchronized Record getRecord(String key) {
        Record record = records.get(key);
        if (record == null) {
            record = new Record();
            records.put(key, record);
        }
        return record;
    }

    public Record with(String key) {
        return getRecord(key);
    }

    public static class Record extends Observable {

        /**
         * Observers are called at once, on the calling thread.
         */
        public void setValue(Object value) {
            // Observable skips notifyObservers while its changed flag is clear, and notifying
            // clears it again, so the flag must be set before each value.
            setChanged();
            notifyObservers(value);
        }

        /**
         * Observers are called on the main thread after delayMillis.
         */
        public void setValueDelayed(final Object value, long delayMillis) {
            // The value is captured now; nothing in this class keeps the posted Runnable, so a
            // delayed value cannot be withdrawn through it.
            MainHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setValue(value);
                }
            }, delayMillis);
        }
    }

    /**
     * The instance is made once, by class initialisation, on the first getInstance call.
     */
    private static class Holder {
        static final LogRecordManager INSTANCE = new LogRecordManager();
    }
}
