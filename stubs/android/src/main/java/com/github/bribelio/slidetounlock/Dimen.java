/* Stand-in for the unserved library Slide-to-unlock (package com.github.bribelio.slidetounlock): only the members this app calls. */
package com.github.bribelio.slidetounlock;

/** Width and height of the view a slide happens in. */
public class Dimen {
    private final int width;
    private final int height;

    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
