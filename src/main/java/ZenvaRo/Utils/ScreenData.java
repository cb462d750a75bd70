/*
 * The screen an operation refers to, as the native caller builds it: the monitor's scale ratio
 * (1.0 = 96 dpi) and the monitor's origin. ScalingService converts coordinates with it.
 */
package ZenvaRo.Utils;

public class ScreenData {
    public float ratio;
    public int left;
    public int top;

    public ScreenData(float ratio, int left, int top) {
        this.ratio = ratio;
        this.left = left;
        this.top = top;
    }
}
