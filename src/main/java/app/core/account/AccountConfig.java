/*
 * A single shared holder whose fields are package-private, so only AccountSdk in this package
 * writes them, and the screens read them through getters, several of which are aliases. Before
 * init, every getter returns its Java default: null names, 0 background, false flags.
 */
package app.core.account;

/**
 * Settings of the account screens and requests, filled once by AccountSdk.init.
 */
public class AccountConfig {
    private static final AccountConfig INSTANCE = new AccountConfig();

    String appName;
    String brand;
    int buttonBackground;
    boolean autoLogin;
    boolean observeEnabled;

    public static AccountConfig getInstance() {
        return INSTANCE;
    }

    /** The app name sent as "registed_app". */
    public String getAppName() {
        return appName;
    }

    public String getRegisteredApp() {
        return getAppName();
    }

    public String getBrand() {
        return brand;
    }

    /** Background resource of the screens' main buttons; 0 keeps the layout's own. */
    public int getButtonBackground() {
        return buttonBackground;
    }

    /**
     * getButtonBackgroundRes, getLoginButtonBackground and getSureButtonBackground all return the
     * same field, so every main button gets the same background.
     */
    public int getButtonBackgroundRes() {
        return getButtonBackground();
    }

    public int getLoginButtonBackground() {
        return getButtonBackground();
    }

    public int getSureButtonBackground() {
        return getButtonBackground();
    }

    /** Whether a new registration logs the account in at once. */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isAutoLoginEnabled() {
        return isAutoLogin();
    }

    /** Whether the login screen watches StatusNotifier to close itself after a login. */
    public boolean isObserveEnabled() {
        return observeEnabled;
    }
}
