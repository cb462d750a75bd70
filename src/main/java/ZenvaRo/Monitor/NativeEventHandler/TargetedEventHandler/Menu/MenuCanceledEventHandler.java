/*
 * Raises the menu-canceled event: only the menuCanceled callback of the shared menu handler fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu;

import ZenvaRo.Monitor.NativeEventNames;

public class MenuCanceledEventHandler extends MenuInteractionEventHandler {

    public MenuCanceledEventHandler() {
        super(NativeEventNames.MENU_CANCELED_EVENT_NAME, MenuInteractionEventHandler.MENU_CANCELED);
    }
}
