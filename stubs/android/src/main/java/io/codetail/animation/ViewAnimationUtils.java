/* Stand-in for the unserved library CircularReveal (package io.codetail.animation): only the members this app calls. */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Circular reveal: while it runs, the view is clipped to a circle around (centerX, centerY) whose
 * radius grows from startRadius to endRadius. It is driven by a ValueAnimator rather than the
 * platform's reveal, which needs a hardware renderer to ever finish.
 */
public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(final View view, final int centerX, final int centerY,
                                                       float startRadius, float endRadius) {
        final ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
        final ViewOutlineProvider circle = new ViewOutlineProvider() {
            @Override public void getOutline(View v, Outline outline) {
                int radius = Math.round((Float) animator.getAnimatedValue());
                outline.setOval(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            }
        };
        final ViewOutlineProvider previousProvider = view.getOutlineProvider();
        final boolean previousClip = view.getClipToOutline();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                view.invalidateOutline();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                view.setOutlineProvider(circle);
                view.setClipToOutline(true);
            }

            @Override public void onAnimationEnd(Animator animation) {
                view.setOutlineProvider(previousProvider);
                view.setClipToOutline(previousClip);
            }
        });
        return new SupportAnimator(animator);
    }
}
