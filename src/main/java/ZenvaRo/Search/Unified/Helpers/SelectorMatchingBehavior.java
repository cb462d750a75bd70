/*
 * Matches one selector, a chain of tags, against the elements visited by the tree walk, with one
 * TagMatchingBehavior per tag. For each element, match tries every non-full tag whose previous tag
 * has a matching ancestor. A hit is linked to the best-scoring ancestor result, and the next tag
 * is told to look below it; match then decides whether children should be visited and with which
 * table data. Scores accumulate along the chain, and partial paths are pruned once the minimum
 * selector score can no longer be reached. saveToResults turns the last tag's results, plus
 * ancestors when requested, into one FindSelectorsResult.
 */
package ZenvaRo.Search.Unified.Helpers;

import ZenvaRo.AccessibleUtils.AccessibleContextUtils;
import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.MatchingResult;
import ZenvaRo.Search.ResultsCollection;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.ResultIdGenerator;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.Errors.ElementNotFoundError;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.SearchOptions;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.MathUtils;
import ZenvaRo.Utils.ScalingService;

import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

public class SelectorMatchingBehavior 
{
	protected final PartialSearchRequest partialSearchRequest;
	protected final List tagInfos;
	private boolean isCompleted = false;
	private ElementNotFoundError searchError;
    
    private UiPathLogger logger = UiPathLoggerManager.getLogger();
    
    public SelectorMatchingBehavior(PartialSearchRequest partialSearchRequest) 
	{
	    this.partialSearchRequest = partialSearchRequest;
		this.tagInfos = new ArrayList();
	    for (int i = 0; i < this.partialSearchRequest.attributeContainers.length; i++)
	    {
	        AttributesContainer container = this.partialSearchRequest.attributeContainers[i];
	        // The result cap for each tag depends on its container. A greedy, non-fuzzy tag in a
	        // FIND_FIRST search keeps 1, any other tag that is not last gets the global limit, and
	        // otherwise the request's maxResults applies. For example, with three tags, FIND_FIRST
	        // and maxResults 5, a greedy exact first tag keeps 1, a plain middle tag gets the
	        // limit and a plain last tag keeps 5.
	        int tagMaxResults = partialSearchRequest.searchOption.maxResults;
			if (container.isGreedySearch() && !container.hasFuzzyAttributes()
			    && this.partialSearchRequest.searchOption.searchType == SearchType.FIND_FIRST)
			{
	            tagMaxResults = 1;
			}
			else if (
				(i + 1) != this.partialSearchRequest.attributeContainers.length)
			{
			    tagMaxResults = SearchOptions.getMaxResultsLimit();
			}
	        this.tagInfos.add(new TagMatchingBehavior(container, tagMaxResults, partialSearchRequest.searchOption.searchType));
	    }
	}
	
