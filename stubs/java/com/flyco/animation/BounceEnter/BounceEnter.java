// Stand-in for the Flyco animation library's BounceEnter (com.flyco.animation, not served): a
// plain view animation that fades the view in while it grows past full size and settles back.
package com.flyco.animation.BounceEnter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class BounceEnter extends AnimationSet {

    public BounceEnter() {
        super(false);
        ScaleAnimation scale = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new OvershootInterpolator(2f));
        addAnimation(scale);
        addAnimation(new AlphaAnimation(0f, 1f));
        setDuration(400);
    }
}
