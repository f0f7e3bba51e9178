/*
 * Single Observable created on the first getInstance call through the holder class; creating it
 * runs AccountSdk.checkInit. Observers register through the inherited addObserver.
 */
package app.notifiers;

import java.util.Observable;

import app.core.account.AccountSdk;

/**
 * 消息通知器 单例模式
 */
public class ProgressNotifier extends Observable {
    private ProgressNotifier() {
        init();
    }

    public static ProgressNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        AccountSdk.checkInit();
    }

    //类加载时不占用内存,真正使用时才收触发InstanceHolder类的加载
    private static class InstanceHolder {
        public static final ProgressNotifier INSTANCE = new ProgressNotifier();
    }
}
