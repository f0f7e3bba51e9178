package app.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MainHandler is a utility class for managing a handler that runs on the main thread.
 */
public class MainHandler {

    /**
     * Bound to the main looper at class load, so messages posted from any thread run on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the singleton instance of the handler for the main thread.
     * @return The handler instance.
     */
    public static Handler getHandler() {
        return handler;
    }
}
