/*
 * Holds changeable static settings for third-party accounts; GoogleLoginHelper reads
 * googleClientId when it builds its sign-in options.
 */
package app.constant;

/**
 * Description: 第三方账号服务配置类
 */

public class ThirdPartyConfig {

    /**
     * 第三方账号服务配置类
     */
    public static String appName = "lightmvApp";
    public static String appKey = "lightmvApp";
    public static String appToken;
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    public static String wechatAppSecret = "YOUR_APP_SECRET";
    public static String googleClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
}
