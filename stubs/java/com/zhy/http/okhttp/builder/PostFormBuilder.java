// Stand-in for okhttputils (com.zhy:okhttputils, not served): PostFormBuilder.
package com.zhy.http.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import com.zhy.http.okhttp.request.RequestCall;
import okhttp3.FormBody;

/**
 * POST of the params added with addParams(key, value), form-encoded.
 */
public class PostFormBuilder extends OkHttpRequestBuilder {

    private final Map<String, String> params = new LinkedHashMap<>();

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * okhttputils also accepts addFile, switching to multipart; this stub sends form fields only.
     */
    @Override
    public RequestCall build() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return new RequestCall(newRequest().post(body.build()).build(), id);
    }
}
