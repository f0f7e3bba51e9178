/*
 * Login check read from the user manager's current user; no network call is made.
 */
package app.common.lib;

import com.pelnemex.lightpdf.c.UserInfoManager;

public class AccountUtils {

    /** True while a user is kept. */
    public static boolean isLoggedIn() {
        return UserInfoManager.getInstance().getCurrentUser() != null;
    }
}
