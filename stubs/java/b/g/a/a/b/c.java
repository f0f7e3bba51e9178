// Stand-in for okhttputils (com.zhy:okhttputils, not served): the PUT request builder, under its
// obfuscated name.
package b.g.a.a.b;

import b.g.a.a.RequestCall;
import okhttp3.RequestBody;

/**
 * PUT of the body given to a(body).
 */
public class c extends b_2 {

    private RequestBody body;

    public c a(RequestBody body) {
        this.body = body;
        return this;
    }

    @Override
    public RequestCall a() {
        return new RequestCall(newRequest().put(body).build(), id);
    }
}
