/*
 * An expected string attribute, matched by its matching type (see ValueMatcher.create).
 */
package ZenvaRo.Search.AttributeValue;

import ZenvaRo.Search.DoubleSummaryStatistics;

public class StringAttributeValue extends AttributeValue
{
    public String value;

    public StringAttributeValue(boolean caseSensitive, int matchingType, String value, double fuzzyLevel)
    {
        super(caseSensitive, matchingType, fuzzyLevel);
        this.value = value;
    }

    /**
     * Records one score in stats and tells whether the target passes; a null target is taken as "".
     */
    public boolean Matches(String target, DoubleSummaryStatistics stats)
    {
        return getMatcher().Matches(this, target, stats);
    }
}
