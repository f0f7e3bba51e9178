// Stand-in for okhttputils (com.zhy:okhttputils, not served), under the obfuscated names the app
// calls: OkHttpUtils' entry points. The requests run on okhttp3.
package b.g.a.a;

/**
 * Starts a request: c() a GET, e() a POST of form params, g() a PUT with a request body.
 */
public class a_2 {

    public static b.g.a.a.b.a_2 c() {
        return new b.g.a.a.b.a_2();
    }

    public static b.g.a.a.b.d e() {
        return new b.g.a.a.b.d();
    }

    public static b.g.a.a.b.c g() {
        return new b.g.a.a.b.c();
    }
}
