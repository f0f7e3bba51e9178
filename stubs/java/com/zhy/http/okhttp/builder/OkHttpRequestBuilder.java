// Stand-in for okhttputils (com.zhy:okhttputils, not served): OkHttpRequestBuilder, the base of the
// request builders.
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zhy.http.okhttp.request.RequestCall;
import okhttp3.Request;

/**
 * Url, id and headers shared by every request; build() builds the call.
 */
public abstract class OkHttpRequestBuilder {

    protected String url;
    protected int id;
    protected Map<String, String> headers = new LinkedHashMap<>();

    /** The url. */
    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** The id handed back to every callback method. */
    public OkHttpRequestBuilder id(int id) {
        this.id = id;
        return this;
    }

    /** Adds a header. */
    public OkHttpRequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public abstract RequestCall build();

    protected Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }
}
