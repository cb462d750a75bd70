/*
 * Pairs the outcome of matching one element against a tag with the score statistics gathered for
 * it.
 */
package ZenvaRo.Search;

public class MatchingResult
{
    public MatchingResult(boolean success, DoubleSummaryStatistics matchingScore)
    {
        this.success = success;
        this.matchingScore = matchingScore;
    }
    
    public boolean success = false;

    public DoubleSummaryStatistics matchingScore;

}
