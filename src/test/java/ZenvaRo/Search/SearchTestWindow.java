/*
 * Shows one Swing frame per test class: three buttons (two of them labelled OK), a text field, a
 * 3×3 table in a scroll pane, a three-item list and a button that is not visible. The frame's
 * accessible context and native handle are then kept in static fields. The helpers build attribute
 * tags and single search requests, and they run those requests through the bridge with the frame's
 * context as the root. The helpers only work after showWindow has run and before closeWindow
 * disposes the frame.
 */
package ZenvaRo.Search;

import ZenvaRo.NativeWindow.NativeWindowHelper;
import ZenvaRo.Search.AttributeValue.AttributesContainer;
import ZenvaRo.Search.AttributeValue.NumberAttributeValue;
import ZenvaRo.Search.AttributeValue.StringAttributeValue;
import ZenvaRo.Search.Unified.Constants.FindScope;
import ZenvaRo.Search.Unified.Constants.SearchType;
import ZenvaRo.Search.Unified.FindSelectorsResult;
import ZenvaRo.Search.Unified.PartialSearchRequest;
import ZenvaRo.Search.Unified.SearchOptions;
import ZenvaRo.Search.Unified.UnifiedSearchResult;
import ZenvaRo.UiPathBridgeImpl;
import ZenvaRo.Utils.ScreenData;

import java.awt.Toolkit;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The window of gaps/search.md §4 and short builders for search input; tests call the bridge off the EDT. */
abstract class SearchTestWindow
{
    /**
     * Passed as the timeout argument to every bridge call made by the helpers.
     */
    static final int TIMEOUT = 5000;
    /**
     * Passed unchanged to every findSelectors call.
     */
    static final ScreenData SD = new ScreenData(1.0f, 0, 0);
    /**
     * These statics are set once in showWindow and shared by all tests of the subclass.
     */
    static UiPathBridgeImpl bridge;
    static JFrame frame;
    static JPanel panel;
    /**
     * ok1 and ok2 have the same text, so a tag that checks only the name "OK" can match both; in
     * the panel, cancel sits between them.
     */
    static JButton ok1, cancel, ok2, hidden;
    static JTable table;
    static JList list;
    static AccessibleContext frameCtx;
    static int hWnd;

    @BeforeAll
    static void showWindow() throws Exception
    {
        // Starts the AWT toolkit before theAccessBridge is read; the returned toolkit is
        // discarded.
        Toolkit.getDefaultToolkit();
        bridge = UiPathBridgeImpl.theAccessBridge;
        // invokeAndWait builds the components on the EDT and returns only after every field below
        // has been assigned.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("SearchFrame");
            panel = new JPanel();
            panel.add(ok1 = new JButton("OK"));
            panel.add(cancel = new JButton("Cancel"));
            panel.add(ok2 = new JButton("OK"));
            panel.add(new JTextField("text", 8));
            String[][] cells = new String[3][3];
            // Each cell holds its own coordinates; for example, row 1, column 2 holds "r1c2".
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 3; c++)
                    cells[r][c] = "r" + r + "c" + c;
            table = new JTable(cells, new String[] {"A", "B", "C"});
            JScrollPane scroll = new JScrollPane(table);
            scroll.setPreferredSize(new java.awt.Dimension(200, 90));
            panel.add(scroll);
            panel.add(list = new JList(new String[] {"Apple", "Apricot", "Banana"}));
            panel.add(hidden = new JButton("Hidden"));
            // The button stays a child of the panel but is not visible, unlike the other
            // components.
            hidden.setVisible(false);
            frame.setContentPane(panel);
            frame.setSize(700, 250);
            frame.setVisible(true);
            frameCtx = frame.getAccessibleContext();
        });
        // Polls every 50 ms for up to 100 rounds (5 s) and stops early once the frame is showing;
        // if it never shows, the method goes on without failing.
        for (int i = 0; i < 100 && !frame.isShowing(); i++)
            Thread.sleep(50);
        // A further fixed pause after the frame is showing and before the native handle is read.
        Thread.sleep(300);
        hWnd = NativeWindowHelper.getNativeWindowHandleFromContext(frameCtx);
    }

    @AfterAll
    static void closeWindow() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    static StringAttributeValue str(String v)
    {
        // A null value yields a null attribute, which is how tag(String, String) leaves role or
        // name unchecked.
        return v == null ? null : new StringAttributeValue(false, 1, v, 1.0);
    }

    static NumberAttributeValue num(int v)
    {
        return new NumberAttributeValue(false, 1, v, 1.0);
    }

    /** A tag checking role and name (null = not checked). */
    static AttributesContainer tag(String role, String name)
    {
        return tag(str(role), str(name));
    }

    static AttributesContainer tag(StringAttributeValue role, StringAttributeValue name)
    {
        // Role and name fill the first two slots; the other twelve stay null, and the last flag is
        // false.
        return new AttributesContainer(role, name, null, null, null, null, null, null, null, null, null, null, null, null, false);
    }

    static AttributesContainer indexed(String role, String name, int index)
    {
        // The only difference from tag is that the index fills the eleventh slot.
        return new AttributesContainer(str(role), str(name), null, null, null, null, null, null, null, null, num(index), null, null, null, false);
    }

    static PartialSearchRequest request(int searchType, int max, boolean invisible, boolean ancestors, AttributesContainer... tags)
    {
        // Only max, searchType, ancestors and invisible vary; every request searches descendants,
        // and the remaining options are fixed.
        SearchOptions options = new SearchOptions(max, searchType, FindScope.FIND_DESCENDANTS, 1.0, true, ancestors, false, invisible);
        return new PartialSearchRequest(tags, options, new DoubleSummaryStatistics(), 0);
    }

    /** findSelectors below the frame (the frame itself excluded), sliced, one request. */
    static FindSelectorsResult find(PartialSearchRequest req)
    {
        // The request array has exactly one entry, so results[0] is the result for req.
        UnifiedSearchResult r = bridge.findSelectors(0, frameCtx, new PartialSearchRequest[] {req}, 1, TIMEOUT, true, SD);
        return r.results[0];
    }

    static FindSelectorsResult findAll(AttributesContainer... tags)
    {
        // Finds every match under the frame, up to 100, leaving out invisible elements and
        // ancestors.
        return find(request(SearchType.FIND_ALL, 100, false, false, tags));
    }

    static AccessibleContext inContainer(AttributesContainer tag)
    {
        return bridge.getElementInContainer(0, frameCtx, tag, TIMEOUT);
    }

    static String name(AccessibleContext ctx)
    {
        // Returns null for a null context, so a failed lookup can be compared directly with an
        // expected name.
        return ctx == null ? null : ctx.getAccessibleName();
    }

    static AccessibleContext ctx(java.awt.Component c)
    {
        return c.getAccessibleContext();
    }
}
