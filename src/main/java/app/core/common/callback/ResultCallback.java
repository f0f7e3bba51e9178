/*
 * Single method, so a lambda can be passed wherever a callback is expected.
 */
package app.core.common.callback;

/**
 * Receives the result of an asynchronous call; the result may be null.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
