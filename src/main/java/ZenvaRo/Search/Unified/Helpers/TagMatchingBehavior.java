/*
 * Collects the search results for one selector tag and answers questions about them. The
 * constructor decides, from the search type and an optional index attribute, whether results are
 * picked by position. When they are, accept counts every offered candidate and passes only the one
 * at the required position to the ResultsCollection, and isFull stops collection as soon as that
 * one is held. Matching itself is delegated to a TagMatchingPolicy built over the same
 * AttributesContainer. Ancestor ids registered through setInterestedInDescendantsOf are later
 * compared with context id lists to pick stored results, either the single highest scorer or all
 * of them sorted by score.
 */
package ZenvaRo.Search.Unified.Helpers;

import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.MatchingResult;
import ZenvaRo.Search.ResultsCollection;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Constants.ResultIdGenerator;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.Errors.ElementNotFoundError;
import ZenvaRo.Utils.MathUtils;
import ZenvaRo.Utils.ScalingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagMatchingBehavior
{
      private final TagMatchingPolicy tagMatchingPolicy;
      private final ResultsCollection resultsCollection;

      private int searchType = SearchType.FIND_FIRST;
      /**
       * The 1-based position of the wanted candidate. It stays 1 unless the container has an
       * index, so a single-item FIND_FIRST keeps only the first candidate offered.
       */
      private int requiredIndex = 1;
      private boolean isMatchingIndex = false;
      /**
       * Counts every candidate passed to accept while matching by index, including rejected ones.
       * Nothing here resets it.
       */
      private int currentIndex = 0; // used when we match by index

    
      /**
       * Holds Long ids, and EMPTY_ID is never among them, so findInterestingParentIds compares
       * Long against Long.
       */
      private List interestingAncestorIds = new ArrayList();

      public TagMatchingBehavior(AttributesContainer attributesContainer, int itemsNum, int searchType)
      {
            tagMatchingPolicy = new TagMatchingPolicy(attributesContainer);
            this.searchType = searchType;

            // An index applies only to FIND_FIRST and FIND_ALL, and it forces capacity to one; for
            // example, index 3 makes accept keep just the third candidate.
            if (attributesContainer.index != null && (searchType == SearchType.FIND_FIRST || searchType == SearchType.FIND_ALL))
            {
                  isMatchingIndex = true;
                  itemsNum = 1;
                  requiredIndex = attributesContainer.index.value;
            }
            
            // Capacity is set after the override above, so an indexed search always allocates one
            // slot whatever itemsNum was passed.
            resultsCollection = new ResultsCollection(itemsNum);

            // A single-item FIND_FIRST also uses index matching with requiredIndex 1, which lets
            // isFull stop after the first accepted result.
            if (searchType == SearchType.FIND_FIRST && itemsNum == 1)
            {
                  isMatchingIndex = true;
            }
      }

      // ================================================================================
      
      public void setInterestedInDescendantsOf(long id)
      {
            // The empty id is skipped, so it is never registered as interesting.
            if (id != ResultIdGenerator.EMPTY_ID)
            {
                  interestingAncestorIds.add(new Long(id));
            }
      }
      
      /**
       * Walks contextList from its last entry back to its first and returns, in that reverse
       * order, the ids registered as interesting. When the boolean is false, the walk stops at the
       * first id that is not interesting, so only an unbroken run at the end of the list is
       * returned. When it is true, every interesting id is collected. A null list gives an empty
       * list.
       */
      public List findInterestingParentIds(List contextList, boolean allowedToSearchDescendants)
      {
            List ancestors = new ArrayList();

            if (contextList == null) return ancestors;

            for (int i = contextList.size() - 1; i >= 0; i--)
            {
                  Long id = (Long)contextList.get(i);
                  
                  if (interestingAncestorIds.contains(id))
                  {
                        ancestors.add(id);
                  }
                  else if (!allowedToSearchDescendants) // immediate ancestor search 
                  {
                        // if this ancestor is not interesting, then we can exit searching as its 
                        // grand parents are not interesting either!
                        break;
                  }
            }
            
            return ancestors;
      }
      

      // ================================================================================
      
      public MatchingResult match(AttributeAccessPolicy attributesAccessor)
	{
		// Only reports whether the element fits; storing it is a separate step through accept.
		return tagMatchingPolicy.match(attributesAccessor);
	}

      // ================================================================================
      
	public boolean isFull()
      {
            if (isMatchingIndex())
            {
                  // stop results collection as soon as we have the corresponding indexed element
                  if (resultsCollection.getResults().size() == 1)
                        return true;
            }

		return resultsCollection.isFull();
	}

	// ================================================================================

	public boolean isEmpty()
      {
		return resultsCollection.isEmpty();
	}

      // ================================================================================
      
	public boolean isMatchingIndex()
      {
		return isMatchingIndex;
	}

	// ================================================================================
	
	public boolean accept(SearchResult result)
      {
            if (isMatchingIndex())
            {
                  // currentIndex is incremented before the comparison so that currentIndex
                  // contains the 1 based item position

                  currentIndex ++;

                  // Example: with requiredIndex 3, the first two calls return false and the third
                  // reaches the collection. Every later call returns false because the counter has
                  // passed 3.
                  if (currentIndex == requiredIndex)
                  {
                        return resultsCollection.accept(result);
                  }
                  else
                  {
                        return false;
                  }                  
            }
            else
            {
                  return resultsCollection.accept(result);
            }
	}

     
   // ================================================================================
      
      
      public SearchResult findHighestScoringResult(List rightContextList)
      {
            // Returns the stored result with the greatest selector score among those whose id
            // appears in rightContextList. It returns null when the list is null or none of the
            // ids appear.
            if (rightContextList == null) return null;
            
            SearchResult highestScoringResult = null; // no result
            
            List myResults = resultsCollection.getResults();
            
            for (int i = 0; i < myResults.size(); i++)
            {
                  SearchResult thisResult = (SearchResult) myResults.get(i);

                  // The id is boxed to Long so that contains compares it against the Long entries
                  // of the context list.
                  if (rightContextList.contains(new Long(thisResult.id)))
                  {
                        // COMPARE THEM
                        if (highestScoringResult == null)
                        {
                              highestScoringResult = thisResult;
                        }
                        else
                        {
                              // The current best is replaced only when MathUtils.isGreater reports
                              // the new score greater.
                              if (MathUtils.isGreater(thisResult.getSelectorScore(), highestScoringResult.getSelectorScore()))
                              {
                                    // new result is better
                                    highestScoringResult = thisResult;
                              }
                        }
                  }
            }
            
            return highestScoringResult;
      }

	// ================================================================================

	public int getAttributeCount()
      {
		return tagMatchingPolicy.getAttributeCount();
	}

	// ================================================================================
	
	/**
	 * If there were no results, then it's an "ElementNotFound".
	 */
	
	public ElementNotFoundError getError()
      {
		if (isEmpty())
		{
			return new ElementNotFoundError();
		}
		
		// Any collected result means no error.
		return null;
	}

          

      // ================================================================================

      
      public void updateBeforeSave(boolean wantLocation, ScalingService scalingService)
      {
            // Forwards the save hook to every collected result with the same scaling arguments.
            List results = this.resultsCollection.getResults();
            
            for (int i = 0; i < results.size(); i++)
            {
                  ((SearchResult)results.get(i)).updateBeforeSave(wantLocation, scalingService);
            }
      }
      

      // ================================================================================

      public ResultsCollection getResultsCollection()
      {
            // Returns the live collection, so callers see results as accept adds them.
            return this.resultsCollection;
      }

      public TableSpecialCaseData getAttributesForTableSpecialCase()
      {
            AttributesContainer attrContainer = this.tagMatchingPolicy.getAttributesContainer();
            
            // Returns row and column only for an exact table lookup: no fuzzy attributes, both
            // attributes present and neither equal to -1. Otherwise it returns null.
            if (!attrContainer.hasFuzzyAttributes() &&  attrContainer.tableRow != null && attrContainer.tableCol != null)
            {
                  int rowIndex = attrContainer.tableRow.value;
                  int colIndex = attrContainer.tableCol.value;
                  
                  if (rowIndex != -1 && colIndex != -1)
                  {
                        return new TableSpecialCaseData(rowIndex, colIndex);
                  }
            }
            return null;
      }
      
      public boolean shouldAvoidTableSearch()
      {
            AttributesContainer attrContainer = this.tagMatchingPolicy.getAttributesContainer();

            // True only when no attribute is fuzzy and hasTableAncestor is given with value 0. Any
            // other combination returns false.
            if (!attrContainer.hasFuzzyAttributes() && attrContainer.hasTableAncestor != null)
            {
                  return (attrContainer.hasTableAncestor.value == 0);
            }

            return false;
      }

      public List getInterestingAncestorsOrderedByScore(List rightContext)
      {
            // Unlike findInterestingParentIds, this returns null rather than an empty list for a
            // null context.
            if (rightContext == null) return null;
            
            List ancestorsCandidates = new ArrayList();

            List myResults = resultsCollection.getResults();
            
            for (int i = 0; i < myResults.size(); i++)
            {
                  SearchResult thisResult = (SearchResult) myResults.get(i);

                  if (rightContext.contains(new Long(thisResult.id)))
                  {
                        ancestorsCandidates.add(thisResult);
                  }
            }            
            
            // Sorts ascending by selector score, so the highest scorer ends up last.
            // Collections.sort is stable, so equal scores keep collection order. Objects that are
            // not SearchResult compare as equal.
            Collections.sort(ancestorsCandidates, new Comparator()
            {
	    		public int compare(Object o1, Object o2)
	    		{
	    			if ((o1 instanceof SearchResult) && (o2 instanceof SearchResult))
	    			{
	    				double double1 = ((SearchResult)o1).getSelectorScore();
	    				double double2 = ((SearchResult)o2).getSelectorScore();
	    				
	    				if (double1 > double2)
	    					return 1;
	    				else if (double1 == double2)
	    					return 0;
	    				else
	    					return -1;
	    			}
	    			return 0;
	    		}	    		
            });
            
            return ancestorsCandidates;
      }

      public NumberAttributeValue getExpectedIndex()
      {
            return this.tagMatchingPolicy.getExpectedIndex();
      }
}
