/* Stand-in for the unserved library Slide-to-unlock (package com.github.bribelio.slidetounlock.sliders): only the members this app calls. */
package com.github.bribelio.slidetounlock.sliders;

/** Which way along an axis a slide counts: towards the far edge, towards the near edge, or either. */
public enum Direction {
    FORWARD, INVERSE, BOTH;

    /**
     * Progress in [0, 1] of a slide from start to current inside a parent of the given size: the
     * share of the way from start to the edge it moves towards (far edge for FORWARD, near edge
     * for INVERSE, whichever is further along for BOTH).
     */
    float progress(int start, int current, int size) {
        float forward = start < size ? (current - start) / (float) (size - start) : 0f;
        float inverse = start > 0 ? (start - current) / (float) start : 0f;
        float progress;
        switch (this) {
            case FORWARD:
                progress = forward;
                break;
            case INVERSE:
                progress = inverse;
                break;
            default:
                progress = Math.max(forward, inverse);
                break;
        }
        return Math.max(0f, Math.min(1f, progress));
    }
}
