/*
 * Options of one selector search: how many results the last tag keeps, the search type and scope
 * (Constants), the lowest average score a result needs, and what to return or include.
 */
package ZenvaRo.Search.Unified;

public class SearchOptions
{
    /** Cap on the results kept by a tag that is not the last one. */
    private static final int MAX_RESULTS_LIMIT = 10000;

    public int maxResults;
    public int searchType;
    public int scope;
    public double minSelectorScore;
    public boolean requestedLocation;
    public boolean requestedAncestors;
    public boolean requestedAncestorsForError;
    public boolean searchInvisibleChildren;

    public SearchOptions(int maxResults, int searchType, int scope, double minSelectorScore,
                         boolean requestedLocation, boolean requestedAncestors,
                         boolean requestedAncestorsForError, boolean searchInvisibleChildren)
    {
        this.maxResults = maxResults;
        this.searchType = searchType;
        this.scope = scope;
        this.minSelectorScore = minSelectorScore;
        this.requestedLocation = requestedLocation;
        this.requestedAncestors = requestedAncestors;
        this.requestedAncestorsForError = requestedAncestorsForError;
        this.searchInvisibleChildren = searchInvisibleChildren;
    }

    public static int getMaxResultsLimit()
    {
        return MAX_RESULTS_LIMIT;
    }
}
