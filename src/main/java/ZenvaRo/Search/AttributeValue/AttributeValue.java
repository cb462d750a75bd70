/*
 * Common part of an expected attribute value: how it is matched (a code that ValueMatcher.create
 * maps to a matcher), whether case counts, and the lowest score that passes. Each value keeps its
 * own matcher, since a matcher may cache the compiled pattern of its value.
 */
package ZenvaRo.Search.AttributeValue;

import ZenvaRo.Search.ValueMatcher.ValueMatcher;

public abstract class AttributeValue
{
    public boolean caseSensitive;
    public int matchingType;
    public double fuzzyLevel;

    private ValueMatcher matcher;

    protected AttributeValue(boolean caseSensitive, int matchingType, double fuzzyLevel)
    {
        this.caseSensitive = caseSensitive;
        this.matchingType = matchingType;
        this.fuzzyLevel = fuzzyLevel;
    }

    public int GetMatchingType()
    {
        return this.matchingType;
    }

    protected ValueMatcher getMatcher()
    {
        if (this.matcher == null)
        {
            this.matcher = ValueMatcher.create(this.matchingType);
        }
        return this.matcher;
    }
}
