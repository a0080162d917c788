/*
 * Fades views with their ViewPropertyAnimator over DURATION milliseconds. showView first sets
 * alpha to 0, while hideView fades from the current alpha and leaves the view laid out.
 */
package com.belrivan.mcpe.UI.UIMasters;

import android.view.View;

/**
 * Short fades. The callback, which may be null, runs when the fade ends.
 */
public class AnimationMaster {

    static final long DURATION = 200;

    public static void showView(View view, Runnable callback){
        view.setAlpha(0);
        fade(view, 1, callback);
    }

    public static void hideView(View view, Runnable callback){
        fade(view, 0, callback);
    }

    static void fade(View view, float alpha, Runnable callback){
        view.animate().alpha(alpha).setDuration(DURATION).withEndAction(callback);
    }
}
