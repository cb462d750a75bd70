/*
 * Raises a focus event for one AWT focus event id chosen by the subclass, through a global Toolkit
 * listener on focus events, with the component that gained or lost focus as target.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.Focus;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TargetedEventHandler;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

public abstract class FocusEventHandler extends TargetedEventHandler implements AWTEventListener {
    private final int focusId;

    public FocusEventHandler(String eventName, int focusId) {
        super(eventName);
        this.focusId = focusId;
    }

    protected void startListeningImpl() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
    }

    protected void stopListeningImpl() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void eventDispatched(AWTEvent event) {
        if (event.getID() == focusId) {
            raiseTargetedEvent(event.getSource(), getEventName(), EMPTY_EVENT_DATA);
        }
    }
}
