/*
 * Converts points and rectangles between screen coordinates and the app's own coordinate space.
 * Going into app space it divides by the screen ratio times a per-axis scaling factor; coming out
 * it multiplies by the same product. The constructor fixes the ratio and derives this screen's
 * baseline DPI, scale and resolution from it. It then reads the sun.java2d UI scale system
 * properties into the scaling factor. On JREs before 9 both the ratio and the factor are 1, so
 * values pass through unchanged. All translate methods change their arguments in place.
 */
package ZenvaRo.Utils;

import ZenvaRo.JavaTextInfo;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class ScalingService {

    private static final String SUN_JAVA2D_UI_SCALE = "sun.java2d.uiScale";
    private static final String SUN_JAVA2D_UI_SCALE_ENABLED = "sun.java2d.uiScale.enabled";
    private static final String SUN_JAVA2D_WIN_UI_SCALE_X = "sun.java2d.win.uiScaleX";
    private static final String SUN_JAVA2D_WIN_UI_SCALE_Y = "sun.java2d.win.uiScaleY";
    private static UiPathLogger logger = UiPathLoggerManager.getLogger();
    private static final double NORMAL_SCALE_FACTOR = 1.0;
    /**
     * The reference values are 96 DPI, 100 percent resolution and a 1.0 scale. The fields below
     * are these values multiplied by the screen ratio.
     */
    private static final double NORMAL_DPI = 96;
    private static final double NORMAL_SCREEN_RESOLUTION = 100;
    private double screenDPI;
    private double screenScaleFactor;
    private double screenResolution;
    private ScreenData screenData;
    private ScalingFactor scalingFactor;

    /**
     * Only Java 9 and later use the supplied ScreenData. Earlier JREs always get ratio 1 with left
     * and top set to 0.
     */
    public ScalingService(ScreenData screenData) {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre9()) {
            if (screenData == null) {
                // The default ratio comes from the toolkit resolution, for example 144 dpi / 96 =
                // 1.5. It is 1.0 if the toolkit throws.
                this.screenData = new ScreenData(tryGetDefaultScreenRatio(), 0, 0);
            } else {
                this.screenData = screenData;
            }
        } else {
            this.screenData = new ScreenData(1.0f, 0, 0);
        }
        screenDPI = NORMAL_DPI * this.screenData.ratio;
        screenScaleFactor = NORMAL_SCALE_FACTOR * this.screenData.ratio;
        screenResolution = NORMAL_SCREEN_RESOLUTION * this.screenData.ratio;
        // This must run last, because parseScalingFactorString divides by screenDPI,
        // screenResolution and screenScaleFactor, which are zero until the lines above set them.
        scalingFactor = computeScalingFactor();
    }

    private float tryGetDefaultScreenRatio() {
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            int defaultResolution = toolkit.getScreenResolution();
            return (float)(defaultResolution / NORMAL_DPI);
        } catch (Exception e) {
            logger.exception("Exception when getting default screen ratio", e);
        }
        return 1.0f;
    }

    private ScalingFactor computeScalingFactor() {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre9()) {
            String enablePerSideSetting = System.getProperty(SUN_JAVA2D_UI_SCALE_ENABLED);
            // Parsing is on only when the enabled property is absent or exactly "true"; any other
            // value yields a factor of 1 on both axes.
            if (enablePerSideSetting == null || enablePerSideSetting.equals("true")) {
                double scalingFactorX = 0;
                double scalingFactorY = 0;
                String globalSetting = System.getProperty(SUN_JAVA2D_UI_SCALE);
                double globalScale = parseScalingFactorString(globalSetting);

                String scalingFactorXSetting = System.getProperty(SUN_JAVA2D_WIN_UI_SCALE_X);
                String scalingFactorYSetting = System.getProperty(SUN_JAVA2D_WIN_UI_SCALE_Y);
                // The per-axis Windows properties are used only when both are non-empty. Otherwise
                // the global setting is applied to both axes.
                if ((scalingFactorXSetting != null) && (scalingFactorXSetting.length() > 0) &&
                        (scalingFactorYSetting != null) && (scalingFactorYSetting.length() > 0)) {
                    scalingFactorX = parseScalingFactorString(scalingFactorXSetting);
                    scalingFactorY = parseScalingFactorString(scalingFactorYSetting);
                    return new ScalingFactor(scalingFactorX, scalingFactorY);
                } else {
                    return new ScalingFactor(globalScale, globalScale);
                }

            } else {
                return new ScalingFactor(1, 1);
            }
        } else {
            return new ScalingFactor(1, 1);
        }
    }

    /**
     * Three formats are accepted, and each is divided by this screen's baseline so the factor is
     * relative to the ratio. With ratio 1.5, "150%" gives 150 / 150 = 1.0, "144dpi" gives 144 /
     * 144 = 1.0, and "2" gives 2 / 1.5 ≈ 1.333. Null, empty or unparsable text gives 1.
     */
    private double parseScalingFactorString(String globalSetting) {
        if (globalSetting == null || globalSetting.length() == 0)
            return 1;

        if (globalSetting.endsWith("%")) {
            String globalSettingWithoutSuffix = globalSetting.substring(0, globalSetting.length() - 1);
            Double result = null;
            try {
                result = Double.valueOf(globalSettingWithoutSuffix);
                if (result == null)
                    return 1;
                return result / screenResolution;
            } catch (NumberFormatException ex) {
                logger.exception("Param " + SUN_JAVA2D_UI_SCALE + " is misconfigured", ex);
                return 1;
            }
        } else if (globalSetting.endsWith("dpi")) {
            String globalSettingWithoutSuffix = globalSetting.substring(0, globalSetting.length() - 3);
            Double result = null;
            try {
                result = Double.valueOf(globalSettingWithoutSuffix);
                if (result == null)
                    return 1;
                return result / screenDPI;
            } catch (NumberFormatException ex) {
                logger.exception("Param " + SUN_JAVA2D_UI_SCALE + " is misconfigured", ex);
                return 1;
            }
        } else {
            Double result = null;
            try {
                result = Double.valueOf(globalSetting);
                if (result == null)
                    return 1;
                return result / screenScaleFactor;
            } catch (NumberFormatException ex) {
                logger.exception("Param " + SUN_JAVA2D_UI_SCALE + " is misconfigured", ex);
                return 1;
            }
        }
    }

    /**
     * Converts the point from screen coordinates into app space.
     */
    public void translatePointToAppSpace(Point p) {
        if (p == null || screenData == null)
            return;

        p.x = convertXCoordinateToAppSpace(p.x);
        p.y = convertYCoordinateToAppSpace(p.y);
    }

    public void translateRectangleToAppSpace(Rectangle r) {
        if (r == null || screenData == null)
            return;

        r.x = convertXCoordinateToAppSpace(r.x);
        r.y = convertYCoordinateToAppSpace(r.y);
        r.width = convertXDistanceToAppSpace(r.width);
        r.height = convertYDistanceToAppSpace(r.height);
    }

    /**
     * Inverse of translateRectangleToAppSpace: it converts the position and size from app space
     * back to screen coordinates.
     */
    public void translateRectangleOutsideAppSpace(Rectangle r) {
        if (r == null || screenData == null)
            return;

        r.x = convertXCoordinateFromAppSpace(r.x);
        r.y = convertYCoordinateFromAppSpace(r.y);
        r.width = convertXDistanceFromAppSpace(r.width);
        r.height = convertYDistanceFromAppSpace(r.height);
    }

    /**
     * Converts the text's bounding rectangle and each per-character rectangle out of app space,
     * skipping null entries.
     */
    public void translateOutsideAppSpace(JavaTextInfo javaTextInfo) {
        if (javaTextInfo == null || screenData == null) {
            return;
        }

        if (javaTextInfo.rect != null) {
            translateRectangleOutsideAppSpace(javaTextInfo.rect);
        }
        if (javaTextInfo.charsRect != null) {
            for (int i = 0; i < javaTextInfo.charsRect.length; i++) {
                if (javaTextInfo.charsRect[i] != null) {
                    translateRectangleOutsideAppSpace(javaTextInfo.charsRect[i]);
                }
            }
        }
    }

    /**
     * Distances ignore the left and top offsets. The int cast truncates toward zero, so a round
     * trip can lose a pixel: with a product of 1.5, 7 becomes 4 and converts back to 6.
     */
    private int convertXDistanceToAppSpace(int xDistance) {
        return (int) (xDistance / (screenData.ratio * scalingFactor.scalingFactorX));
    }

    private int convertYDistanceToAppSpace(int yDistance) {
        return (int) (yDistance / (screenData.ratio * scalingFactor.scalingFactorY));
    }

    private int convertXDistanceFromAppSpace(int xDistance) {
        return (int) ((double) xDistance * screenData.ratio * scalingFactor.scalingFactorX);
    }

    private int convertYDistanceFromAppSpace(int yDistance) {
        return (int) ((double) yDistance * screenData.ratio * scalingFactor.scalingFactorY);
    }

    /**
     * On Java 17 and later, coordinates are scaled relative to the screen's left edge. For
     * example, with left 1920, ratio 1.5 and factor 1, x = 2220 gives (300 / 1.5) + 1920 = 2120.
     * Earlier JREs scale from 0.
     */
    private int convertXCoordinateToAppSpace(int xCoordinate) {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre17()) {
            return (int) ((xCoordinate - screenData.left) / (screenData.ratio * scalingFactor.scalingFactorX) + screenData.left);
        } else {
            return (int) (xCoordinate / (screenData.ratio * scalingFactor.scalingFactorX));
        }
    }

    private int convertXCoordinateFromAppSpace(int xCoordinate) {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre17()) {
            return (int) ((xCoordinate - screenData.left) * (screenData.ratio * scalingFactor.scalingFactorX) + screenData.left);
        } else {
            return (int) (xCoordinate * (screenData.ratio * scalingFactor.scalingFactorX));
        }
    }

    /**
     * Same as the X conversion, but it uses the screen's top edge and the Y factor.
     */
    private int convertYCoordinateToAppSpace(int yCoordinate) {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre17()) {
            return (int) ((yCoordinate - screenData.top) / (screenData.ratio * scalingFactor.scalingFactorY) + screenData.top);
        } else {
            return (int) (yCoordinate / (screenData.ratio * scalingFactor.scalingFactorY));
        }
    }

    private int convertYCoordinateFromAppSpace(int yCoordinate) {
        if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre17()) {
            return (int) ((yCoordinate - screenData.top) * (screenData.ratio * scalingFactor.scalingFactorY) + screenData.top);
        } else {
            return (int) (yCoordinate * (screenData.ratio * scalingFactor.scalingFactorY));
        }
    }

    /**
     * Holds the per-axis factors; the outer class reads the private fields directly, which Java
     * allows for inner classes.
     */
    protected class ScalingFactor {
        private double scalingFactorX;
        private double scalingFactorY;

        public ScalingFactor(double scalingFactorX, double scalingFactorY) {
            this.scalingFactorX = scalingFactorX;
            this.scalingFactorY = scalingFactorY;
        }
    }
}
