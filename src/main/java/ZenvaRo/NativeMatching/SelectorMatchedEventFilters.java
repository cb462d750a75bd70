/*
 * Decides, for one event target element, which selector filter requests match it. Each request is
 * checked on its own: the target's ancestor chain is built at most once per run and then shared,
 * the selector's tags are walked against that chain from the top down, and any tag with an index
 * runs a depth-first search to confirm the element's position. Each request that matches adds an
 * EventTargetDetails to the result. A successful match also stores the topmost matched element
 * back on the request, which the result then reads.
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

public class SelectorMatchedEventFilters 
{
    /**
     * Bottom of every ancestor chain built here; events on this element are the ones being
     * filtered.
     */
    private final AccessibleContext targetElement;
    /**
     * Checked one by one; each request adds at most one result.
     */
    private final SelectorNativeMatchingRequest[] requests;
    
    /**
	 * Obtain a logger instance
	 */
    protected static UiPathLogger logger = UiPathLoggerManager.getLogger(); 

    public SelectorMatchedEventFilters(SelectorNativeMatchingRequest[] requests, AccessibleContext targetElement) 
	{
		this.targetElement = targetElement;
        this.requests = requests;
	}

    /**
     * Matching runs again on every call; nothing is cached between calls.
     */
    public Vector getResults()
    {
        return executeMatching();
    }

    private Vector executeMatching()
    {
        Vector results = new Vector();
        // Stays empty until a request passes the first check, so a run where no request can match
        // never walks the tree.
        Vector ancestors = new Vector();
        int requestIndex;
        
        //Iterate through the event data structures
        for (requestIndex = 0; requestIndex < this.requests.length; requestIndex++)
        {
            SelectorNativeMatchingRequest request = requests[requestIndex];
            // When children matching is allowed, the || short-circuits, matchTag is never called,
            // and this stays false, so the last tag is then matched against the ancestors instead.
            boolean targetMatched = false;
                
            // The last tag describes the element that raised the event.
            TagMatchingPolicy filter = request.getLastTag();
            
                //First match the last tag with the target element. 
                //If it matches, the index for the last tag still has to be checked while matching the selector.
                if (request.canMatchChildrenOfTarget() || (targetMatched = matchTag(filter, new AttributeAccessPolicy(this.targetElement))))
                {
                    //Get all ancestors of this element in the accessibility tree
                    if (ancestors.isEmpty())
                        ancestors = getAncestors(this.targetElement);
                    
                    // Passing targetMatched as skipToLastTag means the last tag's attributes are
                    // not checked again; only its index is.
                    if (matchSelector(request, ancestors, targetMatched))
                        results.add(new EventTargetDetails(request.getFilterId(), request.getTopMostMatchedElement(), this.targetElement));
                }
        }
        
        return results;
    }
    
    private boolean matchTag(TagMatchingPolicy policy, AttributeAccessPolicy attributePolicy)
    {
        // Only the success flag of the policy's match result is used.
        return policy.match(attributePolicy).success;
    }

    /// <summary>
    /// Result of an index match, together with the search result that can be reused as a cache.
    /// </summary>
    class MatchIndexResult
    {
        /**
         * Besides the outcome, this carries the search result, so other candidates for the same
         * tag can be compared against it without a new search.
         */
        public boolean success = false;
        public FindSelectorsResult matchIndexCache = null;

        public MatchIndexResult(boolean success, FindSelectorsResult matchIndexCache)
        {
            this.success = success;
            this.matchIndexCache = matchIndexCache;
        }
    }
    /**
     * Returns success when the tag has no index or an index of zero or less. Otherwise it searches
     * the descendants of topElement for elements matching the tag without its index, and succeeds
     * only if the idx-th hit is currentElement.
     */
    private MatchIndexResult matchIndex(TagMatchingPolicy filter, AttributeAccessPolicy currentElement, AttributeAccessPolicy topElement, FindSelectorsResult matchIndexCache)
    {
        int idx;
        if (filter.getExpectedIndex() == null)
        {
            return new MatchIndexResult(true, matchIndexCache);
        }

        idx = filter.getExpectedIndex().value;

        // A zero index is ignored here as well, not only a negative one.
        if (idx <= 0)
        {
            logger.trace("Negative index, ignoring value. idx = " + idx);
            return new MatchIndexResult(true, matchIndexCache);
        }

        //Avoid searching again by reusing the cached result from the previous search.
        if (matchIndexCache != null)  
        {
            // A cached hit list from an earlier candidate of this tag under the same topElement is
            // reused; matchSelector clears the cache for each new tag.
            return new MatchIndexResult(compareWithLastElement(matchIndexCache, currentElement, idx), matchIndexCache);
        }

        FindSelectorsResult matchIndexResult;

        // No earlier tag matched, so the search starts from the top-level object of the current
        // element.
        if (topElement == null)
        {
            AccessibleContext topLevelObject = UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getTopLevelObject(currentElement.getElement());
            topElement = new AttributeAccessPolicy(topLevelObject);
        }

        AttributesContainer[] tags = new AttributesContainer[1];
        tags[0] = filter.getAttributesContainer();
        
        // idx is passed in the first position, and compareWithLastElement below requires the hit
        // list to hold exactly idx entries.
        SearchOptions searchOptions = new SearchOptions(
            idx, SearchType.FIND_ALL, FindScope.FIND_DESCENDANTS, 
                1.0, false,
                false, false, true);
       
        DoubleSummaryStatistics parentScore = new DoubleSummaryStatistics();
        parentScore.Accept(1.0);
        PartialSearchRequest[] matchPartialQuery = new PartialSearchRequest[1];
        // One partial query holding the single tag, with a parent score seeded at 1.0.
        matchPartialQuery[0] = new PartialSearchRequest(tags, searchOptions, parentScore, 0);
        
        // The same cap goes to both the constructor and continueSearching.
        int searchLimit = 30000;
                
        //Hide information about index for the searching phase 
        NumberAttributeValue sourceIndex = filter.getAttributesContainer().index; 
        // With the index hidden, the search returns every element that matches the other
        // attributes, so the position can be checked against the hit list; the index is put back
        // right after the search.
        filter.getAttributesContainer().index = null;
        DepthFirstSearchAlgorithm algorithm = new DepthFirstSearchAlgorithm(
                    topElement.getElement(), true, true,                    
                    matchPartialQuery,
                    searchLimit, 
                    null);
        
        algorithm.continueSearching(searchLimit);
        //Restore hidden information
        filter.getAttributesContainer().index = sourceIndex;
        
        FindSelectorsResult[] matchIndexResults;
        matchIndexResults = algorithm.getResults();

        //Check if the search found any matches
        if (matchIndexResults.length == 1 && matchIndexResults[0].resultsCollection.searchResults.length > 0)
        {
            // Only one query was issued, so a single result set is expected.
            matchIndexResult = matchIndexResults[0];

            //Compare the last element from matchIndexResult to currentElement to see if they match.
            return new MatchIndexResult(compareWithLastElement(matchIndexResult, currentElement, idx), matchIndexResult);
        }

        // Nothing is cached on failure, so the next candidate ancestor searches again.
        return new MatchIndexResult(false, null);
    }


    /// <summary>
    /// Verifies if the element at the expected index in the cache is the same as currentElement.
    /// It is called from matchIndex, after a search has been made.
    /// </summary>
    boolean compareWithLastElement(FindSelectorsResult cache, AttributeAccessPolicy currentElement, int index)
    {
        // Example: index 3 with hits [a, b, c] returns true only if c is the same object as
        // currentElement; with just two hits, the result is false.
        if (cache.resultsCollection.searchResults.length == index)
        {
            SearchResult res = cache.resultsCollection.searchResults[index - 1];
            if (res != null && UiPathBridgeImpl.theAccessBridge.isSameObject(res.element, currentElement.getElement()))
                return true;
        }
        return false;
    }
    
    /// <summary>
    /// Performs the in-memory selector matching. Returns true if all the rules in the root-to-element chain match the selector rules.
    /// </summary>
    private boolean matchSelector(SelectorNativeMatchingRequest request, Vector ancestors, boolean skipToLastTag)
    {        
        // Only moves forward, so tags match ancestors in root-to-target order and no ancestor
        // serves two tags.
        int ancestorIndex = 0;

        int ancestorsSize = ancestors.size();        

        // Gets one entry for each tag that matched; its size is checked against the tag count
        // after the loop.
        Vector matchedElements = new Vector();
        MatchIndexResult matchIndexResult;
        FindSelectorsResult matchIndexCache = null;
        int currentTag;

        AttributeAccessPolicy currentElement;
        AttributeAccessPolicy prev;
 
        logger.trace("Matching each ancestor in the UI tree with a tag in the selector, starting from the root element. tag count = " + request.tagMatchingPolicies.length);


        for(currentTag = 0; currentTag < request.tagMatchingPolicies.length; currentTag++)
        {
            TagMatchingPolicy tagMatchingPolicy = request.tagMatchingPolicies[currentTag];
            boolean lastItem = currentTag == request.tagMatchingPolicies.length - 1;

            // More tags remain but the chain is used up, so the selector cannot match.
            if (ancestorIndex >= ancestorsSize)
            {
                logger.trace("No more ancestors left to match");
                return false;
            }

            if (lastItem && skipToLastTag)
            {
                logger.trace("Last tag is already matched, jumping to the target element for index checking");
                // Jumps straight to the last entry, the target itself, because its tag was already
                // matched.
                ancestorIndex = ancestors.size() - 1;
            }

            matchIndexResult = null;
            matchIndexCache = null;
            // The element matched by the previous tag bounds the index search for this tag; it is
            // null for the first tag.
            prev = matchedElements.isEmpty() ? null : (AttributeAccessPolicy)matchedElements.lastElement();
            for(; ancestorIndex < ancestorsSize; ancestorIndex++)                     
            {                
                currentElement = (AttributeAccessPolicy)ancestors.get(ancestorIndex);            
        
                logger.trace("ancestorIndex = " + ancestorIndex);

                //If tag already matched, skip tag matching (we only match the index in that case)
                if (lastItem && skipToLastTag || matchTag(tagMatchingPolicy, currentElement))
                {
                    logger.trace("ancestor matches tag");
                    matchIndexResult = matchIndex(tagMatchingPolicy, currentElement, prev, matchIndexCache);
                    // Kept, so later candidates for this tag reuse the same hit list.
                    matchIndexCache = matchIndexResult.matchIndexCache;
                    if (matchIndexResult.success)
                    {
                        logger.trace("ancestor matches index");
                        matchedElements.add(currentElement);
                        // Needed because break skips the loop's own increment; the next tag starts
                        // below this ancestor.
                        ancestorIndex++;
                        break;
                    }
                }
            }
            
        }

            // A tag that found no matching ancestor ran the inner loop to the end without adding
            // an element.
            if (matchedElements.size() != request.tagMatchingPolicies.length)
        {
            logger.trace("Matching failed. matchedElements size = " + matchedElements.size() + ", tags count = " + request.tagMatchingPolicies.length); 
            return false;
        }

        // Example: for chain [pane, panel, button] with two tags matching pane and panel,
        // ancestorIndex ends at 2 of 3, so the button is below the match; this is allowed only
        // when children may match.
        if (ancestorIndex < ancestorsSize && !request.canMatchChildrenOfTarget())
        {
            logger.trace("Matching failed. ancestorIndex = " + ancestorIndex + ", ancestors count = " + ancestors.size() + ". Option 'includeChildren' is disabled");
            return false;
        }

        // The first matched element is the topmost one; executeMatching reads it back right after
        // to build the result.
        request.setTopMostElement(((AttributeAccessPolicy)matchedElements.get(0)).getElement());

        logger.trace("Matching success");
        return true;
    }    
    
    /**
     * Returns null at the root, or when the parent is a frame or dialog, so chains end below the
     * window.
     */
    private AccessibleContext getParent(AccessibleContext context)
    {
        AccessibleContext parent = UiPathBridgeImpl.theAccessBridge.getAccContextUtils().getAccessibleParentFromContext(context);

        if (parent == null)
            return null;
    
        AccessibleRole role = parent.getAccessibleRole();

        //Stop climbing at the window level
        if (role == AccessibleRole.FRAME || role == AccessibleRole.DIALOG)
            return null;

            return parent;
    }

    /**
     * Collected from the target upward and then reversed, so index 0 is the highest ancestor under
     * the window and the last entry is the target.
     */
    private Vector getAncestors(AccessibleContext context)
    {
        Vector output = new Vector();

        output.add(new AttributeAccessPolicy(context));

        for(context = getParent(context) ; context != null; context = getParent(context)) 
            output.add(new AttributeAccessPolicy(context));

        Collections.reverse(output);
        return output;
    }    
}
