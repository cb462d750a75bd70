/*
 * Runs a Runnable synchronously on the AWT event dispatch thread of the AppContext that owns the
 * UI element behind an AccessibleContext. invokeAndWait runs it inline when already on a dispatch
 * thread. Otherwise it looks for an AWT Component among the accessible ancestors, maps that
 * component to its AppContext, and falls back to the calling thread group's context when none is
 * found. It then posts an InvocationEvent to that context's EventQueue and blocks until the event
 * has run. Exceptions from the runnable come back wrapped in InvocationTargetException and are
 * unwrapped by invokeAndWait.
 */
package ZenvaRo.Utils;

import ZenvaRo.AccessibleUtils.AccessibleComponentUtils;
import ZenvaRo.CustomAccessible.CustomAccessible;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.reflect.InvocationTargetException;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

public class InvocationUtils {

   private static UiPathLogger logger = UiPathLoggerManager.getLogger();

   /**
    * AppContext.getAppContext resolves the context from the calling thread's ThreadGroup, which
    * need not be the context that owns the target UI.
    */
   protected static AppContext getDefaultAppContext() {
      logger.warning("Returning the current ThreadGroup's EDT, this may be unsafe for Applets and Oracle Forms in desktop mode");
      return AppContext.getAppContext();
   }

   /**
    * The walk starts at ac's parent, not at ac itself. It returns the nearest ancestor that is a
    * Component, or a CustomAccessible whose source is a Component. If the walk throws, the
    * exception is logged and whatever was found so far, possibly null, is returned.
    */
   protected static Component getFirstComponentInParents(AccessibleContext ac) {
      Component c = null;
      try {
         Accessible current = ac.getAccessibleParent();
         while (c == null && current != null) {
            if (current instanceof Component)
               c = (Component) current;
            else if (current instanceof CustomAccessible) {
               Object source = ((CustomAccessible) current).getSource();
               if (source instanceof Component)
                  c = (Component) source;
            }
            // stop when an element reports itself as its own parent
            Accessible parent = current.getAccessibleContext().getAccessibleParent();
            // Treating a self-parent as the top stops the loop from spinning forever on such an
            // element.
            if (parent == current)
               parent = null;
            current = parent;
         }
      } catch (Exception e) {
         logger.exception("Exception ", e);
      }
      return c;
   }

   public static void invokeAndWait(Runnable runnable, AccessibleContext ac) {
      try
      {
         // Posting to the queue and waiting from the dispatch thread would block the very thread
         // that has to run the event, so the runnable is called directly here.
         if (isDispatchThread())     // already on the dispatch thread: run directly
            runnable.run();
         else
            invokeAndWaitImpl(runnable, ac);
      }
      catch(InvocationTargetException ite)
      {
         logger.exception("invokeAndWait", ite);

         // Unchecked target exceptions are rethrown unchanged. Checked ones are only logged, so
         // the caller returns normally.
         Throwable t = ite.getTargetException();
         if (t instanceof RuntimeException)
            throw (RuntimeException)t;
         else if (t instanceof Error)
            throw (Error)t;
      }
      catch(InterruptedException ie)
      {
         logger.exception("invokeAndWait", ie);

         // Interruption is surfaced as a RuntimeException that carries only the exception's text.
         throw new RuntimeException(ie.toString());
      }
      catch(Error e)
      {
         // This catches Errors thrown by the runnable on the inline path or by the posting code;
         // they are logged and swallowed. An Error rethrown from the InvocationTargetException
         // branch is not caught here, because sibling catch clauses do not cover each other.
         logger.error("invokeAndWait err " + e);
      }
   }
   /**
    * Picks the AppContext for the element first, then hands off to the overload that posts and
    * waits.
    */
   private static void invokeAndWaitImpl(Runnable runnable, AccessibleContext ac)
           throws InvocationTargetException, InterruptedException {
      if (ac != null) {
         // get the component from the accessiblecontext
         Component c = getFirstComponentInParents(ac);
         if (c == null) {
            // When no ancestor is a Component, the element itself is resolved through
            // AccessibleComponentUtils; c may still be null after this.
            c = getAccessibleComponentUtils().getComponentFromAccessibleContext(ac);
            if (c == null)
               logger.warning("Failed to get component from AccesibleContext; Cells, List items etc. may not be an AWT Component but some internal representation;" +
                       "acc = " + ac.getClass());
         }
         AppContext appContext = SunToolkit.targetToAppContext(c);
         if (appContext == null) {
            logger.warning("Using the default App Context, this can be different from the UI app context;" +
                    "acc = " + ac.getClass());

            // The fallback is the calling thread group's context.
            appContext = getDefaultAppContext();
         }

         invokeAndWaitImpl(runnable, appContext);
      } else {
         logger.warning("Without accessibleContext information");

         // don't have information about the component from the accessiblecontext, just use the default AppContext
         AppContext appContext = getDefaultAppContext();
         invokeAndWaitImpl(runnable, appContext);
      }
   }


   /**
    * Requests that the <code>Runnable.run</code>
    * method of target be invoked on the event-dispatching
    * thread of the specified appContext, and blocks until it's complete.
    *
    * @param  runnable  the <code>Runnable</code> running the code that updates
    *                   the GUI
    * @param  appContext  the <code>AppContext</code> object whose event queue
    *                     the <code>Runnable</code> will be dispatched from
    * @exception  InvocationTargetException  if an exception is thrown when
    *	running <code>target</code>
    * @exception  InterruptedException  if an exception is thrown when the
    *                                   event-dispatching thread is waiting
    *                                   for <code>target</code> to complete
    */
   private static void invokeAndWaitImpl(Runnable runnable,
                                         AppContext appContext)
      throws InvocationTargetException, InterruptedException
   {
      if (appContext == null) {
         logger.error("appContext is null");
         throw new IllegalArgumentException("appContext is null");
      }

      // Each AppContext keeps its own EventQueue under EVENT_QUEUE_KEY, so the event runs on that
      // context's dispatch thread.
      EventQueue eventQueue = (EventQueue)appContext.get(AppContext.EVENT_QUEUE_KEY);
      Object lock = new Object();
      // Because lock is the notifier and catchExceptions is true, an exception thrown by run is
      // stored on the event instead of reaching the dispatch thread. After dispatch, the event
      // notifies the threads waiting on lock.
      InvocationEvent invocationEvent =
         new InvocationEvent(Toolkit.getDefaultToolkit(), runnable,
                                    lock, true);
      // Posting while holding lock's monitor means the dispatch thread cannot notify before this
      // thread is waiting, since the notify also needs that monitor and wait releases it.
      synchronized (lock) {
         eventQueue.postEvent(invocationEvent);
         lock.wait();
      }
      // The stored exception or error is re-raised to the caller wrapped in InvocationTargetException.
      Throwable exception = invocationEvent.getThrowable();
      if (exception != null) {
          throw new InvocationTargetException(exception);
      }
   }


   /**
    * Any Throwable from EventQueue.isDispatchThread is swallowed and reported as false.
    */
   public static boolean isDispatchThread() {
      boolean ret = false;
      try {
         ret = EventQueue.isDispatchThread();
      }
      catch (Throwable t) {

      }

      return ret;
   }

   private static AccessibleComponentUtils getAccessibleComponentUtils(){
      return UiPathBridgeImpl.theAccessBridge.getAccComponentUtils();
   }
}