	/**
	 *	Attempts to match the tags of the selector against the current element.
	 *	@param attrAccess {@link AttributeAccessPolicy Element Adapter} for the current element being matched.
	 *	@param parentResult The search result of the current element.
	 *	@param isTopLevel Whether the current element is a top-level element of the search.
	 *	@param ancestorIds The ids of the ancestors of the current element.
	 *	@return Whether the children of the element should be searched, and the table special case data.
	 */
    public TagMatchingResult match(AttributeAccessPolicy attrAccess, SearchResult parentResult, boolean isTopLevel, List ancestorIds)
	{
        TagMatchingResult matchResult = new TagMatchingResult();
	    // Unless the options ask for invisible children, an element that is not both VISIBLE and
	    // SHOWING gets the untouched result at once, and no tag is tried.
	    if (!this.partialSearchRequest.searchOption.searchInvisibleChildren && !isVisible(parentResult.element))
	    {
	        return matchResult;
	    }

	    int searchScope = partialSearchRequest.searchOption.scope;
	    // False only for the children scope; it limits which ancestor ids count and whether a
	    // match that was not saved keeps descending.
	    boolean allowedToSearchDescendants = searchScope != FindScope.FIND_CHILDREN;
        for (int i = 0; i < this.tagInfos.size(); i++)
        {
        	TagMatchingBehavior matchingBehavior = (TagMatchingBehavior)this.tagInfos.get(i);
        	if (!matchingBehavior.isFull())
        	{
        		boolean isFirstTag = i == 0;
        		// The first tag is tried without any ancestor match when the element is a
        		// top-level entry or when the scope is neither top-level nor children.
        		boolean forceMatch = isFirstTag &&
        			(isTopLevel || 
        			(searchScope != FindScope.FIND_TOP_LEVEL && 
					searchScope != FindScope.FIND_CHILDREN));
        		// When our search scope is limited to children, 
				// we consider the root element as a match for the *first tag only*.

				// Get the list of elements previous tag has found that are interested in matching the current tag
				List ids = matchingBehavior.findInterestingParentIds(ancestorIds, allowedToSearchDescendants);
        		// The ids are the previous tag's matches that are interested in this element; a
        		// tag that is not first and has no such ids is skipped.
        		if (!ids.isEmpty() || forceMatch)
        		{
	        		MatchingResult currentResult = matchingBehavior.match(attrAccess);
			        if (currentResult != null && currentResult.success)
			        {
			        	// A hit gets a new result built from the element's own result, starting
			        	// from this tag's score, which is then merged with the score of the parent
			        	// chain.
			        	SearchResult resultToSave = initializeSearchResult(parentResult);
				        resultToSave.setScoreSummary(currentResult.matchingScore);
				        boolean valid = this.initializeFromParent(resultToSave, isFirstTag, ids, i);
						if (valid)
						{
						    boolean interestedInDescendants = this.saveTagResult(resultToSave, i, allowedToSearchDescendants);
						    matchResult.addChildren = matchResult.addChildren || interestedInDescendants;
						    if (interestedInDescendants)
						    {
						        // Even when the saved match wants descendants, the next tag may
						        // refuse to enter a table; the table data also comes from the next
						        // tag.
						        matchResult.addChildren =  matchResult.addChildren && !this.shouldStopSearchingIntoTarget(parentResult.element, i + 1);
						        matchResult.tableSpecialCaseData = checkTableSpecialCaseForPushChildren(parentResult.element, i);
						    }
						    // A saved match skips the fallback below and moves on to the next tag.
						    continue;
						}
		                logger.info("Parent score not found. Failed to find the parent based on the id; Possible that it was pushed out by better results if the size limit was small");
			        }

			        // When there is no valid match, descending continues in the descendants scope,
			        // or beyond the first tag in the top-level scope, unless tag i avoids tables;
			        // this assignment replaces any choice an earlier tag made.
			        if (searchScope == FindScope.FIND_DESCENDANTS || 
					       (searchScope == FindScope.FIND_TOP_LEVEL && !isFirstTag))
			        {
		            	matchResult.addChildren = !shouldStopSearchingIntoTarget(parentResult.element, i);
		                matchResult.tableSpecialCaseData = checkTableSpecialCaseForPushChildren(parentResult.element, i);
			        }
	        	}
        	}
        }
        if (searchScope == FindScope.FIND_TOP_LEVEL && this.tagInfos.size() == 1)
        {
            //in top-level scope we only match the first tag;        	
            matchResult.addChildren = false;
        }
        return matchResult;
	}
        
    /**
     * 	Checks whether the search should not go into the specified element, which happens when
	 *	the element is a table and the given tag avoids searching into tables.
     */
	private boolean shouldStopSearchingIntoTarget(AccessibleContext currentElement, int tagIdx)
	{
	    try
	    {
	    	if (currentElement.getAccessibleTable() == null)
	    	{
	    		return false;
	    	}
	    	AccessibleRole accessibleRole = currentElement.getAccessibleRole();
	    	if (accessibleRole == null || !accessibleRole.equals(AccessibleRole.TABLE))
	    	{
	    		return false;
	    	}
	    }
	    catch (Exception e)
	    {
            logger.exception("Exception", e);
	    	return false;
	    }

	    // Guards the index passed as i + 1 from the last tag, for which no further tag exists.
	    if (tagIdx >= this.tagInfos.size())
	    {
	        return false;
	    }

	    TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(tagIdx);
	    if (tagInfo.isFull())
	    {
	        return false;
	    }

	    return tagInfo.shouldAvoidTableSearch();
	}
    
    /**
     * Returns the next tag's table criteria only when the element is a table and that tag can
     * still take results; otherwise returns null.
     */
    private TableSpecialCaseData checkTableSpecialCaseForPushChildren(AccessibleContext currentElement, int tagIdx)
    {
        if (currentElement.getAccessibleTable() == null || 
        	!AccessibleRole.TABLE.equals(currentElement.getAccessibleRole()))
        {
            return null;
        }
        
        int nextTagIdx = tagIdx + 1;
        if (nextTagIdx >= this.tagInfos.size())
        {
            return null;            
        }

        TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(nextTagIdx);
        if (tagInfo.isFull())
        {
            return null;
        }

        return tagInfo.getAttributesForTableSpecialCase();
    }

