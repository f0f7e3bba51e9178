/*
 * Copies the account settings into the shared AccountConfig and records that this happened, so
 * later code can call checkInit to fail fast.
 */
package app.core.account;

/**
 * Entry of the account part: init runs once from the Application before any notifier is used.
 */
public class AccountSdk {
    /**
     * Becomes true on the first init and never goes back; calling init again overwrites every
     * setting.
     */
    private static boolean initialized;

    public static void init(String appName, String brand, int buttonBackground, boolean autoLogin, boolean observeEnabled) {
        AccountConfig config = AccountConfig.getInstance();
        config.appName = appName;
        config.brand = brand;
        config.buttonBackground = buttonBackground;
        config.autoLogin = autoLogin;
        config.observeEnabled = observeEnabled;
        // Set last, after all fields of the config are written.
        initialized = true;
    }

    public static AccountConfig getConfig() {
        return AccountConfig.getInstance();
    }

    /**
     * Throws when init has not run yet.
     */
    public static void checkInit() {
        if (!initialized) {
            throw new IllegalStateException("AccountSdk.init must run before the account part is used");
        }
    }
}
