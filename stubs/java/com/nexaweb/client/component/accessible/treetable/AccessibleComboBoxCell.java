/*
 * Stand-in for the Nexaweb accessible tree-table combo cell (vendor code, not available here),
 * loaded by name in ZenvaRo.CustomAccessible.Override.Nexaweb.OverridenAccessibleNComboBox and built
 * on (row, tree table): a label named by the row's text, SELECTED while the row is selected.
 * Test source, never shipped.
 */
package com.nexaweb.client.component.accessible.treetable;

import com.nexaweb.client.component.NComboBox;
import java.util.Locale;
import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

public class AccessibleComboBoxCell extends AccessibleContext implements Accessible {
	private final NComboBox.Row row;
	private final NComboBox.TreeTable treeTable;

	AccessibleComboBoxCell(NComboBox.Row row, NComboBox.TreeTable treeTable) { this.row = row; this.treeTable = treeTable; }

	public AccessibleContext getAccessibleContext() { return this; }
	public String getAccessibleName() { return row.getText(); }
	public AccessibleRole getAccessibleRole() { return AccessibleRole.LABEL; }
	public AccessibleStateSet getAccessibleStateSet() {
		AccessibleStateSet s = new AccessibleStateSet(new AccessibleState[] {AccessibleState.ENABLED, AccessibleState.SELECTABLE});
		if (row.isSelected()) s.add(AccessibleState.SELECTED);
		return s;
	}
	public int getAccessibleIndexInParent() {
		for (int i = 0; treeTable.getRootRowData().getChild(i) != null; i++) if (treeTable.getRootRowData().getChild(i) == row) return i;
		return -1;
	}
	public int getAccessibleChildrenCount() { return 0; }
	public Accessible getAccessibleChild(int i) { return null; }
	public Locale getLocale() { return Locale.getDefault(); }
}
