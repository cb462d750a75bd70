/*
 * Pins down the matching rules behind searches on the shared test window: name patterns, index,
 * state sets, table cells, visibility, result limits, scope, and the order of several requests.
 * Most checks go through inContainer, which returns one context or null, or through find and
 * findAll, which return a FindSelectorsResult whose error is set when nothing matches.
 */
package ZenvaRo.Search;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.Errors.ElementNotFoundError;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.SearchOptions;
import ZenvaRo.Search.Unified.UnifiedSearchResult;

import org.junit.jupiter.api.Test;

/** The rules the searches rest on, on the window of SearchTestWindow. */
class SearchRulesTest extends SearchTestWindow
{
    /**
     * Searches for a push button whose name uses the given case flag, match type, value and fuzzy
     * level, and returns the name found; the tests expect null when there is no match.
     */
    private static String byName(boolean caseSensitive, int type, String value, double level)
    {
        return name(inContainer(tag(str("push button"), new StringAttributeValue(caseSensitive, type, value, level))));
    }

    @Test
    void wildcardRegexFuzzyAndCaseRules()
    {
        // wildcard (type 1, the default): '*' any run, '?' one character, whole string
        assertEquals("Cancel", byName(false, 1, "Can*", 1.0));
        // '?' stands for exactly one character, so "O?" matches "OK".
        assertEquals("OK", byName(false, 1, "O?", 1.0));
        // Without '*', "Can" has to equal the whole name, so "Cancel" fails.
        assertNull(byName(false, 1, "Can", 1.0));
        assertEquals("OK", byName(false, 1, "ok", 1.0));
        // With the case flag set, "ok" no longer matches "OK".
        assertNull(byName(true, 1, "ok", 1.0));
        // exact (type 0): no wildcards
        assertNull(byName(false, 0, "Can*", 1.0));
        // regex (type 2): whole string, case flag honoured
        assertEquals("Cancel", byName(false, 2, "c.*L", 1.0));
        // With the case flag set, "c" and "L" miss "C" and "l".
        assertNull(byName(true, 2, "c.*L", 1.0));
        // A regex has to cover the whole name; a prefix is not enough.
        assertNull(byName(false, 2, "Canc", 1.0));
        StringAttributeValue regex = new StringAttributeValue(false, 2, "C.*l", 1.0);
        AttributesContainer tag = tag(str("push button"), regex);
        assertEquals("Cancel", name(inContainer(tag)));
        // Changes the same value object in place, so the tag now holds a pattern with an unclosed
        // group.
        regex.value = "C.*l(";
        assertNull(inContainer(tag), "a pattern that does not compile matches nothing");
        // fuzzy (type 3): similarity against the fuzzy level
        assertEquals("Cancel", byName(false, 3, "Cancell", 0.8));
        // The same "Cancell" pattern fails once the required level rises from 0.8 to 0.9.
        assertNull(byName(false, 3, "Cancell", 0.9));
        // a selector score under the minimum still passes while later partial requests can lift it
        SearchOptions minScore = new SearchOptions(10, SearchType.FIND_ALL, FindScope.FIND_DESCENDANTS, 0.9, true, false, false, false);
        AttributesContainer[] fuzzy = {tag(str("push button"), new StringAttributeValue(false, 3, "Cxncxl", 0.3))};
        // The two calls differ only in the final argument: 2 keeps the low-scoring match, 0 drops
        // it.
        assertEquals(1, find(new PartialSearchRequest(fuzzy, minScore, new DoubleSummaryStatistics(), 2)).resultsCollection.searchResults.length);
        assertTrue(find(new PartialSearchRequest(fuzzy, minScore, new DoubleSummaryStatistics(), 0)).resultsCollection.isEmpty());
    }

    @Test
    void indexRule()
    {
        assertSame(ctx(ok1), inContainer(indexed("push button", "OK", 0)));
        // There are only two OK buttons, so index 3 finds nothing.
        assertNull(inContainer(indexed("push button", "OK", 3)));
        FindSelectorsResult all = findAll(tag("push button", "OK"));
        // Without an index, both OK buttons are returned.
        assertEquals(2, all.resultsCollection.searchResults.length);
        SearchResult[] second = findAll(indexed("push button", "OK", 2)).resultsCollection.searchResults;
        assertEquals(1, second.length);
        assertSame(ctx(ok2), second[0].element);
        // An index past the matches is reported as an error, not as an empty success.
        assertNotNull(findAll(indexed("push button", "OK", 3)).error);
    }

    @Test
    void javaStateIsASubsetCheck()
    {
        AttributesContainer c = tag("push button", null);
        c.javaState = str("enabled,focusable");
        assertSame(ctx(ok1), inContainer(c));
        c = tag("push button", null);
        // Upper case, space separators and reversed order still match, so names are compared as a
        // set regardless of case and order.
        c.javaState = str("FOCUSABLE ENABLED");
        assertSame(ctx(ok1), inContainer(c));
        c = tag("push button", null);
        c.javaState = str("enabled,selected");
        // ok1 is not selected, and one missing state fails the whole tag.
        assertNull(inContainer(c));
    }

