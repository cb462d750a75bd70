/*
 * Compares an expected attribute value with an element's value, records one score in [0, 1] and
 * tells whether the value passes. create maps the matching type codes of AttributeValue to the
 * matchers; this is the one place where those codes are fixed.
 */
package ZenvaRo.Search.ValueMatcher;

import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.DoubleSummaryStatistics;

public abstract class ValueMatcher {
    public static final int EXACT = 0;
    public static final int REGEX = 2;
    /** 3 and 4 are both fuzzy (AttributesContainer.hasFuzzyAttributes). */
    public static final int FUZZY = 3;

    public abstract boolean Matches(StringAttributeValue value, String target, DoubleSummaryStatistics stats);

    public abstract boolean Matches(NumberAttributeValue value, Integer target, DoubleSummaryStatistics stats);

    public static ValueMatcher create(int matchingType) {
        switch (matchingType) {
            case REGEX:
                return new RegexMatcher();
            case FUZZY:
            case 4:
                return new FuzzyMatcher();
            case EXACT:
                return new WildcardMatcher(false);
            default: // 1, wildcards: '*' is any run of characters, '?' exactly one
                return new WildcardMatcher(true);
        }
    }
}
