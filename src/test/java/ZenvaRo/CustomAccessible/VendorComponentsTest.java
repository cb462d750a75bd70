/*
 * Drives third-party Swing components through CustomTranslator and the bridge, with one test per
 * group of components. The groups are a docking frame with floor tabs, a grid read as a table, a
 * pie chart, tree map and dashboard split pane, a custom tree and list view, a combo box, and
 * internal frames that must be activated before a click. Each test builds its components on the
 * event thread, shows them in a frame from frame(), translates them and checks roles, child names,
 * bounds, selection, clicks and extracted data. The static helpers frame, names and child are
 * reused by VendorRulesTest.
 */
package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.CustomAccessible.Kinaxis.Grid.AccessibleJGridCell;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.pane.FloorTabbedPane;
import com.jidesoft.treemap.DefaultTreeMapView;
import com.jidesoft.treemap.DefaultTreeMapView.Field;
import com.jidesoft.treemap.DefaultTreeMapView.Node;
import com.kinaxis.web.chart.PieChartPanel;
import com.kinaxis.web.dashboard.DashboardSplitPane;
import com.kinaxis.web.grid.JGrid;
import com.nexaweb.client.component.NComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The vendor components (stand-ins in stubs/java) reached through CustomTranslator and the bridge's jobs. */
class VendorComponentsTest extends CustomTestBase {

	/**
	 * Left-aligned flow with 5-pixel gaps; the tests measure from each part's own screen location,
	 * so where a part lands in the frame does not change the expected rectangles.
	 */
	static JFrame frame(String title, java.awt.Component... parts) {
		JFrame f = new JFrame(title);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		for (java.awt.Component c : parts)
			p.add(c);
		f.add(p);
		return f;
	}

	/**
	 * Reads the accessible name of each direct child, in child order, in one pass on the event
	 * thread.
	 */
	static String[] names(AccessibleContext ac) throws Exception {
		return edt(() -> {
			String[] n = new String[ac.getAccessibleChildrenCount()];
			for (int i = 0; i < n.length; i++)
				n[i] = ac.getAccessibleChild(i).getAccessibleContext().getAccessibleName();
			return n;
		});
	}

	/**
	 * Each index in path descends one level, so child(g, 2, 1) is child 1 of child 2; an empty
	 * path returns ac itself.
	 */
	static AccessibleContext child(AccessibleContext ac, int... path) throws Exception {
		return edt(() -> {
			AccessibleContext c = ac;
			for (int i : path)
				c = c.getAccessibleChild(i).getAccessibleContext();
			return c;
		});
	}

	@Test
	void jideDockableFrameAndFloorTabs() throws Exception {
		DockableFrame dock = edt(() -> new DockableFrame("Tasks"));
		FloorTabbedPane floor = edt(() -> new FloorTabbedPane());
		show(edt(() -> {
			dock.add(new JLabel("content"));
			floor.addTab("One", new JLabel("page one"));
			floor.addTab("Two", new JLabel("page two"));
			return frame("jide", dock, floor);
		}));
		// the title pane, kept by the frame's UI, is the last child and leads back to the frame
		AccessibleContext d = translate(dock);
		// The content label comes first and the title pane, named by the frame's title, comes
		// last.
		assertArrayEquals(new String[] {"content", "Tasks"}, names(d));
		// assertEquals rather than assertSame, so the parent only has to equal the frame's wrapper
		// under equals.
		assertEquals(d, bridge.getParentElement(child(d, 1)));
		// floor tabs: pages and tabs interleaved, under the JIDE role
		AccessibleContext t = translate(floor);
		assertEquals("floor tab list", bridge.getElemRole(0, t));
		// Each page is followed by its tab: page, tab, page, tab.
		assertArrayEquals(new String[] {"page one", "One", "page two", "Two"}, names(t));
	}

