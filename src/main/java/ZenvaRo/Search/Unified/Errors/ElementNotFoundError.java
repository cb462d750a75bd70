/*
 * Reported for a selector when one of its tags found no element.
 */
package ZenvaRo.Search.Unified.Errors;

public class ElementNotFoundError
{
}
