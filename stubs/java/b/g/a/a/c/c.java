// Stand-in for okhttputils (com.zhy:okhttputils, not served): StringCallback, under its obfuscated
// name.
package b.g.a.a.c;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands the response body on as a string.
 */
public abstract class c extends a_2<String> {

    @Override
    public String a(Response response, int id) throws IOException {
        return response.body().string();
    }
}
