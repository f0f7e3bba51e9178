/*
 * Single Observable for broadcasting string events. The holder class builds it on the first
 * getInstance call, and construction runs AccountSdk.checkInit.
 */
package app.notifiers;

import java.util.Observable;

import app.core.account.AccountSdk;

/**
 * 事件通知器 单例模式
 */
public class EventNotifier extends Observable {
    private EventNotifier() {
        init();
    }

    //使用者获取示例
    public static EventNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        AccountSdk.checkInit();
    }

    public void postMessage(String message) {
        // notifyObservers does nothing unless the changed flag is set, so setChanged must come
        // first; each observer's update gets the message as its argument.
        setChanged();
        notifyObservers(message);
    }

    //类加载时不占用内存，真正使用时才收触发InstanceHolder类的加载
    private static class InstanceHolder {
        public static final EventNotifier INSTANCE = new EventNotifier();
    }
}
