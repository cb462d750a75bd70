/*
 * Base of the handlers whose events are raised for one element. raiseTargetedEvent turns the
 * event source into its accessible context through CustomTranslator, so a JTable yields its
 * override context. A transient target (by default a table, whose events belong to its cells) is
 * expanded by getEventsForTransientTarget into the events to raise; any other target gets one
 * event. Each event goes through the native events service, which matches the sync filters and
 * raises it. Failures are logged, not thrown, since this runs inside AWT and Swing listeners.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.CustomAccessible.CustomTranslator;
import ZenvaRo.Monitor.NativeEventHandler.AbstractNativeEventHandler;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

public abstract class TargetedEventHandler extends AbstractNativeEventHandler {

    /**
     * Time in milliseconds allowed for finding the element at a point.
     */
    private static final int FROM_POINT_TIMEOUT = 5000;

    public TargetedEventHandler(String eventName) {
        super(eventName);
    }

    protected void raiseTargetedEvent(Object source, String eventName, Object eventData) {
        try {
            Accessible accessible = CustomTranslator.getAccessible(source);
            AccessibleContext target = (accessible == null) ? null : accessible.getAccessibleContext();
            if (target == null) {
                return;
            }

            Vector events;
            if (isTransient(target)) {
                events = getEventsForTransientTarget(target, eventData);
            } else {
                events = new Vector();
                events.add(new EventToRaise(target, eventName, eventData));
            }
            if (events == null) {
                return;
            }

            for (int i = 0; i < events.size(); i++) {
                EventToRaise event = (EventToRaise) events.get(i);
                Object data = event.getEventData();
                UiPathBridgeImpl.theAccessBridge.getNativeEventsService().processNativeEvent(event.getTarget(),
                        event.getEventName(), (data == null) ? EMPTY_EVENT_DATA : data.toString());
            }
        } catch (Exception e) {
            logger.exception("raiseTargetedEvent exception", e);
        }
    }

    /**
     * A table is transient: its events are raised for the cells that getEventsForTransientTarget
     * finds.
     */
    protected boolean isTransient(AccessibleContext target) {
        return target.getAccessibleRole() == AccessibleRole.TABLE;
    }

    protected Vector getEventsForTransientTarget(AccessibleContext target, Object eventData) {
        Vector events = new Vector();
        events.add(new EventToRaise(target, getEventName(), eventData));
        return events;
    }

    /**
     * Returns the deepest element under screenPt below start, or start when none is found.
     */
    protected AccessibleContext getAccessibleContextFromPoint(Point screenPt, AccessibleContext start) {
        AccessibleContext found = UiPathBridgeImpl.theAccessBridge.getAccChildrenUtils()
                .getDescendantFromPointWithTimeout(screenPt, start, System.currentTimeMillis(), FROM_POINT_TIMEOUT);
        return (found == null) ? start : found;
    }

    /**
     * The event's point on screen, or null when its component is not showing.
     */
    protected Point getLocationOnScreenFromMouseEvent(MouseEvent e) {
        try {
            Point origin = ((Component) e.getSource()).getLocationOnScreen();
            Point location = e.getPoint();
            location.translate(origin.x, origin.y);
            return location;
        } catch (Exception ex) {
            logger.exception("getLocationOnScreenFromMouseEvent exception", ex);
            return null;
        }
    }
}
