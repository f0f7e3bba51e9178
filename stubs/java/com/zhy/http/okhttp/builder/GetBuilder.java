// Stand-in for okhttputils (com.zhy:okhttputils, not served): GetBuilder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequest().get().build(), id);
    }
}
