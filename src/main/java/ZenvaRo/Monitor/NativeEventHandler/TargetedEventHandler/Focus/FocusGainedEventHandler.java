/*
 * Raises the focus-gained event for AWT's FOCUS_GAINED id.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Focus;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.event.FocusEvent;

public class FocusGainedEventHandler extends FocusEventHandler {

    public FocusGainedEventHandler() {
        super(NativeEventNames.FOCUS_GAINED_EVENT_NAME, FocusEvent.FOCUS_GAINED);
    }
}
