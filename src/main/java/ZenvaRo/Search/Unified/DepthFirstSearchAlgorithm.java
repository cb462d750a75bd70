/*
 * Walks the accessibility tree below a root context depth first and matches every element against
 * several selector patterns at once. The constructor fills an explicit stack with the root, or
 * with the root's children when skipFirst is set, and fixes an absolute deadline.
 * continueSearching then pops elements, asks each unfinished pattern to match, and pushes children
 * while some pattern still wants them. It can be called repeatedly in time slices until
 * isCompleted is true, after which getResults gathers each pattern's findings in request order.
 */
package ZenvaRo.Search.Unified;

import ZenvaRo.Logger.UiPathLogger;
import ZenvaRo.Logger.UiPathLoggerManager;
import ZenvaRo.Search.SearchResult;
import ZenvaRo.Search.Unified.Helpers.AttributeAccessPolicy;
import ZenvaRo.Search.Unified.Helpers.ChildIterationPolicy;
import ZenvaRo.Search.Unified.Helpers.SelectorMatchingBehavior;
import ZenvaRo.Search.Unified.Helpers.TagMatchingResult;
import ZenvaRo.Utils.ScalingService;
import ZenvaRo.Utils.ScreenData;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.accessibility.AccessibleContext;

public class DepthFirstSearchAlgorithm 
{    
    private AccessibleContext parentAccCtx;
    private boolean skipFirst;
    private boolean isForMonitoring;
    /**
     * Holds one SelectorMatchingBehavior per search request, kept in request order so that
     * getResults returns results in that same order.
     */
    private List validationPatterns = new ArrayList();
    /**
     * Absolute wall-clock deadline in milliseconds for the whole search, as opposed to the
     * per-call slice passed to continueSearching.
     */
    private long timeoutMaxLimit;
    
    private boolean completed = false;

    /**
     * Holds pending elements, taken last-in first-out, so the last child pushed for a node is
     * visited first.
     */
    private Stack parentStack = new Stack();

    private UiPathLogger logger = UiPathLoggerManager.getLogger();
    private ScalingService scalingService;
    
    /**
     * Stack entry that pairs an element with the ids of the ancestors on its path, which patterns
     * use to tie matches to earlier tag results; isTopLevel marks the entries pushed by the
     * constructor.
     */
    protected class StackElementInfo  
    {
        StackElementInfo(SearchResult searchResult, List ancestorIds, boolean isTopLevel)
        {
            this.searchResult = searchResult;
            this.ancestorIds = ancestorIds;
            this.isTopLevel = isTopLevel;
        }
        
        private SearchResult searchResult;
        private List ancestorIds;
        private boolean isTopLevel = false;
    }

    public DepthFirstSearchAlgorithm(AccessibleContext parentAccCtx, boolean skipFirst, boolean isForMonitoring, PartialSearchRequest[] searchRequests, long timeout, ScreenData sd)
    {
        this.parentAccCtx = parentAccCtx;
        this.skipFirst = skipFirst;
        this.isForMonitoring = isForMonitoring;

        this.scalingService = new ScalingService(sd);
        this.timeoutMaxLimit = System.currentTimeMillis() + timeout;
        for (int i = 0; i < searchRequests.length; i++)
        {
            this.validationPatterns.add(new SelectorMatchingBehavior(searchRequests[i]));
        }
        SearchResult initialResult = new SearchResult();
        initialResult.element = parentAccCtx;
        try
        {
            // With skipFirst the root itself is never matched; its children become the top-level
            // entries instead, each with an empty ancestor list.
            if (skipFirst)
            {
                Vector result = (new ChildIterationPolicy(initialResult, null, isForMonitoring)).getChildren();

                for (int i = 0; i < result.size(); i++)
                {
                    this.parentStack.push(new StackElementInfo((SearchResult)result.get(i), new ArrayList(), true));
                }
            }
            else
            {
                this.parentStack.push(new StackElementInfo(initialResult, new ArrayList(), true));
            }
        }
        catch (Throwable e) {
            // A failure while reading children is only logged; the stack may then be empty, so the
            // search reports completion at once.
            logger.exception("DepthFirstSearchAlgorithm cstr exception ", e);
        }
        if (this.parentStack.empty())
        {
            logger.warning("DepthFirstSearchAlgorithm cstr parent stack is empty");
        }
        if (this.hasTimedOut(this.timeoutMaxLimit))
        {
            logger.warning("DepthFirstSearchAlgorithm cstr timed out");
        }
    }

