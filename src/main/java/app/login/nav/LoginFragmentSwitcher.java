/*
 * Swaps the login screen in the content container between a passwordless fragment and a password
 * fragment. The passwordless one is the China variant when LanguageUtil.isChina is true, otherwise
 * the general one. All three fragments are created once in the constructor and reused on every
 * switch.
 */
package app.login.nav;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.paroz.barnert.R;
import app.core.common.LanguageUtil;

import com.pelnemex.account.ui.fragment.PwdFragment;
import com.pelnemex.account.ui.fragment.PwdLessCnFragment;
import com.pelnemex.account.ui.fragment.PwdLessFragment;

/**
 * 切换登录的fragment
 */
public class LoginFragmentSwitcher {
    private FragmentManager fragmentManager;
    //国内版fragment
    private Fragment pwdLessCnFragment;
    //其他版本fragment
    private Fragment pwdLessFragment;
    private Fragment pwdFragment;
    public LoginFragmentSwitcher(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
        pwdLessCnFragment = PwdLessCnFragment.newInstance();
        pwdLessFragment = PwdLessFragment.newInstance();
        pwdFragment = PwdFragment.newInstance();
    }

    public void switchLoginFragment() {
        if (LanguageUtil.isChina()) {
            showFragment(pwdLessCnFragment);
        } else {
            showFragment(pwdLessFragment);
        }
    }

    public void showPwdFragment() {
        showFragment(pwdFragment);
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever occupies the container and adds this instance.
        // commitAllowingStateLoss allows the commit after the activity has saved its state instead
        // of throwing, but the change may then be lost on restore.
        fragmentManager.beginTransaction().replace(R.id.fl_content_layout, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
    }
}
