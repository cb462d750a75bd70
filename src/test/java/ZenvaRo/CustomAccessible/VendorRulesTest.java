package ZenvaRo.CustomAccessible;

import static org.junit.jupiter.api.Assertions.*;

import com.kinaxis.web.grid.JGrid;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** The rules the vendor jobs rest on: grid layout without QBE and its row header hits, JBK rows and nodes by scroll and root. */
class VendorRulesTest extends CustomTestBase {

	@Test
	void gridWithoutQbeAndItsRowHeaderUnderAPoint() throws Exception {
		JGrid grid = edt(() -> new JGrid(new String[][] {{"H0"}, {"Part"}}, new String[][] {{"A1"}, {"B2"}, {"C3"}},
				new String[] {"r1", "r2", "r3"}, null));
		JFrame f = show(edt(() -> VendorComponentsTest.frame("grid", grid)));
		AccessibleContext g = translate(grid);
		assertEquals(3, (int)edt(() -> g.getAccessibleChildrenCount()));
		assertEquals("table row header", bridge.getElemRole(0, VendorComponentsTest.child(g, 1)));
		assertEquals("table", bridge.getElemRole(0, VendorComponentsTest.child(g, 2)));
		// two heading rows: the last one names the columns
		AccessibleContext cell = VendorComponentsTest.child(g, 2, 2);
		assertEquals("C3", bridge.getElemName(0, cell));
		assertEquals("Part", bridge.getElemHeaderCol(0, cell));
		// the row header cell under a point is the row header's child for that row
		AccessibleContext hit = at(f, grid, 5, 40 + 20 + 5);
		assertEquals("r2", bridge.getElemName(0, hit));
		assertEquals(1, hit.getAccessibleIndexInParent());
		assertTrue(bridge.isSameObject(hit, VendorComponentsTest.child(g, 1, 1)));
		assertEquals(screenRect(grid, new Rectangle(0, 60, 30, 20)), bridge.getElemRectangle(0, hit, SCREEN));
	}

	@Test
	void jbkRowsFollowTheScrollAndTheRoot() throws Exception {
		jbk.JFListView list = edt(() -> new jbk.JFListView("jfList1", new String[][] {{"a"}, {"b"}, {"c"}, {"d"}}));
		jbk.JFTree.Node kid = new jbk.JFTree.Node(false, new Object[] {"kid"});
		jbk.JFTree tree = edt(() -> new jbk.JFTree("jfTree1", new jbk.JFTree.Node(true, new Object[] {"top"}, kid), true));
		show(edt(() -> {
			list.setPreferredSize(new Dimension(100, 20 + 2 * 18));
			tree.setPreferredSize(new Dimension(150, 60));
			return VendorComponentsTest.frame("jbk", list, tree);
		}));
		list.setTopIndex(2);
		AccessibleContext l = translate(list);
		AccessibleContext c = VendorComponentsTest.child(l, 2);
		assertEquals(screenRect(list, new Rectangle(0, 20, 100, 18)), bridge.getElemRectangle(0, c, SCREEN));
		assertEquals(1, bridge.clickElement(c, 0, 0, false));
		assertArrayEquals(new int[] {2}, list.getSelectedIndexes());
		// a visible root is the tree's only child, at depth 0; its child is one indent in
		AccessibleContext t = translate(tree);
		assertEquals(1, t.getAccessibleChildrenCount());
		AccessibleContext top = VendorComponentsTest.child(t, 0);
		assertEquals("top", bridge.getElemName(0, top));
		int w = edt(() -> new javax.swing.JLabel("kid").getPreferredSize().width);
		assertEquals(screenRect(tree, new Rectangle(16 + 12, 18, w, 18)), bridge.getElemRectangle(0, VendorComponentsTest.child(top, 0), SCREEN));
		assertEquals(1, bridge.clickElement(VendorComponentsTest.child(top, 0), 0, 0, false));
		assertTrue(tree.isSelected(kid));
	}
}
