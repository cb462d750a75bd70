/*
 * Prefixes log messages with the caller's location and forwards messages with a severity to a
 * native trace routine, building on UiPathLogger. addExecutionInfo asks StackTraceUtils for the
 * current stack, skips frames that belong to the tracing, logging, thread, exception and
 * stack-utility classes, and formats the first frame that remains. Whether
 * tracing is on is a single static flag. It is true until setTraceAvailable changes it, so it
 * applies process-wide.
 */
package ZenvaRo;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Utils.StackTraceUtils;
import ZenvaRo.Utils.StringUtils;

public class UiPathTrace extends UiPathLogger
{
	private final StackTraceUtils stackTraceUtils = new StackTraceUtils();

	private static boolean traceAvailable = true;
	/**
	 * Severity codes run from -1 for verbose to 3 for fatal. traceMessageImpl hands its severity
	 * to the native call as given, without checking it against this range.
	 */
	private static final int LOG_VERBOSE = -1;

	private static final int LOG_INFO = 0;
	private static final int LOG_WARNING = 1;
	private static final int LOG_ERROR = 2;
	private static final int LOG_FATAL = 3;

    public boolean isTraceEnabled()
    {
		return traceEnabled();
    }

	public void traceMessageImpl(String message, int severity)
	{
		trace(message, severity);
	}

	/**
	 * Adds class, method and line information to the beginning of the given message.
	 *
	 * The location information is extracted from the current stack trace. It tries to find the first
	 * stack element outside this class (UiPathTrace), UiPathLogger, Thread, Exception and StackTraceUtils.
	 *
	 * If no location is found it returns the given message.
	 *
	 * @param message
	 *            The message for which to add location info
	 * @return The given message with an extra prefix containing the calculated location in the form of
	 *         "[Class::method: line] ", if a location is found.
	 */
	public String addExecutionInfo(String message)
	{
		// Without a stack trace there is no frame to report, so the message comes back unchanged.
		if(!stackTraceUtils.isStackTraceAvailable())
		{
			return message;
		}

        StackTraceElement[] stackTrace = stackTraceUtils.getStackTrace();
        // Frames are checked in array order, and the first one outside the skipped classes wins.
        // If every frame is skipped, the loop ends and the message is returned undecorated.
        for (int i = 0; i < stackTrace.length; i++) {
            if (isExternalStackTrace(stackTrace[i]))
            {
                return getDecoratedMessage(stackTrace[i], message);
            }
        }
        return message;
	}

    private boolean isExternalStackTrace(StackTraceElement stackTrace)
    {
        String className = stackTrace.getClassName();
        // Matches are by exact fully qualified name, so frames from subclasses or nested classes
        // of these types are not skipped.
        return !(className.equals(UiPathTrace.class.getName()) || //extra trace message, ignore it
                className.equals(UiPathLogger.class.getName()) ||  //logger, ignore it as well
                className.equals(Thread.class.getName()) || //thread frame, ignore it
                className.equals(Exception.class.getName()) || //exception frame, ignore it
                className.equals(StackTraceUtils.class.getName())); //stack trace utils, ignore it
    }

    private String getDecoratedMessage(StackTraceElement location, String message)
	{
		int line = location.getLineNumber();
		String methodName = location.getMethodName();
		String className = getSimpleClassName(location.getClassName());
		return "[" + className + "::" + methodName + ": " + line + "] " + message;
	}

	/**
	 * Removes packages information from the given class name. The simple class name is determined as the suffix
	 * after the last dot. If no dot is found the given name is returned.
	 *
	 * @param className
	 *            The class name
	 * @return The class name without any packages information.
	 */
	private String getSimpleClassName(String className)
	{
		return StringUtils.getSuffixUntilSeparator(className, '.');
	}

	public static void setTraceAvailable(boolean traceAvailable)
	{
		UiPathTrace.traceAvailable = traceAvailable;
	}

	private static boolean traceEnabled()
	{
		return traceAvailable;
	}

	private static native void trace(String message, int severity);
}
