/*
 * Raises the popup-visible event once the popup shows. The popupMenuWillBecomeVisible callback of
 * the shared popup handler comes before the popup has joined a window, so its event is raised
 * after the showing. A popup whose callback the monitor does not hear (it listens to a popup only
 * while it is in a window, as for a context menu) is raised when its "visible" property turns true.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.PopupMenu;

import ZenvaRo.Monitor.NativeEventNames;
import ZenvaRo.Monitor.UiPathEventMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

public class PopupMenuVisibleEventHandler extends PopupMenuInteractionEventHandler implements PropertyChangeListener {
    /**
     * The source of a callback whose event is not raised yet (a popup, or the combo box that
     * owns it); its popup's "visible" change raises nothing more.
     */
    private Object heard;
    
    public PopupMenuVisibleEventHandler() {
        super(NativeEventNames.POPUP_MENU_VISIBLE_EVENT_NAME, PopupMenuInteractionEventHandler.POPUP_MENU_VISIBLE);
    }

    protected void startListeningImpl() {
        super.startListeningImpl();
        UiPathEventMonitor.addPropertyChangeListener(this);
    }

    protected void stopListeningImpl() {
        super.stopListeningImpl();
        UiPathEventMonitor.removePropertyChangeListener(this);
    }

    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        heard = e.getSource();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                heard = null;
                PopupMenuVisibleEventHandler.super.popupMenuWillBecomeVisible(e);
            }
        });
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("visible".equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue()) && e.getSource() instanceof JPopupMenu) {
            JPopupMenu popup = (JPopupMenu) e.getSource();
            if (heard != popup && heard != popup.getInvoker()) {
                raiseTargetedEvent(popup, getEventName(), EMPTY_EVENT_DATA);
            }
        }
    }
}
