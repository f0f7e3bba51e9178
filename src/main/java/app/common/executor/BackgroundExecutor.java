/*
 * Each tag maps to one pool, made on first request and kept for the life of the process, so calls
 * with the same tag share its threads and waiting tasks are taken in submission order. The
 * getExecutor overloads are only aliases of getInstance.
 */
package app.common.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools for background work: one shared pool, and one pool per tag whose threads carry
 * the tag in their name. Idle threads end after 30 s.
 */
public class BackgroundExecutor {
    private static final String DEFAULT_TAG = "background";
    private static final Map<String, BackgroundExecutor> instances = new HashMap<>();

    private final ThreadPoolExecutor executor;

    private BackgroundExecutor(final String tag) {
        // At least two threads even on a single-core device; core and maximum are equal, so the
        // pool never grows past this count and extra tasks wait in the unbounded queue.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            // Guarded by the synchronized newThread, it numbers threads from 1 within each pool,
            // e.g. "background-1".
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                return new Thread(r, tag + "-" + (++count));
            }
        });
        // Without this, core threads would never time out and every tag's pool would keep its
        // threads alive for good.
        executor.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return getInstance(DEFAULT_TAG);
    }

    /**
     * Synchronized because the HashMap is shared; without the lock, two threads could each make a
     * pool for the same tag.
     */
    public static synchronized BackgroundExecutor getInstance(String tag) {
        BackgroundExecutor instance = instances.get(tag);
        if (instance == null) {
            instance = new BackgroundExecutor(tag);
            instances.put(tag, instance);
        }
        return instance;
    }

    public static BackgroundExecutor getExecutor() {
        return getInstance();
    }

    public static BackgroundExecutor getExecutor(String tag) {
        return getInstance(tag);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Drops the task if it is still queued; a task already running goes on.
     */
    public boolean remove(Runnable task) {
        return executor.remove(task);
    }
}
