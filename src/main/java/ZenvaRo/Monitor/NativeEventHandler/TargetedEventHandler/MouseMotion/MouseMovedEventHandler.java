/*
 * Raises the mouse-moved event for AWT's MOUSE_MOVED id and, unlike the entered and exited
 * handlers, reports every target as transient.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.accessibility.AccessibleContext;

public class MouseMovedEventHandler extends MouseMotionEventHandler implements AWTEventListener {
    
    public MouseMovedEventHandler() {
        super(NativeEventNames.MOUSE_MOVED_EVENT_NAME, MouseEvent.MOUSE_MOVED);
    }

    
    protected boolean isTransient(AccessibleContext target) {
        return true;
    }
}
