/*
 * What matching one walked element against a selector decided: whether its children are to be
 * walked, and the table cell the next tag looks for when the element is a table.
 */
package ZenvaRo.Search.Unified.Helpers;

public class TagMatchingResult
{
    public boolean addChildren = false;
    public TableSpecialCaseData tableSpecialCaseData = null;
}
