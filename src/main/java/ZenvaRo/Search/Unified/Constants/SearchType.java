/*
 * Whether a search stops at the first result of the selector or collects all of them.
 */
package ZenvaRo.Search.Unified.Constants;

public class SearchType
{
    public static final int FIND_FIRST = 0;
    public static final int FIND_ALL = 1;
}
