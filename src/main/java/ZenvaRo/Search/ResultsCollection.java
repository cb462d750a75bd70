/*
 * Up to maxResults search results, in the order they were accepted. Nothing is allocated ahead,
 * since callers pass Integer.MAX_VALUE. The public array searchResults always holds the same
 * results as the list that getResults returns.
 */
package ZenvaRo.Search;

import java.util.ArrayList;
import java.util.List;

public class ResultsCollection
{
    public SearchResult[] searchResults = new SearchResult[0];

    private final int maxResults;
    private final List results = new ArrayList();

    public ResultsCollection(int maxResults)
    {
        this.maxResults = maxResults;
    }

    /**
     * Adds the result unless the collection is full; returns whether it was added.
     */
    public boolean accept(SearchResult result)
    {
        if (isFull())
        {
            return false;
        }
        this.results.add(result);
        this.searchResults = toArray();
        return true;
    }

    public boolean isFull()
    {
        return this.results.size() >= this.maxResults;
    }

    public boolean isEmpty()
    {
        return this.results.isEmpty();
    }

    public List getResults()
    {
        return this.results;
    }

    public SearchResult[] toArray()
    {
        return (SearchResult[]) this.results.toArray(new SearchResult[this.results.size()]);
    }
}
