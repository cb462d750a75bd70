/*
 * What one selector search found: the last tag's results, the error when some tag found nothing,
 * and one collection per earlier tag, in tag order (empty unless ancestors were asked for).
 */
package ZenvaRo.Search.Unified;

import ZenvaRo.Search.ResultsCollection;
import ZenvaRo.Search.Unified.Errors.ElementNotFoundError;

import java.util.List;

public class FindSelectorsResult
{
    public ResultsCollection resultsCollection;
    public ElementNotFoundError error;
    public ResultsCollection[] ancestors;

    public FindSelectorsResult(ResultsCollection resultsCollection, ElementNotFoundError error)
    {
        this.resultsCollection = resultsCollection;
        this.error = error;
        this.ancestors = new ResultsCollection[0];
    }

    public FindSelectorsResult(ResultsCollection resultsCollection, ElementNotFoundError error, List ancestors)
    {
        this.resultsCollection = resultsCollection;
        this.error = error;
        this.ancestors = (ResultsCollection[]) ancestors.toArray(new ResultsCollection[ancestors.size()]);
    }
}
