/*
 * Switches which fragment a container shows while keeping one instance per class. getFragment
 * reuses the instance tagged with the class name, and showFragment adds new ones under that same
 * tag. Reuse only works when the two are used together.
 */
package com.pelnemex.lightpdf.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnemex.common.logger.Logger;

/**
 * One fragment per class in a container: shown ones are added once (tagged by class name) and
 * shown again later, the others in that container are hidden.
 */
public class FragmentHelper {

    /**
     * The fragment of this class already added, or a new one; null when it can't be made.
     */
    public static Fragment getFragment(FragmentManager fragmentManager, Class clazz) {
        Fragment fragment = fragmentManager.findFragmentByTag(clazz.getName());
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor. Any failure is logged and
                // null is returned, so callers must check for null before calling showFragment.
                fragment = (Fragment) clazz.newInstance();
            } catch (Exception e) {
                Logger.error(e, "FragmentHelper getFragment " + clazz.getName());
            }
        }
        return fragment;
    }

    /**
     * Committed, not run at once, so callers can still hand the fragment its settings before it
     * is created.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment other : fragmentManager.getFragments()) {
            // For a fragment added to a container, getId() is that container's id. So only
            // fragments in the same container are hidden; fragments elsewhere are left alone.
            if (other != fragment && other.getId() == containerId) {
                transaction.hide(other);
            }
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // Tagged with the class name, which getFragment looks up next time.
            transaction.add(containerId, fragment, fragment.getClass().getName());
        }
        // commitAllowingStateLoss does not throw after the activity's state is saved, but in that
        // case the change may not survive a state restore.
        transaction.commitAllowingStateLoss();
    }
}
