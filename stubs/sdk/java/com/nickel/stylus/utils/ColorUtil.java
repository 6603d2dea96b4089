// Stand-in for com.nickel.stylus's ColorUtil (outside code that no registry serves here).
package com.nickel.stylus.utils;

import android.graphics.Color;

import java.util.Random;

public class ColorUtil {
    private static final Random RANDOM = new Random();

    /** An opaque colour of random hue, mid saturation and brightness. */
    public static int getRandomColor() {
        return Color.HSVToColor(new float[]{RANDOM.nextInt(360), 0.6f, 0.9f});
    }
}
