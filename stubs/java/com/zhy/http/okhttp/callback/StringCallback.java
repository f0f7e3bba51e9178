// Stand-in for okhttputils (com.zhy:okhttputils, not served): StringCallback under its own name,
// the same callback as b.g.a.a.c.c, so it can be passed where the obfuscated name is expected.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends b.g.a.a.c.c {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    /** Called off the main thread with the response; by default true for a 2xx status. */
    public boolean validateReponse(Response response, int id) {
        return super.b(response, id);
    }

    @Override
    public final boolean b(Response response, int id) {
        return validateReponse(response, id);
    }

    @Override
    public final void a(Call call, Exception e, int id) {
        onError(call, e, id);
    }

    @Override
    public final void a(String response, int id) {
        onResponse(response, id);
    }
}
