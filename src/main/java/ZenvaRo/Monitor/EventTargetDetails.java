/*
 * Mutable holder pairing a filter id with two accessible contexts. NativeEventsProcessor uses the
 * topElement of the first entry to find the top-level window.
 */
package ZenvaRo.Monitor;

import javax.accessibility.AccessibleContext;

/*
Handler used to pass back details about matched filters
 */
public class EventTargetDetails {

    public int filterId;

    public AccessibleContext topElement;

    public AccessibleContext targetElement;

    public EventTargetDetails(int filterId, AccessibleContext topElement, AccessibleContext targetElement) {

        this.filterId = filterId;
        this.topElement = topElement;
        this.targetElement = targetElement;
    }
}
