/*
 * Stand-in for the JBK tree (vendor code, not available here). Written from the reflective calls
 * in ZenvaRo.CustomAccessible.JBK.AccessibleJFTree only: nodes with column objects and children,
 * the rows laid out from the open nodes (visibleNode), their cell components (dataTable), scroll
 * values, indent, column widths, selection and item events. Test source, never shipped.
 */
package jbk;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import javax.swing.JLabel;

public class JFTree extends Container implements ItemSelectable {
	final Node root;
	boolean visibleRoot, multipleMode, visibleButton = true, visibleHeader;
	int rowHeight = 18, indent = 16, headerHeight = 20, vertValue, BTN_SIZE_SPACE = 12;
	int[] columnWidths = {200};
	Scrollbar horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	Vector<Node> visibleNode = new Vector<>();
	Hashtable<Node, Object[]> dataTable = new Hashtable<>();
	final LinkedHashSet<Node> selected = new LinkedHashSet<>();
	Cursor cursorNormal = Cursor.getDefaultCursor();
	ItemListener itemListener;

	public JFTree(String name, Node root, boolean visibleRoot) {
		setName(name); this.root = root; this.visibleRoot = visibleRoot;
		layoutRows();
	}

	public static class Node {
		final Object[] columns;
		final List<Node> children = new ArrayList<>();
		Node parent;
		boolean opened;
		public Object image;
		public int offset;
		public Node(boolean opened, Object[] columns, Node... kids) {
			this.opened = opened; this.columns = columns;
			for (Node k : kids) { children.add(k); k.parent = this; }
		}
		public int getChildCount() { return children.size(); }
		public Node getChild(int i) { return children.get(i); }
		public boolean hasChildren() { return !children.isEmpty(); }
		public Object[] getChildren() { return children.toArray(); }
		public Object[] getColumnObjects() { return columns; }
	}

	/** Lays out one row per node whose ancestors are all open. */
	void layoutRows() {
		visibleNode.clear(); dataTable.clear();
		if (visibleRoot) addRows(root); else if (root.opened) for (Node k : root.children) addRows(k);
	}

	private void addRows(Node n) {
		visibleNode.add(n);
		dataTable.put(n, new Object[] {new JLabel(String.valueOf(n.columns[0]))});
		if (n.opened) for (Node k : n.children) addRows(k);
	}

	public boolean isVisibleRoot() { return visibleRoot; }
	public Node getRoot() { return root; }
	public Rectangle getViewportRect() { return new Rectangle(0, 0, getWidth(), getHeight()); }
	public int getRowHeight() { return rowHeight; }
	public int getHeaderHeight() { return headerHeight; }
	public boolean isVisibleHeader() { return visibleHeader; }
	public boolean isSelected(Node n) { return selected.contains(n); }
	public void select(Node n) { if (!multipleMode) selected.clear(); selected.add(n); }
	public void deselect(Node n) { selected.remove(n); }
	public void setTopNode(Node n) { vertValue = Math.max(0, visibleNode.indexOf(n)) * rowHeight; }
	public boolean isMultipleMode() { return multipleMode; }
	public boolean isOpened(Node n) { return n.opened; }
	public int getIndent() { return indent; }
	public int getColumnWidth(int c) { return columnWidths[c]; }

	private int getHierarchy(Node n) { int d = 0; for (Node p = n.parent; p != null; p = p.parent) d++; return d; }
	/** Extra indent levels of the node's ancestors, and of the node itself. */
	private int getAncestorOffset(Node n) { int o = 0; for (Node p = n.parent; p != null; p = p.parent) o += p.offset; return o; }
	private int getOffset(Node n) { return n.offset; }
	private Object getViewImage(Node n) { return n.image; }

	private void sendItemEvent(Node n, int state) {
		if (itemListener != null) itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, n, state));
	}

	/**
	 * With nothing selected this returns an empty array, whereas the java.awt.ItemSelectable
	 * contract returns null when no items are selected.
	 */
	public Object[] getSelectedObjects() { return selected.toArray(); }
	public void addItemListener(ItemListener l) { itemListener = java.awt.AWTEventMulticaster.add(itemListener, l); }
	public void removeItemListener(ItemListener l) { itemListener = java.awt.AWTEventMulticaster.remove(itemListener, l); }
}
