/*
 * Wraps a JTable so that its cells, whether fetched by index, by row and column, or by point, are
 * OverridenAccessibleJTableCell wrappers that know their row and column and report this wrapper
 * as their parent. A cell has no component of its own; its renderer's component class stands for
 * it where a class name is asked for.
 */
package ZenvaRo.CustomAccessible.Override.Swing;

import ZenvaRo.CustomAccessible.CustomRenderedObject;
import ZenvaRo.CustomAccessible.Override.OverridableAccessible;
import ZenvaRo.CustomAccessible.Override.OverridableAccessibleWithComponentAndTable;

import java.awt.Component;
import java.awt.Point;

import javax.accessibility.Accessible;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OverridenAccessibleJTable extends OverridableAccessibleWithComponentAndTable {

	JTable jTable;

	public OverridenAccessibleJTable(Object obj) {
		super(obj);
		if (obj instanceof JTable)
			jTable = (JTable)obj;
		else
			logger.error("Obj is not javax.swing.JTable");
	}

	@Override
	public Accessible getAccessibleChild(int i) {
		int cols = getAccessibleColumnCount();
		if (cols <= 0 || i < 0)
			return null;
		return getAccessibleAt(i / cols, i % cols);
	}

	@Override
	public Accessible getAccessibleAt(int r, int c) {
		Accessible a = super.getAccessibleAt(r, c);
		if (a != null)
			return new OverridenAccessibleJTableCell(this, a, r, c);
		return null;
	}

	@Override
	public Accessible getAccessibleAt(Point p) {
		int r = jTable.rowAtPoint(p);
		int c = jTable.columnAtPoint(p);
		if (r < 0 || c < 0)
			return null;
		return getAccessibleAt(r, c);
	}

	public static class OverridenAccessibleJTableCell extends OverridableAccessible implements CustomRenderedObject {
		private final OverridenAccessibleJTable table;
		private final int row;
		private final int column;

		public OverridenAccessibleJTableCell(OverridenAccessibleJTable table, Object obj, int row, int column) {
			super(obj);
			this.table = table;
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public Accessible getAccessibleParent() {
			return table;
		}

		@Override
		public int getAccessibleIndexInParent() {
			return row * table.getAccessibleColumnCount() + column;
		}

		public Class getRendererClass() {
			JTable t = table.jTable;
			TableCellRenderer renderer = t.getCellRenderer(row, column);
			Component c = renderer.getTableCellRendererComponent(t, t.getValueAt(row, column), false, false, row, column);
			return c != null ? c.getClass() : renderer.getClass();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof OverridenAccessibleJTableCell))
				return false;
			OverridenAccessibleJTableCell other = (OverridenAccessibleJTableCell)obj;
			return other.row == row && other.column == column && other.table.equals(table);
		}

		@Override
		public int hashCode() {
			return table.hashCode() * 31 + row * 17 + column;
		}
	}
}
