/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package app.base.ui.view;

/**
 * Told which item was clicked or changed: a position or a view, per the generic type.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
