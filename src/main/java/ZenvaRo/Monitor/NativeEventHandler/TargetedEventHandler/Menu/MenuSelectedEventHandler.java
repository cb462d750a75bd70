/*
 * Raises the menu-selected event: only the menuSelected callback of the shared menu handler fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu;

import ZenvaRo.Monitor.NativeEventNames;

public class MenuSelectedEventHandler extends MenuInteractionEventHandler {

    public MenuSelectedEventHandler() {
        super(NativeEventNames.MENU_SELECTED_EVENT_NAME, MenuInteractionEventHandler.MENU_SELECTED);
    }
}
