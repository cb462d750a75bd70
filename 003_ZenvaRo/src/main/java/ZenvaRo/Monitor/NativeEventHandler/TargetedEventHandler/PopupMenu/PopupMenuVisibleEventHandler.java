/*
 * Raises the popup-visible event: only the popupMenuWillBecomeVisible callback of the shared popup
 * handler fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu;

import ZenvaRo.Monitor.NativeEventNames;

public class PopupMenuVisibleEventHandler extends PopupMenuInteractionEventHandler {
    
    public PopupMenuVisibleEventHandler() {
        super(NativeEventNames.POPUP_MENU_VISIBLE_EVENT_NAME, PopupMenuInteractionEventHandler.POPUP_MENU_VISIBLE);
    }
}