	@Test
	void kinaxisGridReadAsTable() throws Exception {
		// Arguments are heading rows, data rows, row header labels and the QBE row;
		// VendorRulesTest passes null for the last one to get a grid without a QBE row.
		JGrid grid = edt(() -> new JGrid(new String[][] {{"Part", "Qty"}}, new String[][] {{"A1", "10"}, {"B2", "20"}},
				new String[] {"r1", "r2"}, new String[] {"A*", ">5"}));
		JFrame f = show(edt(() -> frame("grid", grid)));
		AccessibleContext g = translate(grid);
		// With a QBE row the grid has five children; without one, VendorRulesTest shows three,
		// with the filter and button gone.
		assertEquals(AccessibleRole.VIEWPORT, g.getAccessibleRole());
		String[] roles = edt(() -> {
			String[] r = new String[g.getAccessibleChildrenCount()];
			for (int i = 0; i < r.length; i++)
				r[i] = bridge.getElemRole(0, g.getAccessibleChild(i).getAccessibleContext());
			return r;
		});
		assertArrayEquals(new String[] {"table header", "table row header", "table header filter", "push button", "table"}, roles);
		// the cell under a point, as the bridge hit-tests it: data, header name, bounds
		AccessibleContext cell = at(f, grid, 30 + 60 + 5, 40 + 20 + 5);
		assertTrue(cell instanceof AccessibleJGridCell, String.valueOf(cell));
		assertEquals("20", bridge.getElemName(0, cell));
		assertEquals("Qty", bridge.getElemHeaderCol(0, cell));
		assertEquals(screenRect(grid, new Rectangle(90, 60, 60, 20)), bridge.getElemRectangle(0, cell, SCREEN));
		// the whole table, with the header names
		String xml = bridge.extractData(bridge.getParentElement(cell), true, 10);
		assertTrue(xml.contains("<row><column name=\"Part\">A1</column><column name=\"Qty\">10</column></row>"
				+ "<row><column name=\"Part\">B2</column><column name=\"Qty\">20</column></row>"), xml);
		// click selects the cell; the row header and QBE cells have their own names and click
		assertEquals(1, bridge.clickElement(cell, 0, 0, false));
		// The click result alone does not prove selection, so the state is read back as well.
		assertTrue(bridge.getElemState(0, cell).contains("selected"));
		// child(g, 1, 1) is the row header's entry for data row 1, named by the label "r2".
		assertEquals("r2", bridge.getElemName(0, child(g, 1, 1)));
		// Entry 1 of the filter row carries the QBE text ">5" given for the second column.
		AccessibleContext qbe = child(g, 2, 1);
		assertEquals(">5", bridge.getElemName(0, qbe));
		assertEquals(1, bridge.clickElement(qbe, 0, 0, false));
		// The click is recorded as (column, QBE_ROW), so x holds column 1; the field is read
		// straight off the event thread.
		assertEquals(new Point(1, JGrid.QBE_ROW), grid.sheet.qbeMenuCell);
	}

	@Test
	void kinaxisChartTreeMapAndDashboard() throws Exception {
		// A one-element array, so the slice action's anonymous class can bump the count.
		int[] clicks = new int[1];
		PieChartPanel pie = edt(() -> new PieChartPanel());
		Node fr = new Node("FR", 1).value("Pop", "68"), europe = new Node("Europe", 2, fr, new Node("DE", 1)).value("Pop", "450");
		DefaultTreeMapView.Model model = new DefaultTreeMapView.Model(new Node("World", 1, europe, new Node("Asia", 1)));
		// Only the "Pop" field is shown, and it feeds the node value read below as "Pop: 450\n".
		model.getSettings().setToolTipFields(new Field[] {new Field("Pop")}, new boolean[] {true});
		DefaultTreeMapView map = edt(() -> new DefaultTreeMapView(model));
		DashboardSplitPane dash = edt(() -> new DashboardSplitPane(new JLabel("left"), new jbk.JFListView("jfRight", new String[0][]), 50));
		show(edt(() -> {
			pie.addSlice("North", 30, new AbstractAction() { public void actionPerformed(ActionEvent e) { clicks[0]++; } });
			// This slice has no action, which the click test below relies on.
			pie.addSlice("South", 70, null);
			pie.setPreferredSize(new Dimension(100, 100));
			map.setPreferredSize(new Dimension(300, 100));
			dash.setPreferredSize(new Dimension(120, 30));
			return frame("charts", pie, map, dash);
		}));
		// pie: CHART with one LABEL per slice; a slice with one click action clicks
		AccessibleContext chart = translate(pie.chart);
		assertEquals("chart", bridge.getElemRole(0, chart));
		// Slice names join the label and its share of the total: 30 of 100 gives "North 30%".
		assertArrayEquals(new String[] {"North 30%", "South 70%"}, names(chart));
		assertEquals(1, bridge.clickElement(child(chart, 0), 0, 0, false));
		assertEquals(1, clicks[0]);
		// The slice without an action gives result 3 instead of 1, and the counter stays at 1.
		assertEquals(3, bridge.clickElement(child(chart, 1), 0, 0, false));
		// Two separately fetched contexts for one slice must give the same hash code.
		assertEquals(child(chart, 1).hashCode(), child(chart, 1).hashCode(), "equal slices hash alike");
		// tree map: the nodes, their text from the tooltip fields, their bounds in the view
		AccessibleContext tm = translate(map);
		// The items come in depth-first order: a parent, then its subtree, then the next sibling.
		assertArrayEquals(new String[] {"World", "Europe", "FR", "DE", "Asia"}, bridge.getAllItems(tm));
		// Child 0 of the view is the World node and its child 0 is Europe.
		AccessibleContext eu = child(tm, 0, 0);
		assertEquals("Pop: 450\n", bridge.getElementValue(eu));
		assertEquals(eu.hashCode(), child(tm, 0, 0).hashCode(), "equal nodes hash alike");
		// Europe fills the left 200 of the view's 300 by 100 pixels.
		assertEquals(screenRect(map, new Rectangle(0, 0, 200, 100)), bridge.getElemRectangle(0, eu, SCREEN));
		// dashboard split pane: its parts, translated (the list view has no context of its own)
		assertArrayEquals(new String[] {"left", "jfRight"}, names(translate(dash)));
	}

