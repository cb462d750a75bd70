/*
 * Stand-in for the Kinaxis grid component (vendor code, not available here). Written from the
 * reflective calls in ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid only: cell and header data,
 * bounds laid out from fixed row and column sizes, a cell selection, a worksheet model with row
 * button, QBE and cell infos, and a sheet that opens the QBE menu. Test source, never shipped.
 */
package com.kinaxis.web.grid;

import java.awt.Point;
import java.awt.Rectangle;
import javax.swing.JComponent;

public class JGrid extends JComponent {
	public static final int HEADING_ROW = -2, QBE_ROW = -1, SELECTOR_COL = -1;
	final String[][] headers, cells;
	final String[] rowButtons, qbe;
	final int colW = 60, rowH = 20, selW = 30;
	Rectangle headingBounds, gridBodyBounds, rowSelectorBounds, qbeRowBounds, qbeRowSelectorBounds;
	SelectionModel selectionModel = new SelectionModel();
	WorksheetModel worksheetModel = new WorksheetModel();
	public Sheet sheet = new Sheet();

	/** headers[headerRow][col], cells[row][col], rowButtons[row]; qbe[col] or null for no QBE row. */
	public JGrid(String[][] headers, String[][] cells, String[] rowButtons, String[] qbe) {
		this.headers = headers; this.cells = cells; this.rowButtons = rowButtons; this.qbe = qbe;
		int w = cols() * colW, hh = headers.length * rowH, top = hh + (qbe != null ? rowH : 0);
		headingBounds = new Rectangle(selW, 0, w, hh);
		if (qbe != null) {
			qbeRowBounds = new Rectangle(selW, hh, w, rowH);
			qbeRowSelectorBounds = new Rectangle(0, hh, selW, rowH);
		}
		rowSelectorBounds = new Rectangle(0, top, selW, cells.length * rowH);
		gridBodyBounds = new Rectangle(selW, top, w, cells.length * rowH);
		setPreferredSize(new java.awt.Dimension(selW + w, top + cells.length * rowH));
	}

	int cols() { return headers[0].length; }

	public int getRowCount() { return cells.length; }
	/** The row selector column counts as a column. */
	public int getColumnCount() { return cols() + 1; }
	public int getHeaderRowCount() { return headers.length; }

	private String getCellData(int r, int c) { return cells[r][c]; }
	private String getHeaderData(int heading, int c) { return headers[heading][c]; }
	private int GetHeadingRowId() { return HEADING_ROW; }
	private boolean isCellEditable(int r, int c) { return r >= 0 && r < cells.length && c >= 0 && c < cols(); }

	private Rectangle getCellBounds(int c, int r) {
		int x = c == SELECTOR_COL ? 0 : selW + c * colW, w = c == SELECTOR_COL ? selW : colW;
		if (r == HEADING_ROW) return new Rectangle(x, 0, w, headers.length * rowH);
		if (r == QBE_ROW) return new Rectangle(x, headingBounds.height, w, rowH);
		return new Rectangle(x, gridBodyBounds.y + r * rowH, w, rowH);
	}

	private boolean isCellVisible(int c, int r) { return getVisibleRect().intersects(getCellBounds(c, r)); }

	public CellLocation getCellLocationFromPoint(Point p) {
		if (p.x < 0 || p.y < 0 || p.x >= selW + cols() * colW || p.y >= gridBodyBounds.y + gridBodyBounds.height) return null;
		int c = p.x < selW ? SELECTOR_COL : (p.x - selW) / colW;
		int r = p.y < headingBounds.height ? HEADING_ROW : p.y < gridBodyBounds.y ? QBE_ROW : (p.y - gridBodyBounds.y) / rowH;
		return new CellLocation(r, c);
	}

	private void clickCell(int r, int c) { selectionModel.row = r; selectionModel.col = c; repaint(); }
	private void ensureSelectionVisible() { scrollRectToVisible(getCellBounds(selectionModel.col, selectionModel.row)); }
	private Object getRuntimeWorksheet() { return worksheetModel; }

	public static class CellLocation {
		final int row, col;
		CellLocation(int row, int col) { this.row = row; this.col = col; }
		public int getRow() { return row; }
		public int getColumn() { return col; }
	}

	public static class SelectionModel {
		int row = -1, col = -1;
		public boolean contains(int r, int c) { return r == row && c == col; }
	}

	public static class CellInfo {
		String sValue;
		CellInfo(String v) { sValue = v; }
	}

	public class WorksheetModel {
		private CellInfo getRowButtonCellInfo(int r) { return r >= 0 && r < rowButtons.length ? new CellInfo(rowButtons[r]) : null; }
		private boolean isQbeVisible() { return qbe != null; }
		private CellInfo getQbeCellInfo(int c) { return qbe != null && c >= 0 && c < qbe.length ? new CellInfo(qbe[c]) : null; }
		public CellInfo getCellInfo(int r, int c) { return new CellInfo(cells[r][c]); }
	}

	/** Opens the QBE menu of a cell; the cell it was last opened for is kept. */
	public class Sheet {
		public Point qbeMenuCell;
		public void showQBEMenu(int r, int c) { qbeMenuCell = new Point(c, r); }
	}
}
