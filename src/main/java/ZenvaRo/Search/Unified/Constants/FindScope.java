/*
 * Where a search looks: the start's direct children only, all its descendants, or (for one-tag
 * selectors) the top entries only.
 */
package ZenvaRo.Search.Unified.Constants;

public class FindScope
{
    public static final int FIND_CHILDREN = 0;
    public static final int FIND_DESCENDANTS = 1;
    public static final int FIND_TOP_LEVEL = 2;
}
