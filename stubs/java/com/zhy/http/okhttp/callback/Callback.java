// Stand-in for okhttputils (com.zhy:okhttputils, not served): its Callback.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * validateReponse and parseNetworkResponse run off the main thread; inProgress, onError and
 * onResponse run on it.
 */
public abstract class Callback<T> {

    /** Download progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Whether the response is good enough to parse; by default a 2xx status. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Turns the response into the result. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** The request failed, was rejected by validateReponse, or could not be parsed. */
    public abstract void onError(Call call, Exception e, int id);

    /** The parsed result. */
    public abstract void onResponse(T response, int id);
}
