// Stand-in for the Flyco animation library's ZoomInExit (com.flyco.animation, not served): a plain
// view animation that shrinks the view towards its centre while fading it out.
package com.flyco.animation.ZoomExit;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ZoomInExit extends AnimationSet {

    public ZoomInExit() {
        super(true);
        addAnimation(new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        addAnimation(new AlphaAnimation(1f, 0f));
        setFillAfter(true);
        setDuration(250);
    }
}
