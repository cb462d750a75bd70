/*
 * One event ready to go to the native side: the element it is raised for, its name and its data,
 * whose toString is the properties string sent with it.
 */
package ZenvaRo.Monitor.NativeEventHandler.TargetedEventHandler;

import javax.accessibility.AccessibleContext;

public class EventToRaise {
    private final AccessibleContext target;
    private final String eventName;
    private final Object eventData;

    public EventToRaise(AccessibleContext target, String eventName, Object eventData) {
        this.target = target;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public AccessibleContext getTarget() {
        return target;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventData() {
        return eventData;
    }
}
