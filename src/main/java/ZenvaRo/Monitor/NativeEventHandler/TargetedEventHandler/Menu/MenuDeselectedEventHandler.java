/*
 * Raises the menu-deselected event: only the menuDeselected callback of the shared menu handler fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu;

import ZenvaRo.Monitor.NativeEventNames;

public class MenuDeselectedEventHandler extends MenuInteractionEventHandler {

    public MenuDeselectedEventHandler() {
        super(NativeEventNames.MENU_DESELECTED_EVENT_NAME, MenuInteractionEventHandler.MENU_DESELECTED);
    }
}
