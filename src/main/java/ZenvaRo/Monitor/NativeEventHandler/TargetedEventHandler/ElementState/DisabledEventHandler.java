/*
 * Raises the disabled event when a component's enabled property becomes false.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.ElementState;

import ZenvaRo.Monitor.NativeEventNames;

public class DisabledEventHandler extends ElementStateEventHandler {

    public DisabledEventHandler() {
        super(NativeEventNames.DISABLED_EVENT_NAME, false);
    }
}
