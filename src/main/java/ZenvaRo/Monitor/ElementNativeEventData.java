/*
 * Holds event filter data bound to one accessibility element; the element is stored here, and the
 * base constructor gets null where the selector variant passes its tags.
 */
package ZenvaRo.Monitor;

import javax.accessibility.AccessibleContext;

public class ElementNativeEventData extends NativeEventData
{
    AccessibleContext element;

    public ElementNativeEventData(int id, String eventName, boolean matchSync, boolean matchChildren, AccessibleContext element) 
    {
        super(id, eventName, matchSync, null, matchChildren);
        this.element = element;
    }

    public AccessibleContext getElement()
    {
        return element;
    }
}
