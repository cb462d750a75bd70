/*
 * Decides which native matching requests match the UI element that received an event. It builds
 * the target's ancestor chain once, root first. For each request, matchSelector then walks the
 * tags down that chain, checking each tag's attributes and, through matchIndex, its expected index
 * with a descendant search. Each matched request yields an EventTargetDetails with the filter id,
 * the element matched by the first tag and the target.
 */
package ZenvaRo.NativeMatching;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Monitor.EventTargetDetails;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.DoubleSummaryStatistics;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.DepthFirstSearchAlgorithm;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.Helpers.AttributeAccessPolicy;
import ZenvaRo.Search.Unified.Helpers.TagMatchingPolicy;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.SearchOptions;
import ZenvaRo.UiPathBridgeImpl;

import java.util.Collections;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

public class MatchedEventFilters {
    private final AccessibleContext targetElement;
    private final NativeMatchingRequest[] requests;

    protected static UiPathLogger logger = UiPathLoggerManager.getLogger();

    public MatchedEventFilters(NativeMatchingRequest[] requests, AccessibleContext targetElement) {
        this.targetElement = targetElement;
        this.requests = requests;
    }

    public Vector getResults() {
        return executeMatching();
    }

    private Vector executeMatching() {
        Vector results = new Vector();
        // Filled at most once, on the first request that passes the pre-check, then reused by
        // later requests because it depends only on targetElement.
        Vector ancestors = new Vector();
        NativeMatchingRequest request;
        
        for (int requestIndex = 0; requestIndex < requests.length; requestIndex++) {
            request = requests[requestIndex];

            boolean targetMatched = false;
            TagMatchingPolicy lastTag = request.getLastTag();
            // With children allowed, the last tag is not tried and targetMatched stays false.
            // Otherwise the request is skipped unless the last tag matches the target, and
            // targetMatched then lets matchSelector skip testing it again.
            if (request.canMatchChildrenOfTarget() ||
                (targetMatched = matchTag(lastTag, new AttributeAccessPolicy(targetElement)))) {
                if (ancestors.isEmpty()) {
                    ancestors = getAncestors(targetElement);
                }

                if (matchSelector(request, ancestors, targetMatched)) {
                    results.add(new EventTargetDetails(request.getFilterId(), request.getTopMostMatchedElement(), targetElement));
                }
            }
        }
         
        return results;
    }

    private boolean matchTag(TagMatchingPolicy tagPattern, AttributeAccessPolicy ancestor) {
        return tagPattern.match(ancestor).success;            
    }

    
    /**
     * Result of one index check plus the search that produced it, so later candidates for the same
     * tag can reuse it instead of searching again.
     */
    class MatchIndexResult {
        public boolean success = false;
        public FindSelectorsResult matchIndexCache = null;

        public MatchIndexResult(boolean success, FindSelectorsResult matchIndexCache) {
            this.success = success;
            this.matchIndexCache = matchIndexCache;
        }
    }

