/*
 * Raises the enabled event when a component's enabled property becomes true.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.ElementState;

import ZenvaRo.Monitor.NativeEventNames;

public class EnabledEventHandler extends ElementStateEventHandler {

    public EnabledEventHandler() {
        super(NativeEventNames.ENABLED_EVENT_NAME, true);
    }
}
