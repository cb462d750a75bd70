/*
 * Raises the mouse-clicked event by giving the shared mouse handler its event name and AWT's
 * MOUSE_CLICKED id. The target is the element under the pointer.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseMotionEventHandler;
import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.MouseEvent;

public class MouseClickedEventHandler extends MouseMotionEventHandler {

    public MouseClickedEventHandler() {
        super(NativeEventNames.MOUSE_CLICKED_EVENT_NAME, MouseEvent.MOUSE_CLICKED);
    }
}