    @Test
    void tableRowAndColumnNarrowTheSearch()
    {
        AttributesContainer cell = tag("label", null);
        cell.tableRow = num(1);
        cell.tableCol = num(2);
        // Row 1 and column 2 pick the single label named "r1c2".
        assertEquals("r1c2", name(inContainer(cell)));
        // A chain from the table to the cell finds the same single cell.
        SearchResult[] found = findAll(tag("table", null), cell).resultsCollection.searchResults;
        assertEquals(1, found.length);
        assertEquals("r1c2", name(found[0].element));
    }

    @Test
    void invisibleElementsOnlyWhenAskedFor()
    {
        // inContainer returns the hidden button, but findAll leaves it out.
        assertSame(ctx(hidden), inContainer(tag("push button", "Hidden")));
        FindSelectorsResult skipped = findAll(tag("push button", "Hidden"));
        assertEquals(0, skipped.resultsCollection.searchResults.length);
        // The third request argument asks for invisible elements, and then the hidden button is
        // found.
        SearchResult[] asked = find(request(SearchType.FIND_ALL, 100, true, false, tag("push button", "Hidden"))).resultsCollection.searchResults;
        assertEquals(1, asked.length);
        assertSame(ctx(hidden), asked[0].element);
    }

    @Test
    void selectorThatFindsNothing()
    {
        FindSelectorsResult r = find(request(SearchType.FIND_FIRST, 1, false, true, tag("panel", null), tag("push button", "Nope")));
        // The chain fails at its last tag, yet ancestors still holds the panel match reached
        // before it.
        assertTrue(r.error instanceof ElementNotFoundError);
        assertTrue(r.resultsCollection.isEmpty());
        assertEquals(1, r.ancestors.length);
        assertSame(ctx(panel), ((SearchResult) r.ancestors[0].getResults().get(0)).element);
        // The plain collection call returns an empty array rather than an error.
        assertEquals(0, bridge.getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, frameCtx, tag("push button", "Nope"), 10, TIMEOUT).length);
        // invalid input gives null, not an exception
        assertNull(bridge.getElemCollectionInContainerEx(FindScope.FIND_DESCENDANTS, 0, null, tag("push button", null), 10, TIMEOUT, SD));
    }

    @Test
    void maxResultsScopeAndRequestOrder()
    {
        // A limit of 2 keeps the first two buttons in walk order, ok1 and then cancel.
        SearchResult[] two = bridge.getElemCollectionInContainer(FindScope.FIND_DESCENDANTS, 0, frameCtx, tag("push button", null), 2, TIMEOUT);
        assertEquals(2, two.length);
        assertSame(ctx(cancel), two[1].element);
        // The request's limit of 1 caps FIND_ALL at one result.
        assertEquals(1, find(request(SearchType.FIND_ALL, 1, false, false, tag("push button", null))).resultsCollection.searchResults.length);
        // a greedy exact tag that is not last keeps every match: the header is in the second viewport
        AttributesContainer viewport = new AttributesContainer(str("viewport"), null, null, null, null, null, null, null, null, null, null, null, null, null, true);
        assertEquals(1, find(request(SearchType.FIND_ALL, 1, false, false, viewport, tag("table header", null))).resultsCollection.searchResults.length);
        // children scope: only the panel's direct children
        assertEquals(7, bridge.getElemCollectionInContainer(FindScope.FIND_CHILDREN, 0, ctx(panel), tag((String) null, null), 100, TIMEOUT).length);
        // The labels sit deeper than the panel's direct children.
        assertEquals(0, bridge.getElemCollectionInContainer(FindScope.FIND_CHILDREN, 0, ctx(panel), tag("label", null), 100, TIMEOUT).length);
        // two requests give two results in order; sliced and unsliced runs agree
        PartialSearchRequest[] reqs = {
            request(SearchType.FIND_ALL, 100, false, false, tag("push button", "OK")),
            request(SearchType.FIND_ALL, 100, false, false, tag("list", null), tag("label", "Ap*"))
        };
        // Each requested mode has to give the same two results.
        for (boolean sliced : new boolean[] {true, false})
        {
            // Results come back in request order: the OK buttons, then the list items matching
            // "Ap*".
            UnifiedSearchResult r = bridge.findSelectors(0, frameCtx, reqs, 5, TIMEOUT, sliced, SD);
            assertEquals(2, r.results.length);
            assertEquals(2, r.results[0].resultsCollection.searchResults.length);
            SearchResult[] items = r.results[1].resultsCollection.searchResults;
            assertEquals(2, items.length);
            // Apple and Apricot come back in list order.
            assertEquals("Apple", name(items[0].element));
            assertEquals("Apricot", name(items[1].element));
        }
    }
}
