/*
 * Runs the bridge's search entry points from the test thread, as the native caller does, on the
 * window that SearchTestWindow shows. Each check compares found accessible contexts by identity
 * with those of the known components. Screen positions are compared with bounds that are read on
 * the EDT.
 */
package ZenvaRo.Search;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.UnifiedSearchResult;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The search jobs as the native caller runs them: bridge methods called off the EDT on a shown window. */
class SearchJobsTest extends SearchTestWindow
{
    @Test
    void elementInContainerFindsTheNthMatch()
    {
        // Index 2 selects ok2, the second OK button in walk order.
        assertSame(ctx(ok2), inContainer(indexed("push button", "OK", 2)));
        // from the window handle alone, the top parent is searched too
        assertSame(ctx(cancel), bridge.getElementInContainer(hWnd, null, tag("push button", "Cancel"), TIMEOUT));
    }

    @Test
    void collectionWithPositions() throws Exception
    {
        // Integer.MAX_VALUE sets no cap, so the hidden button is included as well.
        SearchResult[] found = bridge.getElemCollectionInContainerEx(FindScope.FIND_DESCENDANTS, 0, frameCtx, tag("push button", null), Integer.MAX_VALUE, TIMEOUT, SD);
        // walk order; the scroll bars' arrow buttons come between, the hidden button last
        assertSame(ctx(ok1), found[0].element);
        assertSame(ctx(cancel), found[1].element);
        assertSame(ctx(ok2), found[2].element);
        assertSame(ctx(hidden), found[found.length - 1].element);
        final Rectangle[] expected = new Rectangle[1];
        // Swing geometry is read on the EDT; the result's position must equal the button's
        // on-screen location and size.
        SwingUtilities.invokeAndWait(() -> expected[0] = new Rectangle(cancel.getLocationOnScreen(), cancel.getSize()));
        assertEquals(expected[0], found[1].position);
        // A tag whose role and name both match exactly averages a score of 1.0.
        assertEquals(1.0, found[1].matchingScore.GetAverage());
    }

    @Test
    void findSelectorsFromWindowHandle() throws Exception
    {
        // A two-tag chain, panel then the Cancel button, for which the first hit is wanted.
        PartialSearchRequest req = request(SearchType.FIND_FIRST, 1, false, true, tag("panel", null), tag("push button", "Cancel"));
        // Called with 100 as the cache id; new result ids must fall above it and below the
        // returned nextCacheId.
        UnifiedSearchResult r = bridge.findSelectors(hWnd, null, new PartialSearchRequest[] {req}, 100, TIMEOUT, true, SD);
        assertTrue(r.nextCacheId > 100);
        assertEquals(1, r.results.length);
        FindSelectorsResult res = r.results[0];
        assertNull(res.error);
        assertEquals(1, res.resultsCollection.searchResults.length);
        SearchResult hit = res.resultsCollection.searchResults[0];
        assertSame(ctx(cancel), hit.element);
        // the parent id names the panel match, given back as ancestors[0]
        assertEquals(1, res.ancestors.length);
        SearchResult panelHit = (SearchResult) res.ancestors[0].getResults().get(0);
        assertSame(ctx(panel), panelHit.element);
        assertEquals(panelHit.id, hit.parentId);
        assertTrue(hit.id > 100 && hit.id < r.nextCacheId);
        final Rectangle[] expected = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> expected[0] = new Rectangle(cancel.getLocationOnScreen(), cancel.getSize()));
        assertEquals(expected[0], hit.position);
    }

    @Test
    void indexForSelectorGeneration()
    {
        // ok2 gets index 2 as the second OK button, while the only Cancel button gets 0.
        assertEquals(2, bridge.getIndexInParent(0, ctx(ok2), frameCtx, tag("push button", "OK"), true, TIMEOUT));
        assertEquals(0, bridge.getIndexInParent(0, ctx(cancel), frameCtx, tag("push button", "Cancel"), true, TIMEOUT));
        // a table comes before the list, not before the buttons
        assertTrue(bridge.shouldUseTableAncestorEscapeCase(hWnd, ctx(list), null, TIMEOUT));
        // The OK button has no table before it, so the escape case does not apply.
        assertFalse(bridge.shouldUseTableAncestorEscapeCase(hWnd, ctx(ok1), null, TIMEOUT));
    }
}