    /**
     * Checks a tag's expected index for a candidate that already matched the tag's other
     * attributes. A missing or non-positive index always passes. Otherwise it searches the
     * descendants of the previous tag's match, or of the top-level object for the first tag,
     * without the index. The check passes when the candidate is the last of exactly idx hits.
     */
    private MatchIndexResult matchIndex(TagMatchingPolicy tagPattern, AttributeAccessPolicy ancestor,
        AttributeAccessPolicy topMostMatchedElement, FindSelectorsResult matchIndexCache) {
        if (tagPattern.getExpectedIndex() == null) return new MatchIndexResult(true, matchIndexCache);

        int idx = tagPattern.getExpectedIndex().value;
        // Zero is handled like a negative value: the index is ignored and the match succeeds.
        if (idx <= 0) {
            logger.trace("Negative index, ignoring value. idx = " + idx);
            return new MatchIndexResult(true, matchIndexCache);
        }
        
        if (matchIndexCache != null) {
            boolean matchAnswer = compareWithLastElement(matchIndexCache, ancestor, idx);
            return new MatchIndexResult(matchAnswer, matchIndexCache);
        }
        
        AttributeAccessPolicy topMostElement = topMostMatchedElement;
        if (topMostMatchedElement == null) {
            AccessibleContext topLevelObjectAC = UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getTopLevelObject(ancestor.getElement());
            topMostElement = new AttributeAccessPolicy(topLevelObjectAC);
        }       

        AttributesContainer[] containers = new AttributesContainer[1];
        containers[0] = tagPattern.getAttributesContainer();

        // idx is passed to the search options along with FIND_ALL and FIND_DESCENDANTS;
        // compareWithLastElement later needs exactly idx hits.
        SearchOptions searchOptions = new SearchOptions(idx, SearchType.FIND_ALL, FindScope.FIND_DESCENDANTS, 1.0, false, false, false, true);
        DoubleSummaryStatistics averageInDepth = new DoubleSummaryStatistics();
        averageInDepth.Accept(1d);
        PartialSearchRequest[] searchRequests = new PartialSearchRequest[1];
        searchRequests[0] = new PartialSearchRequest(containers, searchOptions, averageInDepth, 0);

        int timeout = 30000;

        // Start search

        // We need search only by other fields, but not by index :)
        // Let's search and then compare with ancestor!
        NumberAttributeValue indexValue = tagPattern.getAttributesContainer().index;
        // The index is cleared before the search and restored right after, so the search collects
        // every element that matches the other attributes. The container belongs to the request's
        // tag, so the restore must run before this method returns.
        tagPattern.getAttributesContainer().index = null;
        DepthFirstSearchAlgorithm searchAlgorithm = new DepthFirstSearchAlgorithm(
            topMostElement.getElement(), true, true, searchRequests, timeout, 
            null);

        searchAlgorithm.continueSearching(timeout);
        tagPattern.getAttributesContainer().index = indexValue;

        FindSelectorsResult[] partialRequestsResults = searchAlgorithm.getResults();
        // Expect a single result set with at least one element found
        if (partialRequestsResults.length == 1 && partialRequestsResults[0].resultsCollection.searchResults.length > 0) {
            boolean matchAnswer = compareWithLastElement(partialRequestsResults[0], ancestor, idx);
            return new MatchIndexResult(matchAnswer, partialRequestsResults[0]);
        }

        return new MatchIndexResult(false, null);
    }

