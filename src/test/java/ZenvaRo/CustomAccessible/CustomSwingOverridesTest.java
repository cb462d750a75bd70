package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.*;

import ZenvaRo.CustomAccessible.Override.Swing.OverridenAccessibleJTable.OverridenAccessibleJTableCell;

import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

/** The Swing overrides, reached through CustomTranslator and the bridge's jobs on a real window. */
class CustomSwingOverridesTest extends CustomTestBase {

	@Test
	void swingOverridesGiveTheirAccessibleTrees() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"), a = new DefaultMutableTreeNode("a");
		a.add(new DefaultMutableTreeNode("a1"));
		root.add(a);
		root.add(new DefaultMutableTreeNode("b"));
		JTree[] tree = new JTree[1];
		JTable[] table = new JTable[1];
		JCheckBox[] check = new JCheckBox[1];
		JEditorPane[] html = new JEditorPane[1];
		JSplitPane[] split = new JSplitPane[1];
		JFrame f = show(edt(() -> {
			JFrame fr = new JFrame("swing");
			JPanel p = new JPanel(new GridLayout(0, 1));
			tree[0] = new JTree(root);
			tree[0].setRootVisible(false);
			tree[0].expandRow(0);
			table[0] = new JTable(new Object[][]{{"x0", "y0"}, {"x1", "y1"}}, new Object[]{"ColA", "ColB"});
			JScrollPane sp = new JScrollPane(table[0]);
			sp.setPreferredSize(new java.awt.Dimension(300, 90));
			check[0] = new JCheckBox("check");
			html[0] = new JEditorPane("text/html", "<html><body><p>one</p><p>two</p></body></html>");
			split[0] = new JSplitPane();
			split[0].setLeftComponent(null);
			split[0].setRightComponent(new JLabel("right"));
			p.add(tree[0]); p.add(sp); p.add(check[0]); p.add(html[0]); p.add(split[0]);
			fr.add(p);
			return fr;
		}));

		// JTree: children by index report the wrapper as parent; a hit-tested node finds its parents
		AccessibleContext t = translate(tree[0]);
		AccessibleContext nodeA = t.getAccessibleChild(0).getAccessibleContext();
		assertEquals("a", bridge.getElemName(0, nodeA));
		assertSame(t, nodeA.getAccessibleParent());
		Rectangle row1 = edt(() -> tree[0].getRowBounds(1));
		AccessibleContext nodeA1 = at(f, tree[0], row1.x + 5, row1.y + 3);
		assertEquals("a1", bridge.getElemName(0, nodeA1));
		assertTrue(bridge.isSameObject(nodeA1, edt(() -> nodeA.getAccessibleChild(0).getAccessibleContext())), "by point and by walking");
		AccessibleContext parent = bridge.getParentElement(nodeA1);
		assertEquals("a", bridge.getElemName(0, parent));
		assertSame(tree[0].getAccessibleContext(), bridge.getParentElement(parent), "hidden root is skipped");

		// JTable: the cell under a point is typed, with its row and column, header name and renderer class
		Rectangle cell = edt(() -> table[0].getCellRect(1, 1, true));
		AccessibleContext c = at(f, table[0], cell.x + 3, cell.y + 3);
		assertTrue(c instanceof OverridenAccessibleJTableCell, String.valueOf(c));
		assertEquals("y1", bridge.getElemName(0, c));
		assertEquals(1, bridge.getElemTableRow(c));
		assertEquals(1, bridge.getElemTableCol(c));
		assertEquals("ColB", bridge.getElemHeaderCol(0, c));
		assertEquals("UIResource", bridge.getElemClassName(0, c));

		// JTableHeader: TABLE_HEADER with HEADER_CELL entries at the header's column rectangles
		AccessibleContext h = translate(table[0].getTableHeader());
		assertEquals("table header", bridge.getElemRole(0, h));
		AccessibleContext colB = h.getAccessibleChild(1).getAccessibleContext();
		assertEquals("header cell", bridge.getElemRole(0, colB));
		assertEquals("ColB", bridge.getElemName(0, colB));
		assertEquals(screenRect(table[0].getTableHeader(), edt(() -> table[0].getTableHeader().getHeaderRect(1))),
				bridge.getElemRectangle(0, colB, SCREEN));
		// entries stay equal and hash alike with a renderer that builds a new component per call
		assertTrue(edt(() -> {
			table[0].getTableHeader().setDefaultRenderer((tb, v, s, fo, r, col) -> new JLabel(String.valueOf(v)));
			return h.getAccessibleChild(0).equals(h.getAccessibleChild(0)) && h.getAccessibleChild(0).hashCode() == h.getAccessibleChild(0).hashCode();
		}));

		// JCheckBox: value through setCheckedState, "click" through clickElement
		AccessibleContext cb = translate(check[0]);
		assertTrue(bridge.setCheckedState(cb, true, false));
		assertTrue(check[0].isSelected());
		assertEquals(1, bridge.clickElement(cb, 0, 0, false));
		assertFalse(edt(() -> check[0].isSelected()));

		// JEditorPane with HTML: element children know their pane and index
		AccessibleContext ed = translate(html[0]);
		int n = edt(() -> ed.getAccessibleChildrenCount());
		assertTrue(n > 0);
		AccessibleContext e0 = edt(() -> ed.getAccessibleChild(0).getAccessibleContext());
		assertSame(ed, e0.getAccessibleParent());
		assertEquals(0, e0.getAccessibleIndexInParent());

		// JSplitPane with only a right component: that component is child 0
		AccessibleContext s = translate(split[0]);
		assertEquals(1, s.getAccessibleChildrenCount());
		assertEquals("right", bridge.getElemName(0, s.getAccessibleChild(0).getAccessibleContext()));
	}
}
