/*
 * Holds one process-wide listener for third-party login results: the single instance is created
 * lazily on the first getInstance call, a caller registers a Listener, and whoever receives the
 * provider's reply reports start, success or failure through getListener().
 */
package app.auth.callback;

/**
 * 第三方登录回调管理者
 */

public class AuthCallbackManager {

    //监听回调器
    private Listener listener;

    //单例模式实例
    public static AuthCallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null until setListener has been called, and each set replaces the earlier listener.
     */
    public Listener getListener() {
        return listener;
    }

    //向外界提供一个设置监听器的方法
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //私有化构造方法，不让外部调用
    private AuthCallbackManager() {

    }

    //静态内部类
    private static class Holder {
        // 唯一实例
        private static final AuthCallbackManager INSTANCE = new AuthCallbackManager();
    }

    public interface Listener {

        void onStart();

        void onSuccess(String type, String response);

        void onFailure(String type, String error);

    }
}
