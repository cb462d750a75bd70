/*
 * Holds, in final fields, one accessibility element, the id of the filter it belongs to, and a
 * flag telling whether events on children of that element may also match.
 */
package ZenvaRo.NativeMatching;

import javax.accessibility.AccessibleContext;

public class ElementNativeMatchingRequest
{
    public final AccessibleContext element;
    private final int filterId;
    private final boolean matchChildrenOfTarget;

    public ElementNativeMatchingRequest(AccessibleContext element, int filterId, boolean matchChildrenOfTarget) 
    {
        this.element = element;
        this.filterId = filterId;
        this.matchChildrenOfTarget = matchChildrenOfTarget;
    }
    
    public boolean canMatchChildrenOfTarget()
    {
        return this.matchChildrenOfTarget;
    }
    
    public int getFilterId()
    {
        return this.filterId;
    }
}
