/*
 * Single Observable for broadcasting string notices. It is created lazily through the holder
 * class, and its constructor first runs AccountSdk.checkInit.
 */
package app.notifiers;

import java.util.Observable;

import app.core.account.AccountSdk;

/**
 * 消息通知器 单例模式
 */
public class NoticeCenter extends Observable {
    private NoticeCenter() {
        init();
    }

    //使用者获取示例
    public static NoticeCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        AccountSdk.checkInit();
    }

    public void postMessage(String message) {
        // Without setChanged, notifyObservers returns without calling anyone; the flag is cleared
        // again once the observers have been notified.
        setChanged();
        notifyObservers(message);
    }

    //类加载时不占用内存，真正使用时才收触发InstanceHolder类的加载
    private static class InstanceHolder {
        public static final NoticeCenter INSTANCE = new NoticeCenter();
    }
}
