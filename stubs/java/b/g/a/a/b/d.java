// Stand-in for okhttputils (com.zhy:okhttputils, not served): PostFormBuilder, under its obfuscated
// name.
package b.g.a.a.b;

import java.util.LinkedHashMap;
import java.util.Map;

import b.g.a.a.RequestCall;
import okhttp3.FormBody;

/**
 * POST of the params added with b(key, value), form-encoded.
 */
public class d extends b_2 {

    private final Map<String, String> params = new LinkedHashMap<>();

    public d b(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public RequestCall a() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return new RequestCall(newRequest().post(body.build()).build(), id);
    }
}
