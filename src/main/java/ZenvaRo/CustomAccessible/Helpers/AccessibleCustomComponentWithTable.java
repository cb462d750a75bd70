/*
 * Base of the custom tables and headers: a custom component that is its own AccessibleTable.
 * Subclasses give the counts and the cells; this class indexes cells row by row and answers the
 * rest of the table interface with neutral values (no caption, summary, descriptions or headers,
 * extents of 1, nothing selected).
 */
package ZenvaRo.CustomAccessible.Helpers;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleExtendedTable;
import javax.accessibility.AccessibleTable;

public abstract class AccessibleCustomComponentWithTable extends AccessibleCustomComponent implements AccessibleExtendedTable {

	public AccessibleCustomComponentWithTable(Object source) {
		super(source);
	}

	@Override
	public AccessibleTable getAccessibleTable() {
		return this;
	}

	public int getAccessibleRow(int index) {
		int cols = getAccessibleColumnCount();
		return cols > 0 ? index / cols : -1;
	}

	public int getAccessibleColumn(int index) {
		int cols = getAccessibleColumnCount();
		return cols > 0 ? index % cols : -1;
	}

	public int getAccessibleIndex(int r, int c) {
		return r * getAccessibleColumnCount() + c;
	}

	public Accessible getAccessibleCaption() {
		return null;
	}

	public void setAccessibleCaption(Accessible a) {
	}

	public Accessible getAccessibleSummary() {
		return null;
	}

	public void setAccessibleSummary(Accessible a) {
	}

	public int getAccessibleRowExtentAt(int r, int c) {
		return 1;
	}

	public int getAccessibleColumnExtentAt(int r, int c) {
		return 1;
	}

	public AccessibleTable getAccessibleRowHeader() {
		return null;
	}

	public void setAccessibleRowHeader(AccessibleTable table) {
	}

	public AccessibleTable getAccessibleColumnHeader() {
		return null;
	}

	public void setAccessibleColumnHeader(AccessibleTable table) {
	}

	public Accessible getAccessibleRowDescription(int r) {
		return null;
	}

	public void setAccessibleRowDescription(int r, Accessible a) {
	}

	public Accessible getAccessibleColumnDescription(int c) {
		return null;
	}

	public void setAccessibleColumnDescription(int c, Accessible a) {
	}

	public boolean isAccessibleSelected(int r, int c) {
		return false;
	}

	public boolean isAccessibleRowSelected(int r) {
		return false;
	}

	public boolean isAccessibleColumnSelected(int c) {
		return false;
	}

	public int[] getSelectedAccessibleRows() {
		return new int[0];
	}

	public int[] getSelectedAccessibleColumns() {
		return new int[0];
	}
}
