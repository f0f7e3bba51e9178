/*
 * Shows the registration fragment that matches the region reported by LanguageUtil in the content
 * container: the China variant when isChina is true, otherwise the general one. Both fragments are
 * built once and reused.
 */
package app.login.nav;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.paroz.barnert.R;
import app.core.common.LanguageUtil;

import com.pelnemex.account.ui.fragment.RegisterCnFragment;
import com.pelnemex.account.ui.fragment.RegisterFragment;

/**
 * 切换注册登录的fragment
 */
public class RegisterFragmentSwitcher {
    private FragmentManager fragmentManager;
    //国内注册页面fragment
    private Fragment registerCnFragment;
    //国外注册页面fragment
    private Fragment registerFragment;

    public RegisterFragmentSwitcher(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
        registerCnFragment = RegisterCnFragment.newInstance();
        registerFragment = RegisterFragment.newInstance();
    }

    public void switchRegisterFragment() {
        if (LanguageUtil.isChina()) {
            showFragment(registerCnFragment);
        } else {
            showFragment(registerFragment);
        }
    }
    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss avoids an exception when this runs after state saving, at the
        // risk of losing the change on restore.
        fragmentManager.beginTransaction().replace(R.id.fl_content_layout, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
    }
}
