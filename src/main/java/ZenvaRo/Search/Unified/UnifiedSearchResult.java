/*
 * The answer of findSelectors: one result per request, in request order (null when the search
 * produced none), and the cache id to pass with the next call.
 */
package ZenvaRo.Search.Unified;

public class UnifiedSearchResult
{
    public FindSelectorsResult[] results;
    public long nextCacheId;

    public UnifiedSearchResult(FindSelectorsResult[] results, long nextCacheId)
    {
        this.results = results;
        this.nextCacheId = nextCacheId;
    }
}
