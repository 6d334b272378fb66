/* Stand-in for the unserved library CircularReveal (package io.codetail.animation): only the members this app calls. */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

/** Wraps the Animator made by ViewAnimationUtils.createCircularReveal. */
public class SupportAnimator {
    private final Animator animator;

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        animator.start();
    }

    /** Told when the reveal starts, ends, is cancelled or repeats. */
    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
