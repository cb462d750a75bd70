/*
 * Raises targeted events for one kind of Swing menu change, chosen by the subclass.
 * startListeningImpl registers this handler through UiPathEventMonitor, so all three menu
 * callbacks arrive here, and each raises the event only for its own kind, with the JMenu as
 * target.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Menu;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TargetedEventHandler;
import ZenvaRo.Monitor.UiPathEventMonitor;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public abstract class MenuInteractionEventHandler extends TargetedEventHandler implements MenuListener {
    protected static final int MENU_SELECTED = 1;
    protected static final int MENU_DESELECTED = 2;
    protected static final int MENU_CANCELED = 3;

    private final int menuEventToMonitor;

    public MenuInteractionEventHandler(String eventName, int menuEventToMonitor) {
        super(eventName);
        this.menuEventToMonitor = menuEventToMonitor;
    }

    protected void startListeningImpl() {
        UiPathEventMonitor.addMenuListener(this);
    }

    protected void stopListeningImpl() {
        UiPathEventMonitor.removeMenuListener(this);
    }

    public void menuSelected(MenuEvent e) {
        raiseMenuEvent(e, MENU_SELECTED);
    }

    public void menuDeselected(MenuEvent e) {
        raiseMenuEvent(e, MENU_DESELECTED);
    }

    public void menuCanceled(MenuEvent e) {
        raiseMenuEvent(e, MENU_CANCELED);
    }

    private void raiseMenuEvent(MenuEvent e, int kind) {
        if (kind == menuEventToMonitor) {
            raiseTargetedEvent(e.getSource(), getEventName(), EMPTY_EVENT_DATA);
        }
    }
}
