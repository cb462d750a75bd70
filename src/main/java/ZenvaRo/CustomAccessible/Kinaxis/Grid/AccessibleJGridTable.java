/*
 * Presents the grid body as a table of cells, with the grid's row and column counts. Children are
 * numbered row-major, and each index or row and column pair maps to a new cell object. The column
 * and row headers are made once with the table and handed out on every request, so the grid and
 * the table share them. Geometry comes from the grid body bounds, which are relative to the grid;
 * missing or empty bounds make the table count as hidden, with no rows, columns or children.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.Helpers.AccessibleCustomComponentWithTable;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;
import ZenvaRo.CustomAccessible.ReflectionHelpers;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;

public class AccessibleJGridTable extends AccessibleCustomComponentWithTable
{
    private AccessibleJGrid accessibleJGrid;
    private AccessibleJGridColHeader colHeader;
    private AccessibleJGridRowHeader rowHeader;

    public AccessibleJGridTable(AccessibleJGrid accessibleJGrid)
    {
        super(null);
        this.accessibleJGrid = accessibleJGrid;
        this.colHeader = new AccessibleJGridColHeader(accessibleJGrid);
        this.rowHeader = new AccessibleJGridRowHeader(accessibleJGrid);
    }

    @Override
    public Accessible getAccessibleParent()
    {
        return accessibleJGrid;
    }

    public AccessibleRole getAccessibleRole()
    {
        return AccessibleRole.TABLE;
    }

    @Override
    public AccessibleTable getAccessibleColumnHeader()
    {
        return colHeader;
    }

    @Override
    public AccessibleTable getAccessibleRowHeader()
    {
        return rowHeader;
    }

    @Override
    public int getAccessibleChildrenCount()
    {
        return getAccessibleColumnCount() * getAccessibleRowCount();
    }

    @Override
    public Accessible getAccessibleChild(int i)
    {
        if (i >= 0 && i < getAccessibleChildrenCount())
            return new AccessibleJGridCell(accessibleJGrid, this, getAccessibleRow(i), getAccessibleColumn(i), i, 0);
        logger.error("Input parameter out of bounds i=" + i);
        return null;
    }

    @Override
    public int getAccessibleRowCount()
    {
        return isShowing() ? accessibleJGrid.getRowCount() : 0;
    }

    @Override
    public int getAccessibleColumnCount()
    {
        return isShowing() ? accessibleJGrid.getColumnCount() : 0;
    }

    @Override
    public Accessible getAccessibleAt(int r, int c)
    {
        if (r >= 0 && r < getAccessibleRowCount() && c >= 0 && c < getAccessibleColumnCount())
            return new AccessibleJGridCell(accessibleJGrid, this, r, c, getAccessibleIndex(r, c), 0);
        logger.error("Input parameters out of bounds r=" + r + "; c=" + c);
        return null;
    }

    @Override
    public boolean isAccessibleSelected(int r, int c)
    {
        return accessibleJGrid.isCellSelected(r, c);
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getGridBodyBounds();
    }

    public Point getLocation()
    {
        Rectangle bounds = this.getBounds();
        return bounds != null ? bounds.getLocation() : null;
    }

    public Point getLocationOnScreen()
    {
        return AccessibleJGridCell.toScreen(accessibleJGrid, getLocation());
    }

    public Dimension getSize()
    {
        Rectangle bounds = this.getBounds();
        return bounds != null ? bounds.getSize() : null;
    }

    public boolean isShowing()
    {
        Rectangle bounds = this.getBounds();
        return bounds != null && !bounds.isEmpty();
    }

    /**
     * The point is relative to the table; the grid is asked for the cell under it in its own
     * coordinates, and only body cells (non-negative row and column) are returned.
     */
    @Override
    public Accessible getAccessibleAt(Point point)
    {
        Point location = getLocation();
        if (location == null)
            return null;
        Object cellPosition = accessibleJGrid.getCellLocationFromPoint(new Point(point.x + location.x, point.y + location.y));
        if (cellPosition == null)
            return null;
        Object row = ReflectionHelpers.callMethod(cellPosition, "getRow");
        Object col = ReflectionHelpers.callMethod(cellPosition, "getColumn");
        if (row instanceof Integer && col instanceof Integer)
            return getAccessibleAt(((Integer)row).intValue(), ((Integer)col).intValue());
        return null;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        return Objects.equals(accessibleJGrid, ((AccessibleJGridTable) o).accessibleJGrid);
    }
}
