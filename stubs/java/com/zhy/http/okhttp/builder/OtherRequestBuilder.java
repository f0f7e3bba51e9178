// Stand-in for okhttputils (com.zhy:okhttputils, not served): OtherRequestBuilder, here the PUT
// request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;
import okhttp3.RequestBody;

/**
 * PUT of the body given to requestBody(body).
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder {

    private RequestBody body;

    public OtherRequestBuilder requestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(newRequest().put(body).build(), id);
    }
}