	/**
	 * Called once after the walk. The first non-null tag error, in tag order, becomes the
	 * selector's error, and only the last tag is asked for locations.
	 */
	public void saveToResults(List result, ScalingService scalingService)
	{
	    boolean requestedLocation = this.partialSearchRequest.searchOption.requestedLocation;
	    for (int i = 0; i < this.tagInfos.size(); i++)
	    {
			TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(i);
	        if (this.searchError == null)
	        {
	            this.searchError = tagInfo.getError();
	        }	        
	        tagInfo.updateBeforeSave(requestedLocation && (i == this.tagInfos.size() - 1), scalingService);
	    }

	    if (this.tagInfos.isEmpty())
	    {
	        //selector has no tags
	        result.add(new FindSelectorsResult(new ResultsCollection(SearchOptions.getMaxResultsLimit()), searchError));
	    }
	    else
	    {
			// Every tag except the last adds one ancestor collection, which keeps positions
			// aligned; when ancestors are not wanted, an empty collection with the global limit is
			// added instead.
			int tagCount = this.tagInfos.size() - 1;
	        List ancestors = new ArrayList();
	        // && binds tighter than ||, so ancestors are kept when they were requested outright,
	        // or when they were requested for errors and an error exists.
	        boolean saveAncestors = this.partialSearchRequest.searchOption.requestedAncestors || 
									this.partialSearchRequest.searchOption.requestedAncestorsForError && 
	                                this.searchError != null;
	        for (int i = 0; i < tagCount; i++)
	        {
	        	if (saveAncestors)
	        	{
	        		ancestors.add(((TagMatchingBehavior)this.tagInfos.get(i)).getResultsCollection());
	        	}
	        	else
	        	{
	        		ancestors.add(new ResultsCollection(SearchOptions.getMaxResultsLimit()));
	        	}
	        }

			TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(this.tagInfos.size() - 1);
	        result.add(new FindSelectorsResult(tagInfo.getResultsCollection(), this.searchError, ancestors));
	    }
	}
	
	public boolean isCompleted()
	{
		return this.isCompleted; 
	}
    
	/**
	 *	Transfers the parent reference and score from the parent element to the newly found match,
	 *	provided the parent was a match itself at the previous level (unless the current match was
	 *	the first element the selector was searching for).
	 */
	protected boolean initializeFromParent(SearchResult result, boolean isFirstTag, List ids, int tagIdx)
	{
		if (!isFirstTag)
		{
			SearchResult parent = this.getHighestScoringParent(tagIdx, ids);

			if (parent == null)
			{
			   return false;
			}
			
			result.parentId = parent.id;
			result.mergeScoreSummary(parent.matchingScore);
		}
		else
		{
		    // A first-tag match has no parent and starts from the score passed in with the
		    // request.
		    result.parentId = ResultIdGenerator.EMPTY_ID;
		    result.mergeScoreSummary(this.partialSearchRequest.parentScore);
		}

	    return true;
	}
	
	/**
	 * Sums the attribute counts of the tags after currentTagIdx; for tags with 2, 3 and 1
	 * attributes and index 0, it returns 4.
	 */
	private int getRemainingAttributesCount(int currentTagIdx)
	{
	    int remainingAttrCount = 0;	    
	    for (int j = currentTagIdx + 1; j < this.tagInfos.size(); j++)
	    {
	    	TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(j); 
	        remainingAttrCount += tagInfo.getAttributeCount();
	    }
	    
	    return remainingAttrCount;
	}
	
