// Stand-in for the DingTalk share SDK's event handler (IDDAPIEventHandler): receives DingTalk's answer.
package b.b.b.a.a;

import com.android.dingtalk.share.ddsharemodule.message.SendAuthResp;

public interface c {
    void onResp(SendAuthResp resp);
}
