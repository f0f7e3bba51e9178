/*
 * The contract a host uses to drive its view half: create builds the views from the inflater,
 * initWidget wires them, and the getters tell the host which root view, toolbar and menu to use.
 */
package app.lib.mvp.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * The view half of a page, list fragment or list item. Hosts create it, then initWidget once its
 * root view is in place.
 */
public interface BasePresenter {

    void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void initWidget();

    View getRootView();

    Toolbar getToolbar();

    int getOptionsMenuId();
}