	@Test
	void jbkTreeAndListView() throws Exception {
		jbk.JFTree.Node pear = new jbk.JFTree.Node(false, new Object[] {"Pear"});
		jbk.JFTree.Node root = new jbk.JFTree.Node(true, new Object[] {"root"},
				new jbk.JFTree.Node(true, new Object[] {"Fruits", 2}, new jbk.JFTree.Node(false, new Object[] {"Apple"}), pear),
				new jbk.JFTree.Node(false, new Object[] {"Veg"}, new jbk.JFTree.Node(false, new Object[] {"Kale"})));
		// The third argument hides the root here; VendorRulesTest passes true, and the root then
		// becomes the tree's only child.
		jbk.JFTree tree = edt(() -> new jbk.JFTree("jfTree1", root, false));
		jbk.JFListView list = edt(() -> new jbk.JFListView("jfList1", new String[][] {{"1", "Alice"}, {"2", "Bob"}, {"3", "Carol"}}));
		JFrame f = show(edt(() -> {
			tree.setPreferredSize(new Dimension(200, 100));
			list.setPreferredSize(new Dimension(160, 80));
			return frame("jbk", tree, list);
		}));
		// tree: nodes named by their columns, expanded or collapsed, placed by row and depth
		AccessibleContext t = translate(tree);
		assertEquals("tree", bridge.getElemRole(0, t));
		// The hidden root is left out and node columns are joined with a space, so {"Fruits", 2}
		// becomes "Fruits 2".
		assertArrayEquals(new String[] {"Fruits 2", "Apple", "Pear", "Veg"}, bridge.getAllItems(t), "Kale is under a collapsed node");
		// The first constructor argument of a node is its expanded state: Fruits was built with
		// true, Veg with false.
		assertTrue(bridge.getElemState(0, child(t, 0)).contains("expanded"));
		assertTrue(bridge.getElemState(0, child(t, 1)).contains("collapsed"));
		int w = edt(() -> new JLabel("Apple").getPreferredSize().width);
		// Apple is one indent in from the top-level rows, on row 1 at 18 pixels per row, and as
		// wide as its label's preferred width.
		assertEquals(screenRect(tree, new Rectangle(16 + 12, 18, w, 18)), bridge.getElemRectangle(0, child(t, 0, 0), SCREEN));
		// Pear is on visible row 2, so 2 × 18 + 9 hits mid-row, 3 pixels inside its text.
		assertEquals("Pear", bridge.getElemName(0, at(f, tree, 16 + 12 + 3, 2 * 18 + 9)), "a node below a top-level one, by point");
		assertEquals(1, bridge.setSelectedItem(t, "Pear"));
		assertTrue(tree.isSelected(pear));
		assertEquals("Pear", bridge.getSelectedItem(t));
		// list view: rows as text, selection by name and read back
		AccessibleContext l = translate(list);
		assertArrayEquals(new String[] {"1 Alice", "2 Bob", "3 Carol"}, bridge.getAllItems(l));
		assertEquals(1, bridge.setSelectedItem(l, "2 Bob"));
		// getSelectedIndexes is read off the event thread; {1} is the Bob row.
		assertArrayEquals(new int[] {1}, list.getSelectedIndexes());
		assertEquals("2 Bob", bridge.getSelectedItem(l));
		AccessibleContext bob = child(l, 1);
		// The row text is "2 Bob", so the word at index 0 is "2".
		assertEquals("2", edt(() -> bob.getAccessibleText().getAtIndex(AccessibleText.WORD, 0)));
		edt(() -> { l.getAccessibleSelection().removeAccessibleSelection(1); return null; });
		assertArrayEquals(new int[0], list.getSelectedIndexes(), "the row is deselected");
		// Rows are 18 pixels tall below a 20-pixel heading, so row 1 starts at y 38 and spans the
		// list's full 160-pixel width.
		assertEquals(screenRect(list, new Rectangle(0, 20 + 18, 160, 18)), bridge.getElemRectangle(0, child(l, 1), SCREEN));
	}

