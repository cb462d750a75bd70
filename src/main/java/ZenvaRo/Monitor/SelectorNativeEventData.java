/*
 * Holds event filter data described by a selector; the tag attribute containers go both to the
 * base constructor and into a field that the getter returns.
 */
package ZenvaRo.Monitor;

import ZenvaRo.Search.AttributeValue.AttributesContainer;

public class SelectorNativeEventData extends NativeEventData
{
    AttributesContainer[] nativeTags;
    
    public SelectorNativeEventData(int id, String eventName, boolean matchSync, boolean matchChildren, AttributesContainer[] nativeTags) 
    {
        super(id, eventName, matchSync, nativeTags, matchChildren);
        this.nativeTags = nativeTags;
    }
    
    public AttributesContainer[] getNativeTags()
    {
        return nativeTags;
    }
}
