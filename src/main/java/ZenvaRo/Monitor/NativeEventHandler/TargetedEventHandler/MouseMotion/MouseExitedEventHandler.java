/*
 * Raises the mouse-exited event by giving the shared mouse handler its event name and AWT's
 * MOUSE_EXITED id, the only id it passes on.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

public class MouseExitedEventHandler extends MouseMotionEventHandler implements AWTEventListener {
    
    public MouseExitedEventHandler() {
        super(NativeEventNames.MOUSE_EXITED_EVENT_NAME, MouseEvent.MOUSE_EXITED);
    }
}
