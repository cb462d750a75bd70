/*
 * Gets the current call stack in a way that depends on the JRE version, and checks whether a given
 * class and method appear near its top. The version flags are fixed when the instance is
 * constructed. Thread.getStackTrace is preferred on Java 5 and later, the stack of a
 * thrown-and-caught exception is used on Java 4, and null is returned otherwise.
 */
package ZenvaRo.Utils;

import ZenvaRo.UiPathBridgeImpl;

public class StackTraceUtils {

    private boolean isGetStackTraceAvailableOnThreadClass = UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre5();
    private boolean isGetStackTraceAvailableOnExceptionClass = UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre4();

    public boolean isStackTraceAvailable() {
        return isGetStackTraceAvailableOnExceptionClass || isGetStackTraceAvailableOnThreadClass;
    }

    /**
     * Only the first min(maxStackDepth, length) frames are scanned, starting from the innermost.
     * This class's own helper frames are among them and count toward the limit. Names are compared
     * exactly, with the class name in fully qualified form as getClassName returns it. No stack,
     * or a depth of 0 or less, gives false.
     */
    public boolean checkFunctionWasCalled(int maxStackDepth, String className, String methodName) {
        StackTraceElement[] stackTrace = getStackTrace();
        if (stackTrace != null) {
            int stackDepth = Math.min(maxStackDepth, stackTrace.length);
            for (int i = 0; i < stackDepth; i++) {
                if (stackTrace[i].getClassName().equals(className) && stackTrace[i].getMethodName().equals(methodName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public StackTraceElement[] getStackTrace() {
        if (isGetStackTraceAvailableOnThreadClass) {
            return getStackTraceFromThreadClass();

        } else if (isGetStackTraceAvailableOnExceptionClass) {
            // Thread.getStackTrace is missing before Java 5; use an exception's stack trace instead
            return getStackTraceFromExceptionClass();
        } else {
            return null;
        }
    }

    private StackTraceElement[] getStackTraceFromThreadClass() {
        return Thread.currentThread().getStackTrace();
    }

    private StackTraceElement[] getStackTraceFromExceptionClass() {
        StackTraceElement[] stackTrace = null;
        try {
            // The exception is thrown only to capture its stack trace from this point.
            throw new Exception("DummyException");
        } catch (Exception e) {
            stackTrace = e.getStackTrace();
        }
        return stackTrace;
    }
}
