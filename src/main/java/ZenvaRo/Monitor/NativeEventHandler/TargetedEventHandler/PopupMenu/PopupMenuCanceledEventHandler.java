/*
 * Raises the popup-canceled event: only the popupMenuCanceled callback of the shared popup handler
 * fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu;

import ZenvaRo.Monitor.NativeEventNames;

public class PopupMenuCanceledEventHandler extends PopupMenuInteractionEventHandler {
    
    public PopupMenuCanceledEventHandler() {
        super(NativeEventNames.POPUP_MENU_CANCELED_EVENT_NAME, PopupMenuInteractionEventHandler.POPUP_MENU_CANCELED);
    }
}
