/*
 * Base class for loggers. Each public level method first asks isTraceEnabled, and traceMessage
 * then passes the text through addExecutionInfo and hands the result and its numeric level to
 * traceMessageImpl. Subclasses supply those three steps. trace, info and debug all log at level 0,
 * warning at 1, and error and exception at 2.
 */
package ZenvaRo.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A class used for logging (or tracing) runtime information for later analysis.
 */
public abstract class UiPathLogger {
    private static final int LOG_VERBOSE = -1;
    private static final int LOG_INFO = 0;
    private static final int LOG_WARNING = 1;
    private static final int LOG_ERROR = 2;
    private static final int LOG_FATAL = 3;

    abstract public boolean isTraceEnabled();

    abstract public void traceMessageImpl(String message, int messageLevel);

    abstract public String addExecutionInfo(String message);

    public void traceMessage(String message, int messageLevel) {
        // The message is decorated before output, so traceMessageImpl always receives the text
        // that addExecutionInfo has already changed.
        traceMessageImpl(addExecutionInfo(message), messageLevel);
    }

    public void trace(String message) {
        if (isTraceEnabled())
            traceMessage(message, LOG_INFO);
    }

    public void error(String message) {
        if (isTraceEnabled())
            traceMessage(message, LOG_ERROR);
    }

    public void exception(String message, Throwable exception) {
        if (isTraceEnabled()) {
            // The full stack trace is turned into a string so it goes through the same
            // single-string path as other messages: the message, the throwable's toString and the
            // trace, each on its own line.
            StringWriter stringWriter = new StringWriter();
            exception.printStackTrace(new PrintWriter(stringWriter));
            String stacktrace = stringWriter.toString();
            String innerMessage = message + "\n" + exception + "\n" + stacktrace;
            traceMessage(innerMessage, LOG_ERROR);
        }
    }

    public void warning(String message) {
        if (isTraceEnabled())
            traceMessage(message, LOG_WARNING);
    }

    public void info(String message) {
        if (isTraceEnabled())
            traceMessage(message, LOG_INFO);
    }

    public void debug(String message) {
        if (isTraceEnabled())
            traceMessage(message, LOG_INFO);
    }
}
