/*
 * Comparisons of scores with a small tolerance, so rounding noise does not decide a match.
 */
package ZenvaRo.Utils;

public class MathUtils {
    private static final double EPSILON = 1e-6;

    public static boolean isGreater(double a, double b) {
        return a - b > EPSILON;
    }

    public static boolean isGreaterEqual(double a, double b) {
        return a - b > -EPSILON;
    }
}
