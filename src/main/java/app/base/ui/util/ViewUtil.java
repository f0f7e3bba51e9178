/*
 * Handles views outside a normal layout pass: it measures a view before it is attached, and it
 * detaches a view so it can be added to another parent.
 */
package app.base.ui.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * Measures a view that has not been laid out: a fixed layout size is used as is, anything else
     * is measured unbounded. Read the result with getMeasuredWidth/Height.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only a positive pixel size
        // passes this test; a size of 0 is also measured unbounded.
        if (params != null && params.width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        }
        if (params != null && params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        }
        // After this, getMeasuredWidth/Height hold the size the view asks for, but the view is not
        // laid out.
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Detaches a reused root view from its old parent so it can be attached again.
     */
    public static void prepareView(View view) {
        // Null, a view with no parent, or a parent that is not a ViewGroup are all left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
