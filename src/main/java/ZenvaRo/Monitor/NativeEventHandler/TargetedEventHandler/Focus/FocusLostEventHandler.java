/*
 * Raises the focus-lost event for AWT's FOCUS_LOST id.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Focus;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.FocusEvent;

public class FocusLostEventHandler extends FocusEventHandler {

    public FocusLostEventHandler() {
        super(NativeEventNames.FOCUS_LOST_EVENT_NAME, FocusEvent.FOCUS_LOST);
    }
}
