// Stand-in for okhttputils (com.zhy:okhttputils, not served): OkHttpUtils' entry points. The
// requests run on okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Starts a request: get() a GET, post() a POST of form params, put() a PUT with a request body.
 */
public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder();
    }
}
