package ZenvaRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Rules the element jobs rest on: virtual names, wildcard items, selection codes, extract limit. */
class CoreRulesTest extends CoreTestWindow
{
    @Test
    void virtualNameBorrowedFromLabelBesideButNotInToolBar() throws Exception
    {
        assertNull(bridge.getElemName(hWnd, ctx(field)));
        assertEquals("Name:", bridge.getElemVirtName(hWnd, ctx(field)));
        // a tool bar is a parent that lends no names, though "Find:" sits left of the field
        assertNull(bridge.getElemVirtName(hWnd, ctx(findField)));
        // a check box is named by its text, never by its checked value
        assertEquals("Agree", bridge.getElemVirtName(hWnd, ctx(check)));
    }

    @Test
    void wildcardItems() throws Exception
    {
        assertEquals(1, bridge.setSelectedItems(ctx(list), new String[] {"Ap*"}, true));
        assertArrayEquals(new int[] {0, 1}, onEdt(() -> list.getSelectedIndices()));
        assertEquals(1, bridge.setSelectedItems(ctx(list), new String[] {"B?nana"}, true));
        assertArrayEquals(new int[] {2}, onEdt(() -> list.getSelectedIndices()));
        assertEquals(3, bridge.setSelectedItems(ctx(list), new String[] {"Cherry"}, true));
        assertArrayEquals(new int[] {2}, onEdt(() -> list.getSelectedIndices()));
        assertEquals(1, bridge.setSelectedItem(ctx(list), "Apr?co*"));
        assertEquals(1, (int) onEdt(() -> list.getSelectedIndex()));
    }

    @Test
    void setSelectedItemNotFoundAndUnsupported() throws Exception
    {
        assertEquals(3, bridge.setSelectedItem(ctx(list), "Cherry"));
        assertEquals(2, bridge.setSelectedItem(ctx(ok), "OK"));
    }

    @Test
    void extractDataRowLimit() throws Exception
    {
        assertEquals(2, bridge.extractData(ctx(table), true, 2).split("<row>", -1).length - 1);
        assertFalse(bridge.extractData(ctx(table), true, 0).contains("<row>"));
    }
}
