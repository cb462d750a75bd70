/*
 * An expected integer attribute (table row or column, index, table ancestor flag).
 */
package ZenvaRo.Search.AttributeValue;

import ZenvaRo.Search.DoubleSummaryStatistics;

public class NumberAttributeValue extends AttributeValue
{
    public int value;

    public NumberAttributeValue(boolean caseSensitive, int matchingType, int value, double fuzzyLevel)
    {
        super(caseSensitive, matchingType, fuzzyLevel);
        this.value = value;
    }

    /**
     * Records one score in stats and tells whether the target passes; a null target never does.
     */
    public boolean Matches(Integer target, DoubleSummaryStatistics stats)
    {
        return getMatcher().Matches(this, target, stats);
    }
}
