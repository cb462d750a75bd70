/*
 * Holds one filter's selector as tag matchers, root tag first, along with its filter id and
 * whether matches may land on children of the event target. MatchedEventFilters reads the tags and
 * flags and writes back the element matched by the first tag, which callers then read with
 * getTopMostMatchedElement.
 */
package ZenvaRo.NativeMatching;

import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.Unified.Helpers.TagMatchingPolicy;

import javax.accessibility.AccessibleContext;

public class NativeMatchingRequest {
    public final TagMatchingPolicy[] tagMatchingPolicies;
    private final int filterId;
    private final boolean matchChildrenOfTarget;

    /**
     * Null until a successful match; later failed matches leave the previous value in place.
     */
    private AccessibleContext topMostElement = null;

    public NativeMatchingRequest(AttributesContainer[] containers, int filterId, boolean matchChildrenOfTarget) {
        this.tagMatchingPolicies = new TagMatchingPolicy[containers.length];
        for (int i = 0; i < containers.length; i++) {
            tagMatchingPolicies[i] = new TagMatchingPolicy(containers[i]);
        }

        this.filterId = filterId;
        this.matchChildrenOfTarget = matchChildrenOfTarget;
    }

    /**
     * Returns null for a request with no tags.
     */
    public TagMatchingPolicy getLastTag() {
        if (tagMatchingPolicies.length > 0) {
            return tagMatchingPolicies[tagMatchingPolicies.length - 1];
        }

        return null;
    }

    public boolean canMatchChildrenOfTarget() {
        return matchChildrenOfTarget;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setTopMostElement(AccessibleContext value) {
        topMostElement = value;
    }

    public AccessibleContext getTopMostMatchedElement() {
        return topMostElement;
    }
}
