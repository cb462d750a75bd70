/*
 * Exact and wildcard matching of the whole target, scoring 1 or 0. With wildcards, '*' is any run
 * of characters (also none) and '?' exactly one. Numbers pass when equal.
 */
package ZenvaRo.Search.ValueMatcher;

import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.DoubleSummaryStatistics;
import ZenvaRo.Wildcard;

import java.util.regex.Pattern;

public class WildcardMatcher extends ValueMatcher {
    private final boolean wildcards;
    private Pattern pattern;
    private String patternText;

    public WildcardMatcher(boolean wildcards) {
        this.wildcards = wildcards;
    }

    public boolean Matches(StringAttributeValue value, String target, DoubleSummaryStatistics stats) {
        if (target == null) {
            target = "";
        }
        boolean isMatch;
        if (!wildcards || (value.value.indexOf('*') < 0 && value.value.indexOf('?') < 0)) {
            isMatch = value.caseSensitive ? value.value.equals(target) : value.value.equalsIgnoreCase(target);
        } else {
            if (pattern == null || !value.value.equals(patternText) || (pattern.flags() == 0) != value.caseSensitive) {
                patternText = value.value;
                pattern = Pattern.compile(Wildcard.toRegex(value.value), value.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            }
            isMatch = pattern.matcher(target).matches();
        }
        stats.Accept(isMatch ? 1.0 : 0.0);
        return isMatch;
    }

    public boolean Matches(NumberAttributeValue value, Integer target, DoubleSummaryStatistics stats) {
        boolean isMatch = target != null && target.intValue() == value.value;
        stats.Accept(isMatch ? 1.0 : 0.0);
        return isMatch;
    }
}
