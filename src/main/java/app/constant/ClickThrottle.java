/*
 * Reports whether a call comes within 1000 ms of the previous call, using one static timestamp
 * shared by every caller.
 */
package app.constant;

/**
 * 点击节流工具，防止短时间内重复点击触发
 */
public class ClickThrottle {
    private static long lastClickTime;

    /**
     * 判断是否快速点击 默认1秒内重复点击为快速点击
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isFastClick = (curClickTime - lastClickTime) <= 1000;
        // The timestamp is updated even for fast clicks, so clicks spaced 800 ms apart stay
        // throttled.
        lastClickTime = curClickTime;
        return isFastClick;
    }

}
