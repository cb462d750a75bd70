/*
 * Raises the mouse-released event by giving the shared mouse handler its event name and AWT's
 * MOUSE_RELEASED id. The target is the element under the pointer.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseAction;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.MouseMotion.MouseMotionEventHandler;
import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.MouseEvent;

public class MouseReleasedEventHandler extends MouseMotionEventHandler {

    public MouseReleasedEventHandler() {
        super(NativeEventNames.MOUSE_RELEASED_EVENT_NAME, MouseEvent.MOUSE_RELEASED);
    }
}
