package ZenvaRo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Set;

import javax.accessibility.AccessibleContext;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The element jobs through UiPathBridgeImpl, called off the EDT with the window handle from NativeWindowHelper. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CoreElementJobsTest extends CoreTestWindow
{
    static AccessibleContext child(AccessibleContext parent, int i)
    {
        return parent.getAccessibleChild(i).getAccessibleContext();
    }

    static boolean hasEntry(JavaTextInfo[] infos, String role, String text)
    {
        return Arrays.stream(infos).anyMatch(t -> role.equals(t.role) && text.equals(t.text));
    }

    @Test
    void elementFromPoint() throws Exception
    {
        ElementPurpose any = new ElementPurpose(ElementPurpose.ANY);
        Point p = onEdt(() -> ok.getLocationOnScreen());
        assertTrue(bridge.isSameObject(ctx(ok), bridge.getElemFromPoint(hWnd, p.x + 40, p.y + 12, any, 5000, SD)));
        p = onEdt(() -> red.getLocationOnScreen());
        assertSame(ctx(red), bridge.getElemFromPoint(hWnd, p.x + 30, p.y + 30, any, 5000, SD));
        Rectangle cell = onEdt(() -> {
            Rectangle r = list.getCellBounds(2, 2);
            r.translate(list.getLocationOnScreen().x, list.getLocationOnScreen().y);
            return r;
        });
        AccessibleContext item = bridge.getElemFromPoint(hWnd, (int) cell.getCenterX(), (int) cell.getCenterY(), any, 5000, SD);
        assertEquals("Banana", bridge.getElemName(hWnd, item));
        assertNull(bridge.getElemFromPoint(0x7ffffff, p.x, p.y, any, 5000, SD));
    }

    @Test
    void getAndSetFocus() throws Exception
    {
        onEdt(() -> field.requestFocusInWindow());
        assertTrue(eventually(() -> field.isFocusOwner()));
        assertTrue(bridge.isSameObject(ctx(field), bridge.getFocus(hWnd)));
        assertTrue(bridge.setFocus(ctx(ok)));
        assertTrue(eventually(() -> ok.isFocusOwner()));
        assertTrue(bridge.isSameObject(ctx(ok), bridge.getFocus(hWnd)));
    }

    @Test
    void elementProperties() throws Exception
    {
        assertEquals("push button", bridge.getElemRole(hWnd, ctx(ok)));
        assertEquals("OK", bridge.getElemName(hWnd, ctx(ok)));
        assertEquals("javax.swing.JButton", bridge.getElemBaseClassName(hWnd, ctx(ok)));
        assertEquals(ok.getClass().getName(), bridge.getElemFullClassName(hWnd, ctx(ok)));
        assertEquals("JCheckBox", bridge.getElemClassName(hWnd, ctx(check)));
        assertEquals("AccessibleJCheckBox", bridge.getElemAccessibleContextClassName(hWnd, ctx(check)));
        assertEquals("javax.swing.JCheckBox$AccessibleJCheckBox", bridge.getElemAccessibleContextFullClassName(hWnd, ctx(check)));
        assertEquals("nameField", bridge.getElemComponentName(hWnd, ctx(field)));
        assertEquals("Name:", bridge.getElemVirtName(hWnd, ctx(field)));
        assertEquals("(255,0,0,255)", bridge.getElemBackgroundColor(hWnd, ctx(red)));
        String state = bridge.getElemState(hWnd, ctx(check));
        assertTrue(bridge.checkJState(state, Set.of("checked", "enabled", "showing")), state);
        assertFalse(bridge.checkJState(bridge.getElemState(hWnd, ctx(ok)), Set.of("checked")));
        // a null context means the window of the handle
        assertEquals("frame", bridge.getElemRole(hWnd, null));
        assertEquals("Test", bridge.getElemName(hWnd, null));
        assertEquals("JFrame", bridge.getElemClassName(hWnd, null));
        assertEquals("javax.swing.JFrame", bridge.getElemBaseClassName(hWnd, null));
        assertEquals("javax.swing.JFrame", bridge.getElemFullClassName(hWnd, null));
        assertEquals("AccessibleJFrame", bridge.getElemAccessibleContextClassName(hWnd, null));
        assertEquals("javax.swing.JFrame$AccessibleJFrame", bridge.getElemAccessibleContextFullClassName(hWnd, null));
    }

    @Test
    void elementRectangle() throws Exception
    {
        Rectangle expected = onEdt(() -> new Rectangle(ok.getLocationOnScreen(), ok.getSize()));
        assertEquals(expected, bridge.getElemRectangle(hWnd, ctx(ok), SD));
        Rectangle doubled = new Rectangle(expected.x * 2, expected.y * 2, expected.width * 2, expected.height * 2);
        assertEquals(doubled, bridge.getElemRectangle(hWnd, ctx(ok), new ZenvaRo.Utils.ScreenData(2.0f, 0, 0)));
    }

    @Test
    void readAndSetValues() throws Exception
    {
        assertEquals("abc", bridge.getElementValue(ctx(field)));
        assertEquals("Green", bridge.getElementValue(ctx(combo)));
        assertEquals("42", bridge.getElementValue(ctx(slider)));
        assertEquals("checked", bridge.getElementValue(ctx(check)));
        assertEquals("Name:", bridge.getElementValue(ctx(label)));
        assertTrue(bridge.setElementValue(ctx(field), "xyz"));
        assertEquals("xyz", onEdt(() -> field.getText()));
        assertTrue(bridge.setElementValue(ctx(combo), "Blue"));
        assertEquals(2, (int) onEdt(() -> combo.getSelectedIndex()));
        assertTrue(bridge.setCheckedState(ctx(check), false, false));
        assertFalse(onEdt(() -> check.isSelected()));
        assertFalse(bridge.setCheckedState(ctx(ok), false, false));
        onEdt(() -> {
            field.setText("abc");
            combo.setSelectedIndex(1);
            check.setSelected(true);
            return null;
        });
    }

    @Test
    void scrapeTextAndRanges() throws Exception
    {
        JavaTextInfo[] all = bridge.scrapeText(ctx(panel));
        assertTrue(hasEntry(all, "label", "Name:"));
        assertTrue(hasEntry(all, "text", "abc"));
        assertTrue(hasEntry(all, "push button", "OK"));
        assertTrue(hasEntry(all, "check box", "Agree"));
        assertTrue(hasEntry(all, "combo box", "Green"));
        assertTrue(hasEntry(all, "table", "a\tb\r\nc\td\r\ne\tf\r\n"));
        Rectangle l = onEdt(() -> new Rectangle(label.getLocationOnScreen(), label.getSize()));
        assertTrue(hasEntry(bridge.getTextFromRectInfo(false, hWnd, l.x, l.y, l.x + l.width, l.y + l.height, SD), "label", "Name:"));
        Rectangle f = onEdt(() -> new Rectangle(field.getLocationOnScreen(), field.getSize()));
        JavaTextInfo abc = Arrays.stream(bridge.getRectFromTextInfo(false, hWnd, "abc", SD))
                .filter(t -> "abc".equals(t.text)).findFirst().get();
        assertEquals(3, abc.charsRect.length);
        for (Rectangle c : abc.charsRect)
            assertTrue(f.contains(c), c.toString());
    }

    @Test
    void clickElement() throws Exception
    {
        int before = clicks.get();
        assertEquals(1, bridge.clickElement(ctx(ok), 0, 0, false));
        assertEquals(before + 1, clicks.get());
        assertEquals(1, bridge.clickElement(ctx(ok), 0, 0, true));
        assertTrue(eventually(() -> clicks.get() == before + 2));
        assertEquals(3, bridge.clickElement(ctx(field), 0, 0, false));
    }

    @Test
    void selectionAndItems() throws Exception
    {
        assertArrayEquals(new String[] {"Red", "Green", "Blue"}, bridge.getAllItems(ctx(combo)));
        assertArrayEquals(new String[] {"One", "Two"}, bridge.getAllItems(ctx(tabs)));
        assertEquals(1, bridge.setSelectedItem(ctx(list), "Banana"));
        assertEquals(2, (int) onEdt(() -> list.getSelectedIndex()));
        assertEquals("Banana", bridge.getSelectedItem(ctx(list)));
        assertEquals(1, bridge.setSelectedItem(ctx(tabs), "Two"));
        assertEquals(1, (int) onEdt(() -> tabs.getSelectedIndex()));
        assertEquals(1, bridge.clearSelectedItems(ctx(list)));
        assertTrue(onEdt(() -> list.isSelectionEmpty()));
    }

    @Test
    void tables() throws Exception
    {
        AccessibleContext t = ctx(table), cell = child(t, 3);
        assertEquals(3, bridge.getTableRowCount(t));
        assertEquals(2, bridge.getTableColCount(t));
        assertEquals(1, bridge.getElemTableRow(cell));
        assertEquals(1, bridge.getElemTableCol(cell));
        assertEquals("Col B", bridge.getElemHeaderCol(hWnd, cell));
        assertEquals("c", bridge.getElemHeaderRow(hWnd, cell));
        assertEquals(1, bridge.hasTableAncestor(hWnd, cell));
        assertEquals(0, bridge.hasTableAncestor(hWnd, ctx(ok)));
        String xml = bridge.extractData(t, true, 100);
        assertTrue(xml.startsWith("<?xml"), xml);
        assertTrue(xml.contains("<extract><row><column name=\"Col A\">a</column><column name=\"Col B\">b</column></row>"), xml);
        assertEquals(3, xml.split("<row>", -1).length - 1);
    }

    @Test
    void ancestryAndIdentity() throws Exception
    {
        assertSame(ctx(panel), bridge.getParentElement(ctx(ok)));
        int[] interesting = new int[8];
        AccessibleContext[] ancestry = bridge.getAncestryInfo(ctx(ok), interesting);
        assertArrayEquals(new String[] {"panel", "layered pane", "root pane", "frame"},
                Arrays.stream(ancestry).map(a -> bridge.getElemRole(hWnd, a)).toArray());
        assertArrayEquals(new int[] {3, -1}, Arrays.copyOf(interesting, 2));
        assertTrue(bridge.isSameObject(child(ctx(table), 3), child(ctx(table), 3)));
        assertFalse(bridge.isSameObject(child(ctx(table), 3), child(ctx(table), 2)));
    }

    @Test
    void scrollIntoView() throws Exception
    {
        assertFalse(onEdt(() -> longList.getVisibleRect().intersects(longList.getCellBounds(80, 80))));
        assertTrue(bridge.scrollIntoView(child(ctx(longList), 80)));
        assertTrue(onEdt(() -> longList.getVisibleRect().intersects(longList.getCellBounds(80, 80))));
    }
}
