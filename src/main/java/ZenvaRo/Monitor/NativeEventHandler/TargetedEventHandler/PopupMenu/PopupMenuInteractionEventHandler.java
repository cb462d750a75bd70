/*
 * Raises targeted events for one kind of Swing popup-menu change, chosen by the subclass.
 * startListeningImpl registers this handler through UiPathEventMonitor, so all three popup
 * callbacks arrive here. Each callback raises the event only when its constant equals
 * popupMenuEventToMonitor. The event's source becomes the target, and the payload carries no
 * fields.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TargetedEventHandler;
import ZenvaRo.Monitor.UiPathEventMonitor;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class PopupMenuInteractionEventHandler extends TargetedEventHandler implements PopupMenuListener {
    protected static final int POPUP_MENU_VISIBLE = 1;
    protected static final int POPUP_MENU_INVISIBLE = 2;
    protected static final int POPUP_MENU_CANCELED = 3;
    
    /**
     * One of POPUP_MENU_VISIBLE, POPUP_MENU_INVISIBLE or POPUP_MENU_CANCELED; any other value
     * makes all three callbacks do nothing.
     */
    int popupMenuEventToMonitor;

    
    public PopupMenuInteractionEventHandler(String eventName, int popupMenuEventToMonitor) {
        super(eventName);
        
        this.popupMenuEventToMonitor = popupMenuEventToMonitor;
    }
  
    
    protected void startListeningImpl() {
        UiPathEventMonitor.addPopupMenuListener(this);
    }

    
    protected void stopListeningImpl() {
        UiPathEventMonitor.removePopupMenuListener(this);
    }
        
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (popupMenuEventToMonitor == PopupMenuInteractionEventHandler.POPUP_MENU_VISIBLE) {
            raisePopupMenuEvent(e);
        }
    }

    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (popupMenuEventToMonitor == PopupMenuInteractionEventHandler.POPUP_MENU_INVISIBLE) {
            raisePopupMenuEvent(e);
        }
    }

    
    public void popupMenuCanceled(PopupMenuEvent e) {
        if (popupMenuEventToMonitor == PopupMenuInteractionEventHandler.POPUP_MENU_CANCELED) {
            raisePopupMenuEvent(e);
        }
    }

    
    private void raisePopupMenuEvent(PopupMenuEvent e) {
        raiseTargetedEvent(e.getSource(), getEventName(), new PopupMenuInteractionEventData());
    }
    
    
    /**
     * Serializes as "{}", so popup events carry only their name and target.
     */
    protected class PopupMenuInteractionEventData {
        public String toString() {
            return "{}";
        }
    }
}
