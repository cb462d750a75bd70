/*
 * Raises the key-pressed event for the component that receives a KEY_PRESSED event, through a
 * global Toolkit listener on key events.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import ZenvaRo.Monitor.NativeEventNames;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

public class KeyPressNativeEventHandler extends TargetedEventHandler implements AWTEventListener {

    public KeyPressNativeEventHandler() {
        super(NativeEventNames.KEY_PRESSED_EVENT_NAME);
    }

    protected void startListeningImpl() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
    }

    protected void stopListeningImpl() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void eventDispatched(AWTEvent event) {
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            raiseTargetedEvent(event.getSource(), getEventName(), EMPTY_EVENT_DATA);
        }
    }
}
