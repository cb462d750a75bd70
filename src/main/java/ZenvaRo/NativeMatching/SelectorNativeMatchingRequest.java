/*
 * Holds one selector filter: a matching policy for each tag in root-to-target order, the filter
 * id, the children flag, and the topmost matched element. The matcher reads the tags and flags,
 * writes the topmost element on success, and reads it back when it reports the match.
 */
package ZenvaRo.NativeMatching;

import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.Unified.Helpers.TagMatchingPolicy;

import javax.accessibility.AccessibleContext;

public class SelectorNativeMatchingRequest
{
    public final TagMatchingPolicy[] tagMatchingPolicies;
    private final int filterId; 
    private final boolean matchChildrenOfTarget;
    /**
     * Stays null until a successful match sets it; each later success overwrites it.
     */
    private AccessibleContext topMostElement = null; 
    
    public SelectorNativeMatchingRequest(AttributesContainer[] tags, int filterId, boolean matchChildrenOfTarget) 
    {
        // One policy is built per tag, in the same order, so the last policy describes the event
        // target.
        tagMatchingPolicies = new TagMatchingPolicy[tags.length];
        for(int i=0; i<tags.length; i++)
            tagMatchingPolicies[i] = new TagMatchingPolicy(tags[i]);        
        
        this.filterId = filterId;
        this.matchChildrenOfTarget = matchChildrenOfTarget;
    }
    
    public TagMatchingPolicy getLastTag()
    {
        // Returns null for a selector with no tags.
        return tagMatchingPolicies.length > 0 ? tagMatchingPolicies[tagMatchingPolicies.length - 1] : null;
    }
    
    public boolean canMatchChildrenOfTarget()
    {
        return this.matchChildrenOfTarget;
    }
    
    public int getFilterId()
    {
        return this.filterId;
    }
    
    public void setTopMostElement(AccessibleContext topMostElement)
    {
        this.topMostElement = topMostElement;
    }

    public AccessibleContext getTopMostMatchedElement() 
    {
        return topMostElement;
    }
}
