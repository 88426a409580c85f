/*
 * Static helpers for 2D float vectors, an arctangent approximation and bit counting, plus shared
 * text settings whose two font heights are read once when the class loads.
 */
package unnamed;

public final class GeometryMath {
    public static boolean enabled = true;
    public static int textColor = 0;
    public static int backgroundColor = 0;
    public static IndexLookup plainFont = ResourceFactory.getInstance().getFont(0, 0);
    public static IndexLookup boldFont = ResourceFactory.getInstance().getFont(0, 1);
    public static int plainFontHeight;
    public static int boldFontHeight;

    static {
        ResourceFactory.getInstance().getFont(1, 1);
        plainFontHeight = plainFont.getHeight();
        boldFontHeight = boldFont.getHeight();
    }

    /**
     * Z component of the 2D cross product, first argument crossed with the second: (1,0) and (0,1)
     * give 1*1 - 0*0 = 1, and swapping them gives -1.
     */
    public static float cross(float[] vec2, float[] vec1) {
        return vec2[0] * vec1[1] - vec2[1] * vec1[0];
    }

    /**
     * Folds the input by sign and then by reciprocal to a non-negative value no larger than 1, and
     * the two flags undo those folds in reverse order at the end. Example: -4 becomes 4, then 0.25
     * with both flags set, and 0.25 is under 0.2617994, so the reduction loop does not run.
     */
    public static float arctan(float value) {
        boolean negative = false;
        boolean inverted = false;
        int steps = 0;
        float numerator;
        if (value < 0.0F) {
            value = -value;
            negative = true;
        }

        float denominator;
        if (value > 1.0F) {
            value = 1.0F / value;
            inverted = true;
        }

        // reduce the argument in 30 degree steps until it is below 15 degrees
        int remaining;
        while(value > 0.2617994F) {
            numerator = value * 1.7320508F - 1.0F;
            denominator = value + 1.7320508F;
            steps += 30;
            value = numerator * (1.0F / denominator);
        }

        denominator = value * value;
        numerator = 0.5591371F / (denominator + 1.4087812F) + 0.6031058F;
        float factor = numerator - denominator * 0.05160454F;
        numerator = factor * value;
        remaining = steps;

        // Adds one fixed angle back for each 30 degree step taken in the reduction loop.
        while(remaining > 0) {
            numerator += 0.5235988F;
            remaining -= 30;
        }

        if (inverted) {
            numerator = 1.5707964F - numerator;
        }

        if (negative) {
            numerator = -numerator;
        }

        return numerator;
    }

    /**
     * Counts the bits of the magnitude plus one for a sign: 5 (binary 101) gives 3 + 1 = 4, -5
     * also gives 4, and 0 gives 1.
     */
    public static int bitCount(int value) {
        int result;
        if (value == 0) {
            result = 1;
        } else {
            int magnitude = value < 0 ? ~value + 1 : value;
            result = bitLength((long)magnitude) + 1;
        }

        return result;
    }

    private static int bitLength(long value) {
        int bits;
        if (value == 0L) {
            bits = 1;
        } else {
            bits = 0;

            for(long rest = value; rest != 0L; ++bits) {
                rest >>= 1;
            }
        }

        return bits;
    }

    /**
     * Scales the array in place and returns the same array; a zero-length vector yields NaN
     * components.
     */
    public static float[] normalize(float[] vector) {
        float length = length(vector);
        vector[0] = vector[0] / length;
        vector[1] = vector[1] / length;
        return vector;
    }

    private static float length(float[] vector) {
        float x = vector[0];
        float y = vector[1];
        return (float)Math.sqrt((double)(y * y + x * x));
    }
}
