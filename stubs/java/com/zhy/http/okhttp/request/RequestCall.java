// Stand-in for okhttputils (com.zhy:okhttputils, not served): its RequestCall, on okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import com.zhy.http.okhttp.callback.Callback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. execute(callback) runs it off the main thread: the callback validates the
 * response and parses it there, and gets the result or the error on the main thread.
 */
public class RequestCall {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Unlike okhttputils, this stub never calls the callback's onBefore before sending or its
     * onAfter after onResponse or onError, and it sends every request on one default OkHttpClient
     * instead of the library's configured client.
     */
    public void execute(final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A rejected response stays open, so onError can still read its body.
                    if (!callback.validateReponse(response, id)) {
                        sendError(callback, call,
                                new IOException("request failed, response code: " + response.code()), response);
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, id);
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(callback, call, e, response);
                }
            }
        });
    }

    private void sendError(final Callback callback, final Call call, final Exception e, final Response response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                if (response != null) {
                    response.close();
                }
            }
        });
    }
}
