// Stand-in for okhttputils (com.zhy:okhttputils, not served): OkHttpRequestBuilder, the base of the
// request builders, under its obfuscated name.
package b.g.a.a.b;

import java.util.LinkedHashMap;
import java.util.Map;

import b.g.a.a.RequestCall;
import okhttp3.Request;

/**
 * Url, id and headers shared by every request; a() builds the call.
 */
public abstract class b_2 {

    protected String url;
    protected int id;
    protected Map<String, String> headers = new LinkedHashMap<>();

    /** The url. */
    public b_2 a(String url) {
        this.url = url;
        return this;
    }

    /** The id handed back to every callback method. */
    public b_2 a(int id) {
        this.id = id;
        return this;
    }

    /** Adds a header. */
    public b_2 a(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public abstract RequestCall a();

    protected Request.Builder newRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }
}
