/*
 * Raises the popup-invisible event: only the popupMenuWillBecomeInvisible callback of the shared
 * popup handler fires it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu;

import ZenvaRo.Monitor.NativeEventNames;

public class PopupMenuInvisibleEventHandler extends PopupMenuInteractionEventHandler {
    
    public PopupMenuInvisibleEventHandler() {
        super(NativeEventNames.POPUP_MENU_INVISIBLE_EVENT_NAME, PopupMenuInteractionEventHandler.POPUP_MENU_INVISIBLE);
    }
}
