/*
 * Raises the mouse-pressed event by giving the shared mouse handler its event name and AWT's
 * MOUSE_PRESSED id. The target is the element under the pointer.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseMotionEventHandler;
import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.MouseEvent;

public class MousePressedEventHandler extends MouseMotionEventHandler {

    public MousePressedEventHandler() {
        super(NativeEventNames.MOUSE_PRESSED_EVENT_NAME, MouseEvent.MOUSE_PRESSED);
    }
}
