/* Stand-in for the unserved library TextDrawable (package com.amulyakhare.textdrawable.util): only the members this app calls. */
package com.amulyakhare.textdrawable.util;

import java.util.Random;

/** Picks colours from a fixed palette. */
public class ColorGenerator {
    /** The 300 shades of the Material Design palette. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFFD54F,
            0xFFFFB74D, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE});

    private final int[] colors;
    private final Random random = new Random();

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }
}
