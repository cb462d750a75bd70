/*
 * Raises an element-state event when a Swing component's "enabled" property changes to the state
 * chosen by the subclass, with the component as target.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.ElementState;

import ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler.TargetedEventHandler;
import ZenvaRo.Monitor.UiPathEventMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class ElementStateEventHandler extends TargetedEventHandler implements PropertyChangeListener {
    private static final String ENABLED_PROPERTY_NAME = "enabled";

    private final Boolean enabledState;

    public ElementStateEventHandler(String eventName, boolean enabledState) {
        super(eventName);
        // Boxed once so propertyChange can compare it with equals to the event's Boolean new
        // value; a null new value never matches.
        this.enabledState = Boolean.valueOf(enabledState);
    }

    /**
     * Registers through UiPathEventMonitor instead of on each component, so stopListeningImpl must
     * remove this same instance.
     */
    protected void startListeningImpl() {
        UiPathEventMonitor.addPropertyChangeListener(this);
    }

    protected void stopListeningImpl() {
        UiPathEventMonitor.removePropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        // For example, a component changing enabled from true to false fires DisabledEventHandler
        // (state false), while EnabledEventHandler ignores it; other property names never fire.
        if (ENABLED_PROPERTY_NAME.equals(e.getPropertyName()) && enabledState.equals(e.getNewValue())) {
            // The event source becomes the target; raiseTargetedEvent raises nothing when no
            // accessible context is found for it.
            raiseTargetedEvent(e.getSource(), getEventName(), EMPTY_EVENT_DATA);
        }
    }
}