	@Test
	void nexawebTreeTableCombo() throws Exception {
		NComboBox combo = edt(() -> new NComboBox("Red", "Green", "Blue"));
		show(edt(() -> frame("nexaweb", combo)));
		AccessibleContext c = translate(combo);
		assertEquals("combo box", bridge.getElemRole(0, c));
		assertArrayEquals(new String[] {"Red", "Green", "Blue"}, bridge.getAllItems(c));
		assertEquals(1, bridge.setSelectedItem(c, "Green"));
		assertEquals("Green", String.valueOf(edt(() -> combo.getSelectedItem())));
		assertEquals("Green", bridge.getSelectedItem(c));
		// selecting another row clears the one selected before
		assertEquals(1, bridge.setSelectedItem(c, "Blue"));
		assertEquals("Blue", bridge.getSelectedItem(c));
		assertFalse(bridge.getElemState(0, child(c, 1)).contains("selected"));
		assertTrue(bridge.getElemState(0, child(c, 2)).contains("selected"));
	}

	@Test
	void oracleFormsFrameFocusedBeforeAClick() throws Exception {
		List<String> log = new ArrayList<>();
		oracle.forms.ui.ExtendedFrame a = edt(() -> new oracle.forms.ui.ExtendedFrame("Form A"));
		oracle.forms.ui.ExtendedFrame b = edt(() -> new oracle.forms.ui.ExtendedFrame("Form B"));
		javax.swing.JButton save = edt(() -> new javax.swing.JButton("Save"));
		JFrame f = show(edt(() -> {
			JFrame fr = new JFrame("forms");
			javax.swing.JDesktopPane desk = new javax.swing.JDesktopPane();
			save.addActionListener(e -> log.add("save, A selected " + a.isSelected() + ", focus in A " + javax.swing.SwingUtilities.isDescendingFrom(
					java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), a)));
			a.add(save);
			a.setBounds(0, 0, 200, 120);
			b.setBounds(220, 0, 200, 120);
			desk.add(a);
			desk.add(b);
			a.setVisible(true);
			b.setVisible(true);
			fr.add(desk);
			fr.setPreferredSize(new Dimension(450, 200));
			return fr;
		}));
		java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
		edt(() -> { b.setSelected(true); b.requestFocus(); return null; });
		// Polls up to 40 × 50 ms, that is 2 s, for B to take the focus.
		for (int i = 0; i < 40 && kfm.getFocusOwner() != b; i++)
			Thread.sleep(50);
		// Starting with focus in B makes the check below show that the click itself activated A.
		assertSame(b, kfm.getFocusOwner());
		// the bridge reaches the button through the wrapped frame; clicking it makes that frame active first
		AccessibleContext s = at(f, save, 5, 5);
		assertEquals("Save", bridge.getElemName(0, s));
		assertEquals(1, bridge.clickElement(s, 0, 0, false));
		// The listener logs A's selection and focus at the moment the action fires, so both must
		// already be true before the button acts.
		assertEquals(Arrays.asList("save, A selected true, focus in A true"), log);
	}
}
