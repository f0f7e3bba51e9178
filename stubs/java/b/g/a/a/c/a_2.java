// Stand-in for okhttputils (com.zhy:okhttputils, not served): its Callback, under the obfuscated
// names the app calls.
package b.g.a.a.c;

import okhttp3.Call;
import okhttp3.Response;

/**
 * b(response) and a(response) (validate, parse) run off the main thread; a(progress), a(error)
 * and a(result) run on it.
 */
public abstract class a_2<T> {

    /** Download progress from 0 to 1 of total bytes. */
    public void a(float progress, long total, int id) {
    }

    /** Whether the response is good enough to parse; by default a 2xx status. */
    public boolean b(Response response, int id) {
        return response.isSuccessful();
    }

    /** Turns the response into the result. */
    public abstract T a(Response response, int id) throws Exception;

    /** The request failed, was rejected by b, or could not be parsed. */
    public abstract void a(Call call, Exception e, int id);

    /** The parsed result. */
    public abstract void a(T response, int id);
}