    /**
     * Passes only if the search returned exactly idx results and the last one is the same object
     * as the candidate. Example: idx = 3 with three hits, where hit 3 is the candidate, passes;
     * with four hits it fails even when hit 3 is the candidate.
     */
    boolean compareWithLastElement(FindSelectorsResult matchIndexCache, AttributeAccessPolicy ancestor, int idx) {
        if (matchIndexCache.resultsCollection.searchResults.length == idx) {
            SearchResult lastResult = matchIndexCache.resultsCollection.searchResults[idx-1];
            if (lastResult != null &&
                UiPathBridgeImpl.theAccessBridge.isSameObject(lastResult.element, ancestor.getElement())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tags root first against the ancestors root first, moving only forward. Each tag
     * takes the next ancestor that matches both its attributes and its index, so ancestors between
     * matches may be skipped. Example: ancestors [Panel, Tree, Button] and tags [Panel, Button]
     * match positions 0 and 2.
     */
    private boolean matchSelector(NativeMatchingRequest request, Vector ancestors, boolean targetMatched) {
        int ancestorIndex = 0;

        Vector matchedElements = new Vector();

        logger.trace("Matching each ancestor in the UI tree with a tag in the selector, starting from the root element. tag count = " + request.tagMatchingPolicies.length);

        FindSelectorsResult matchIndexCache = null;
        
        // Match each tag, from the root tag down
        for (int tagIndex = 0; tagIndex < request.tagMatchingPolicies.length; tagIndex++) {
            TagMatchingPolicy tagPolicy = request.tagMatchingPolicies[tagIndex];
            boolean isLastTag = tagIndex == request.tagMatchingPolicies.length - 1;            

            if (ancestorIndex >= ancestors.size()) {
                logger.trace("No more ancestors left to match");
                return false;
            }
            
            // The target is the last ancestor and has already passed the last tag, so only its
            // index is checked.
            if (isLastTag && targetMatched) {
                logger.trace("Last tag is already matched, jumping to the target element for index checking");
                ancestorIndex = ancestors.size() - 1;
            }
            // The index search depends on the root and the pattern, so its cache is reset for each
            // tag.
            matchIndexCache = null;
            // Root for the index search is the previous tag's match; it is null for the first tag,
            // and matchIndex then uses the top-level object.
            AttributeAccessPolicy topMostMatchedElement = matchedElements.isEmpty() ? null : (AttributeAccessPolicy) matchedElements.lastElement();

            // Trying match this node with Tag
            for (; ancestorIndex < ancestors.size(); ancestorIndex++) {
                logger.trace("ancestorIndex = " + ancestorIndex);
                AttributeAccessPolicy ancestor = (AttributeAccessPolicy) ancestors.get(ancestorIndex);
                
                if ((isLastTag && targetMatched) || matchTag(tagPolicy, ancestor)) {
                    logger.trace("ancestor matches tag");
                    MatchIndexResult indexedSearchResult = matchIndex(tagPolicy, ancestor, topMostMatchedElement, matchIndexCache);
                    matchIndexCache = indexedSearchResult.matchIndexCache;
                    if (indexedSearchResult.success) {
                        logger.trace("ancestor matches index");
                        matchedElements.add(ancestor);
                        ancestorIndex++;
                        break;
                    }
                }            
            }
        }

        if (matchedElements.size() != request.tagMatchingPolicies.length) {
            logger.trace("Matching failed. matchedElements size = " + matchedElements.size() + ", tags count = " + request.tagMatchingPolicies.length);
            return false;
        }

        // The last tag matched above the target, leaving ancestors unused, which is allowed only
        // with includeChildren. Example: with three ancestors, a last tag matched at position 1
        // leaves ancestorIndex at 2.
        if (ancestorIndex < ancestors.size() && !request.canMatchChildrenOfTarget()) {
            logger.trace("Matching failed. ancestorIndex = " + ancestorIndex + ", ancestors count = " + ancestors.size() + ". Option 'includeChildren' is disabled");
            return false;
        }                        

        // Stores the element matched by the first tag; executeMatching reads it right after a
        // success.
        request.setTopMostElement(((AttributeAccessPolicy) matchedElements.get(0)).getElement());

        logger.trace("Matching success");
        return true;
    }

    /**
     * Returns null at the top of the accessible tree and also when the parent is a frame or
     * dialog, so the ancestor chain stops below the window.
     */
    private AccessibleContext getParent(AccessibleContext ac) {
        AccessibleContext parent  = UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getAccessibleParentFromContext(ac);
        if (parent == null) {
            return null;
        }

        // If we on the frame level, then return default parent = null
        AccessibleRole role = parent.getAccessibleRole();
        if (role == AccessibleRole.FRAME || role == AccessibleRole.DIALOG) {
            return null;
        }
        return parent;
    }

    /**
     * Collects the element and its parents up to, but not including, any frame or dialog, then
     * reverses the list so the root comes first. Example: Frame > Panel > Button gives [Panel,
     * Button].
     */
    private Vector getAncestors(AccessibleContext ac) {
        Vector ancestors = new Vector();        
        ancestors.add(new AttributeAccessPolicy(ac));
        AccessibleContext parent = getParent(ac);        
        
        while (parent != null) {
            ancestors.add(new AttributeAccessPolicy(parent));
            parent = getParent(parent);
        }

        Collections.reverse(ancestors);
        return ancestors;
    }
}
