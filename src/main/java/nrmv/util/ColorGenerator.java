package nrmv.util;

import java.awt.Color;

/**
 * Gives each series index its own readable colour.
 */
public class ColorGenerator
{

    /**
     * Hues step by the golden ratio, so neighbouring indexes stay far apart on the colour wheel.
     */
    public static Color getColor(int index)
    {
        // Index 1 gives hue 0.618; index 2 gives 0.236 (1.236 mod 1).
        float hue = (float) ((index * 0.618033988749895) % 1.0);
        return Color.getHSBColor(hue, 0.85f, 0.8f);
    }
}