	/**
	 * Prunes a match early when even perfect scores on all remaining attributes could not lift the
	 * average to minSelectorScore. Example: minimum 0.8 and average 0.7 over 2 attributes with 3
	 * remaining gives (0.8 × 5 − 0.7 × 2) / 3 ≈ 0.87, which is reachable. An average of 0.2 over 2
	 * with 1 remaining would need 2.0, so that match is rejected.
	 */
	private boolean hasSufficientScore(SearchResult result, int currentTagIdx)
	{
	    if (partialSearchRequest.searchOption.minSelectorScore == 0)
	    {
	        return true; //shortcut
	    }
	    
	    boolean retVal = false;
	    
	    //if there are more tags or later partial requests, let them decide
		int nextTagIdx = currentTagIdx + 1;
	    if (nextTagIdx < this.tagInfos.size() || partialSearchRequest.futureAttributeCount > 0)
	    {
	        double currentAvg = result.matchingScore.GetAverage();
	        int currentCount = result.matchingScore.GetCount();
	        double minScore = partialSearchRequest.searchOption.minSelectorScore;
	        // Attributes of later tags and of later partial requests both count as still to come.
	        int remainingAttrCount = getRemainingAttributesCount(currentTagIdx) + partialSearchRequest.futureAttributeCount;
	        int totalAttrCount = currentCount + remainingAttrCount;
	        
	        if (remainingAttrCount == 0)
	        {
	            retVal = true;
	        }
	        else
	        {
	            //according to formula, minScore * totalAttrCount = currentAvg * currentAttrCount + xAvg * remainingAttrCount
	            //=> xAvg = (minScore * totalAttrCount - currentAvg * currentAttrCount) / remainingAttrCount
	            double xAvg = (minScore * totalAttrCount - currentAvg * currentCount) / remainingAttrCount;
	            if (!MathUtils.isGreater(xAvg, 1.0))
	            {
	                retVal = true;
	            }
	        }
	    } 
		else
	    {
	        //last tag: the final average must reach the minimum score
			retVal = MathUtils.isGreaterEqual(result.matchingScore.GetAverage(), this.partialSearchRequest.searchOption.minSelectorScore);
	    }
	    
	    return retVal;
	}
	
	/** 
	 * Method that saves the tag result into the corresponding list if allowed
	 *
	 * @param result The search result of the matched element
	 * @param currentTagIdx The position of the matching tag
	 * @param allowedToSearchDescendants True when the search scope is not limited to children
	 * @return true if we expect some children to be also matched
	 */
	private boolean saveTagResult(SearchResult result, int currentTagIdx, boolean allowedToSearchDescendants) 
	{
		// A result is saved when its score can still reach the minimum and the tag accepts it; the
		// return value tells whether descendants are still worth visiting.
		boolean retVal = true;
	    if (this.hasSufficientScore(result, currentTagIdx) && 
	        ((TagMatchingBehavior)this.tagInfos.get(currentTagIdx)).accept(result))
	    {
			int nextTagIdx = currentTagIdx + 1;
	        if (nextTagIdx == this.tagInfos.size())
	        {
	        	//if this is the last tag and even the last is a full one then we never expect to match children
	        	if (((TagMatchingBehavior)this.tagInfos.get(currentTagIdx)).isFull()) 
	        	{
	        		// Once completed, the tree walk skips this selector for all further elements.
	        		isCompleted = true;
	        		retVal = false;
	        	}
			}
			else 
			{
				((TagMatchingBehavior)this.tagInfos.get(nextTagIdx)).setInterestedInDescendantsOf(result.id);
	        }
	    }
		else
		{
			//the result was not saved; keep descending only if the scope allows descendants
			retVal = allowedToSearchDescendants;
		}

		return retVal;
	}

	/**
	 * Returns the best-scoring result among the previous tag's results with the given ids; tag 0
	 * has no previous tag and gets null.
	 */
	private SearchResult getHighestScoringParent(int tagIdx, List ids)
	{
	   if (tagIdx != 0)
	   {
			TagMatchingBehavior tagInfo = (TagMatchingBehavior)this.tagInfos.get(tagIdx - 1);
			return tagInfo.findHighestScoringResult(ids);
	   }
	   
	   return null;
	}
	
	/**
	 * An element counts as visible only when its state set exists and holds both VISIBLE and
	 * SHOWING.
	 */
	private boolean isVisible(AccessibleContext context)
	{
	    AccessibleStateSet stateSet = this.getAccessibleContextUtils().getAccessibleStateSetFromContext(context);
	    return stateSet != null &&
	    	   stateSet.contains(AccessibleState.VISIBLE) &&
	    	   stateSet.contains(AccessibleState.SHOWING);
	}
    
    protected UiPathBridgeImpl getAccessBridge()
    {
        return UiPathBridgeImpl.theAccessBridge;
    }

    private AccessibleContextUtils getAccessibleContextUtils()
    {
        return this.getAccessBridge().getAccContextUtils();
    }
    
    /**
     * Protected so that subclasses can shape the result created for each match.
     */
    protected SearchResult initializeSearchResult(SearchResult parentResult)
    {
		return new SearchResult(parentResult);
    }
}
