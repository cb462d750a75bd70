/*
 * Raises the mouse-entered event by giving the shared mouse handler its event name and AWT's
 * MOUSE_ENTERED id, the only id it passes on.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

public class MouseEnteredEventHandler extends MouseMotionEventHandler implements AWTEventListener {
    
    public MouseEnteredEventHandler() {
        super(NativeEventNames.MOUSE_ENTERED_EVENT_NAME, MouseEvent.MOUSE_ENTERED);
    }
}
