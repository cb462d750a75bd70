/*
 * Turns AWT mouse events into targeted events for one event id chosen by the subclass.
 * startListeningImpl registers this handler with the default Toolkit. eventDispatched drops every
 * event with another id and raises the rest through raiseTargetedEvent, with the component as
 * source. getEventsForTransientTarget can swap that source for the element at the recorded screen
 * point. MouseMotionEventData captures location and button at dispatch time.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.EventToRaise;
import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TargetedEventHandler;
import ZenvaRo.UiPathBridgeImpl;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.accessibility.AccessibleContext;

public abstract class MouseMotionEventHandler extends TargetedEventHandler implements AWTEventListener {
    /**
     * AWT event id (MOUSE_MOVED, MOUSE_ENTERED or MOUSE_EXITED in the subclasses) that
     * eventDispatched lets through; events with any other id are ignored.
     */
    private final int motionId;

    
    public MouseMotionEventHandler(String eventName, int motionId) {
        super(eventName);

        this.motionId = motionId;
    }

    
    protected void startListeningImpl() {
        // Both masks are needed: MOUSE_MOVED is delivered under the motion mask, while
        // MOUSE_ENTERED and MOUSE_EXITED come under the mouse mask.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_MOTION_EVENT_MASK);
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
    }

    
    protected void stopListeningImpl() {
        // One removal drops this listener for both masks added above.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }
    
    public void eventDispatched(AWTEvent event) {
        if (event instanceof MouseEvent) {
            if (event.getID() == motionId) {
                MouseEvent mouseEvent = (MouseEvent) event;
                raiseTargetedEvent(mouseEvent.getSource(), getEventName(), new MouseMotionEventData(mouseEvent));
            }
        }
    }

    
    /**
     * A click, press or release belongs to the element under the pointer: AWT hands it to the
     * nearest component with a mouse listener, e.g. the frame for a click on a label.
     */
    protected boolean isTransient(AccessibleContext target) {
        return motionId == MouseEvent.MOUSE_CLICKED || motionId == MouseEvent.MOUSE_PRESSED
                || motionId == MouseEvent.MOUSE_RELEASED || super.isTransient(target);
    }
    
    /**
     * Builds a single EventToRaise and expects data to be a MouseMotionEventData, or the cast
     * fails. If a screen location was recorded, the target is replaced by the element that
     * getAccessibleContextFromPoint finds for that point, starting from the given target.
     * Otherwise the given target is kept.
     */
    protected Vector getEventsForTransientTarget(AccessibleContext target, Object data) {
        Point mouseLocationOnScreen = ((MouseMotionEventData)data).getMouseLocation();
        Vector events = new Vector();
        if (mouseLocationOnScreen != null) {
            AccessibleContext realTarget = getAccessibleContextFromPoint(mouseLocationOnScreen, target);
            events.add(new EventToRaise(realTarget, getEventName(), data));
        }
        else {
            events.add(new EventToRaise(target, getEventName(), data));
        }
        
        return events;
    }

    
    protected class MouseMotionEventData {
        private final Point mouseLocation;
        private final int mouseButton;
        
        public MouseMotionEventData(MouseEvent e) {
            mouseLocation = getLocationOnScreenFromMouseEvent(e);
            // getButton is read only when the JRE service reports isRunningOnJre4; otherwise the
            // button is recorded as 0.
            if (UiPathBridgeImpl.theAccessBridge.getJreVersionService().isRunningOnJre4()) {
                mouseButton = e.getButton();
            }
            else {
                mouseButton = 0;
            }
        }
    
        public Point getMouseLocation() {
            return mouseLocation;
        }
    
        
        /**
         * Example output for point (10, 20) and button 1: {mouseLocationX: "10", mouseLocationY:
         * "20", mouseButton: "1"}.
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
    
            sb.append("mouseLocationX: ");
            sb.append("\"");
            sb.append(mouseLocation.x);
            sb.append("\", ");
            
            sb.append("mouseLocationY: ");
            sb.append("\"");
            sb.append(mouseLocation.y);
            sb.append("\", ");
            
            sb.append("mouseButton: ");
            sb.append("\"");
            sb.append(mouseButton);
            sb.append("\"");
            
            sb.append("}");
            return sb.toString();
        }
    }

}
