/*
 * Stand-in for the Nexaweb combo box whose items are rows of a tree table (vendor code, not
 * available here). Written from the reflective calls in
 * ZenvaRo.CustomAccessible.Override.Nexaweb.OverridenAccessibleNComboBox only: getSelectionComponent,
 * getSelectedTreeRow, and getItemCount on its accessible context; the tree table's root row data,
 * its child rows and their setSelected, which makes the row the combo's selected item. Test source, never shipped.
 */
package com.nexaweb.client.component;

import java.util.ArrayList;
import java.util.List;
import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;

public class NComboBox extends JComboBox<NComboBox.Row> {
	final TreeTable treeTable = new TreeTable();

	/** The rows live in the tree table that drops down; the combo's own model holds only the selected row. */
	public NComboBox(String... items) {
		for (String s : items)
			treeTable.root.rows.add(new Row(treeTable, s));
	}

	public TreeTable getSelectionComponent() { return treeTable; }

	private Row getSelectedTreeRow() {
		for (Row r : treeTable.root.rows) if (r.selected) return r;
		return null;
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null) accessibleContext = new AccessibleNComboBox();
		return accessibleContext;
	}

	protected class AccessibleNComboBox extends AccessibleJComboBox {
		private int getItemCount() { return treeTable.root.rows.size(); }
	}

	public class TreeTable {
		final RowData root = new RowData();
		public RowData getRootRowData() { return root; }
		NComboBox owner() { return NComboBox.this; }
	}

	public static class RowData {
		final List<Row> rows = new ArrayList<>();
		public Row getChild(int i) { return i >= 0 && i < rows.size() ? rows.get(i) : null; }
	}

	public static class Row {
		final TreeTable table;
		final String text;
		boolean selected;
		Row(TreeTable table, String text) { this.table = table; this.text = text; }
		public String getText() { return text; }
		public boolean isSelected() { return selected; }
		/** Selecting a row makes it the combo's selected item. */
		private void setSelected(boolean b) {
			selected = b;
			NComboBox combo = table.owner();
			if (b || combo.getSelectedItem() == this) combo.removeAllItems();
			if (b) combo.addItem(this);
		}
		@Override
		public String toString() { return text; }
	}
}
