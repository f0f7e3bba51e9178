// Stand-in for okhttputils (com.zhy:okhttputils, not served): GetBuilder, under its obfuscated name.
package b.g.a.a.b;

import b.g.a.a.RequestCall;

public class a_2 extends b_2 {

    @Override
    public RequestCall a() {
        return new RequestCall(newRequest().get().build(), id);
    }
}
