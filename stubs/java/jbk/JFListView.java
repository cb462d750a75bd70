/*
 * Stand-in for the JBK list view (vendor code, not available here). Written from the reflective
 * calls in ZenvaRo.CustomAccessible.JBK.AccessibleJFListView only: rows of cell strings under a
 * header, a top index, a cursor and a row selection. Test source, never shipped.
 */
package jbk;

import java.awt.Container;
import java.util.TreeSet;

public class JFListView extends Container {
	final String[][] rows;
	final int colW = 80;
	final TreeSet<Integer> selected = new TreeSet<>();
	int top, cursor, rowHeight = 18, headerHeight = 20;

	public JFListView(String name, String[][] rows) { setName(name); this.rows = rows; }

	public int getRowCount() { return rows.length; }
	public int getColumnCount() { return rows.length == 0 ? 0 : rows[0].length; }
	public String getString(int r, int c) { return rows[r][c]; }
	public boolean isSelected(int r) { return selected.contains(r); }
	public int[] getSelectedIndexes() { return selected.stream().mapToInt(Integer::intValue).toArray(); }
	public int getSelectedCount() { return selected.size(); }
	public int getTopIndex() { return top; }
	public void setTopIndex(int i) { top = i; }
	public int getRowHeight() { return rowHeight; }
	public int getHeaderHeight() { return headerHeight; }
	/** Rows that fit below the header. */
	public int getRows() { return Math.max(0, (getHeight() - headerHeight) / rowHeight); }
	public void deselect(int r) { selected.remove(r); }

	private void selectOne(int r) { selected.clear(); selected.add(r); cursor = r; }
	private void deselectAll() { selected.clear(); }
	private int getCellPosX(int c) { return c * colW; }
	private void setCursorIndex(int r) { cursor = r; }
}
