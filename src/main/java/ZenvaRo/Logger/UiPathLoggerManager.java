/*
 * Hands out the one logger of the process: the native trace when the bridge's native library is
 * loaded, else the console logger. A caller that comes before the bridge exists gets a console
 * logger of its own.
 */
package ZenvaRo.Logger;

import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.UiPathTrace;

public class UiPathLoggerManager {
    private static volatile UiPathLogger logger;

    public static UiPathLogger getLogger() {
        if (logger == null) {
            synchronized (UiPathLoggerManager.class) {
                if (logger != null)
                    return logger;
                if (!UiPathBridgeImpl.isNativeBridgeDllLoaded())
                    logger = new ConsoleLogger();
                else if (UiPathBridgeImpl.theAccessBridge != null)
                    logger = new UiPathTrace();
                else
                    return new ConsoleLogger(); // the trace reads the bridge's JRE version on creation
            }
        }
        return logger;
    }
}
