/*
 * Console logger: tracing is on only when the system property enable.logging is exactly "true",
 * and messages go to standard output unchanged.
 */
package ZenvaRo.Logger;

/**
 * Console logger
 */
public class ConsoleLogger extends UiPathLogger {
    private static final String ENABLE_LOGGING = "enable.logging";

    @Override
    public boolean isTraceEnabled() {
        if (System.getProperty(ENABLE_LOGGING) != null && System.getProperty(ENABLE_LOGGING).equals("true"))
            return true;
        else
            return false;
    }

    @Override
    public void traceMessageImpl(String message, int messageLevel) {
        // The numeric level comes first, so an error prints as "2: message" because
        // UiPathLogger.error passes level 2.
        System.out.println(messageLevel + ": " + message);
    }

    @Override
    public String addExecutionInfo(String message) {
        return message;
    }

}
