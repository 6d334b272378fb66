/* Stand-in for the unserved library SwipeRevealLayout (package com.chauthai.swipereveallayout): only the members this app calls. */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds two children: the first is the secondary (back) view, kept at the right edge; the last is
 * the main (front) view. Swiping the main view to the left reveals the secondary view; on release
 * the row opens fully when more than half of it is shown, otherwise it closes.
 */
public class SwipeRevealLayout extends FrameLayout {
    private static final int SETTLE_DURATION_MS = 200;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the main view back over the secondary view. */
    public void close(boolean animation) {
        moveMainTo(0, animation);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = secondaryView();
        if (secondary != null) {
            int width = getWidth() - getPaddingRight();
            secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(),
                    width, secondary.getTop() + secondary.getMeasuredHeight());
        }
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        trackDrag(event);
        return dragging;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (secondaryView() == null) {
            return super.onTouchEvent(event);
        }
        trackDrag(event);
        return true;
    }

    private void trackDrag(MotionEvent event) {
        View main = mainView();
        View secondary = secondaryView();
        if (main == null || secondary == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTranslation = main.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveMainTo(downTranslation + dx, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // This stub sets the row open or closed only by how far it is open: more than
                    // half the secondary view's width opens it. The library also takes fling
                    // velocity into account and offers other drag edges. Here the secondary view
                    // always sits at the right edge and is shown by swiping left.
                    boolean open = -main.getTranslationX() > secondary.getWidth() / 2f;
                    moveMainTo(open ? -secondary.getWidth() : 0, true);
                }
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void moveMainTo(float translation, boolean animation) {
        View main = mainView();
        View secondary = secondaryView();
        if (main == null || secondary == null) {
            return;
        }
        float x = Math.max(-secondary.getWidth(), Math.min(0, translation));
        main.animate().cancel();
        if (animation) {
            main.animate().translationX(x).setDuration(SETTLE_DURATION_MS).start();
        } else {
            main.setTranslationX(x);
        }
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }
}