    /**
     * The search ends when every pattern has finished, the overall deadline has passed, or no
     * elements remain.
     */
    public boolean isCompleted()
    {
        return completed || hasTimedOut(this.timeoutMaxLimit) || this.parentStack.empty();
    }
    
    /**
     * Processes elements until the search completes or timeout milliseconds pass, whichever comes
     * first. Time is checked only between elements, so one slow element can overrun the slice. For
     * example, with a 5000 ms overall limit and 200 ms calls, the overall deadline ends the search
     * after about 25 calls at most.
     */
    public void continueSearching(long timeout)
    {
        long timeoutLimit = System.currentTimeMillis() + timeout;
        while (!isCompleted() && !hasTimedOut(timeoutLimit))
        {
            StackElementInfo stackElement = (StackElementInfo)this.parentStack.pop();
            AttributeAccessPolicy attrAccess = new AttributeAccessPolicy(stackElement.searchResult.element);
            // Starts true and is ANDed with the state of each pattern that still runs, so it stays
            // true only if all of them are now complete; patterns that were already finished are
            // skipped and leave it unchanged.
            this.completed = true;
            boolean addChildren = false;
            Vector tableSpecialCaseData = new Vector();
            boolean addTableDataToChildren = true;
            for (int i = 0; i < this.validationPatterns.size(); i++)
            {
                SelectorMatchingBehavior searchPattern = (SelectorMatchingBehavior)this.validationPatterns.get(i);
                //we should complete the add only when all the searches are complete
                //the tag of the selector may not support addition of children even if some other does; 
                if (!searchPattern.isCompleted())
                {
                    TagMatchingResult searchResult = searchPattern.match(attrAccess, stackElement.searchResult, stackElement.isTopLevel, stackElement.ancestorIds);
                    addChildren = addChildren || searchResult.addChildren;
                    this.completed = completed && searchPattern.isCompleted();
                    // Once some pattern wants children, table data is collected from each later
                    // pattern. A single null entry clears the list and stops further collection,
                    // so the children are then fetched with an empty list.
                    if (!this.completed && addChildren)
                    {
                        if (searchResult.tableSpecialCaseData == null)
                        {
                            tableSpecialCaseData.clear();
                            addTableDataToChildren = false;                            
                        }

                        if (addTableDataToChildren)
                        {
                            tableSpecialCaseData.add(searchResult.tableSpecialCaseData);
                        }
                    }                   
                }
            }
            if (addChildren)
            {
                Vector result = (new ChildIterationPolicy(stackElement.searchResult, tableSpecialCaseData, isForMonitoring)).getChildren();
                for (int i = 0; i < result.size(); i++)
                {
                    // Each child gets a copy of its parent's ancestor list plus the parent's id,
                    // so siblings never share one list.
                    List childrenIDList = new ArrayList(stackElement.ancestorIds);
                    childrenIDList.add(new Long(stackElement.searchResult.id));

                    StackElementInfo newElement = new StackElementInfo((SearchResult)result.get(i), childrenIDList, false);
                    this.parentStack.push(newElement);
                }
            }          
        }
    }
    
    /**
     * Each pattern appends its entries to the shared list through saveToResults, which also
     * prepares its tags' results; call this once searching has ended.
     */
    public FindSelectorsResult[] getResults()
    {
        List result = new ArrayList();
        for (int i = 0; i < this.validationPatterns.size(); i++)
        {
            SelectorMatchingBehavior searchPattern = (SelectorMatchingBehavior)this.validationPatterns.get(i);
            searchPattern.saveToResults(result, scalingService);
        }
        return (FindSelectorsResult[])result.toArray(new FindSelectorsResult[0]);
    }

    private boolean hasTimedOut(long timeoutLimit)
    {
        return System.currentTimeMillis() > timeoutLimit;
    }
}
