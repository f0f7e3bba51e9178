/*
 * Screen for converted files. initData binds a title bar showing the converted title and a
 * selection bar in the bottom layout. Once a fragment manager is supplied, it shows DoneFragment
 * in the content area and keeps it as presenter.
 */
package com.pelnemex.lightpdf.page;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnemex.lightpdf.ui.bar.SelectionBar;
import com.pelnemex.lightpdf.ui.bar.TitleBar;
import com.pelnemex.lightpdf.ui.fragment.DoneFragment;
import com.pelnemex.lightpdf.ui.fragment.FragmentHelper;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.paroz.barnert.R;

public class FileDoneActivity2 extends BaseStatusBarActivity {

  public TitleBar titleBar;
  public RelativeLayout bottomLayout;
  public SelectionBar bottomBar;
  public PresenterFragment presenter;
  public FragmentManager fragmentManager;

  private RelativeLayout titleLayout;

  @Override
  public int getLayoutId() {
    return R.layout.activity_file_done;
  }

  /**
   * super.initData() has already run the base status bar setup; this binds the title and bottom
   * bars.
   */
  private void initBars() {

    titleLayout = (RelativeLayout) findView(R.id.rl_title_layout);
    FrameLayout flContent = (FrameLayout) findView(R.id.fl_content_layout);
    bottomLayout = (RelativeLayout) findView(R.id.rl_bottom_layout);
    titleBar = new TitleBar(titleLayout);
    titleBar.setTitle(R.string.title_converted);

    bottomBar = new SelectionBar(bottomLayout);
  }


  /**
   * showFragment uses fragmentManager, so the manager is stored first.
   */
  public void setFragmentManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
    showFragment(DoneFragment.class);
  }

  @Override
  public void initData() {
    super.initData();
    getActivity();
    initBars();
  }

  /**
   * presenter stays unchanged when FragmentHelper finds no fragment.
   */
  public void showFragment(Class clazz) {
    Fragment fragment = FragmentHelper.getFragment(fragmentManager, clazz);
    if (fragment != null) {
      FragmentHelper.showFragment(fragmentManager, fragment, R.id.fl_content_layout);
      presenter = (PresenterFragment) fragment;
    }
  }
}
