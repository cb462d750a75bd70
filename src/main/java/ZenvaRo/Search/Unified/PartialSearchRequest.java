/*
 * One selector (or the part of it searched in this call): its tags, root first, the search
 * options, the score of the selector parts already matched before this call, and how many
 * attributes later parts still hold.
 */
package ZenvaRo.Search.Unified;

import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.DoubleSummaryStatistics;

public class PartialSearchRequest
{
    public AttributesContainer[] attributeContainers;
    public SearchOptions searchOption;
    public DoubleSummaryStatistics parentScore;
    public int futureAttributeCount;

    public PartialSearchRequest(AttributesContainer[] attributeContainers, SearchOptions searchOption, DoubleSummaryStatistics parentScore, int futureAttributeCount)
    {
        this.attributeContainers = attributeContainers;
        this.searchOption = searchOption;
        this.parentScore = parentScore;
        this.futureAttributeCount = futureAttributeCount;
    }
}
