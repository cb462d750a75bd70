/*
 * Presents the grid's row selector strip as a single-column table with one header cell per grid
 * row. Children are numbered row-major with one column, so child i is row i, column 0, and each
 * lookup builds a new row header cell tagged with HEADING_COL_ID. Geometry comes from the grid's
 * row selector bounds, relative to the grid; null or empty bounds make the strip hidden with no
 * rows. Hit testing by point is delegated to the grid, and the cell position it returns is read
 * back through reflection.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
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

public class AccessibleJGridRowHeader extends AccessibleCustomComponentWithTable
{
    /**
     * Column id passed to every cell made here, and also the column value the grid must report for
     * a point hit to count as a row header.
     */
    protected static int HEADING_COL_ID = -1;

    private AccessibleJGrid accessibleJGrid;

    public AccessibleJGridRowHeader(AccessibleJGrid accessibleJGrid)
    {
        super(null);
        this.accessibleJGrid = accessibleJGrid;
    }

    @Override
    public Accessible getAccessibleParent()
    {
        return accessibleJGrid;
    }

    @Override
    public AccessibleTable getAccessibleTable()
    {
        return this;
    }

    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.TABLE_ROW_HEADER;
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
        {
            int row = getAccessibleRow(i);
            int col = getAccessibleColumn(i);
            return new AccessibleJGridRowHeaderCell(accessibleJGrid, this, row, col, i, HEADING_COL_ID);
        }
        else {
            logger.error("Input parameter out of bounds i=" + i);
            return null;
        }
    }

    @Override
    public int getAccessibleRow(int i)
    {
        // With one column, child 7 gives row 7 / 1 = 7 and column 7 % 1 = 0; a hidden strip has no
        // columns and gives -1 for both.
        int totalColumns = getAccessibleColumnCount();
        if (totalColumns == 0)
        {
            return -1;
        }
        return i / totalColumns;
    }

    @Override
    public int getAccessibleColumn(int i)
    {
        int totalColumns = getAccessibleColumnCount();
        if (totalColumns == 0)
        {
            return -1;
        }
        return i % totalColumns;
    }

    @Override
    public int getAccessibleRowCount()
    {
        // Row count follows the grid's row count only while the selector bounds are non-empty.
        return isShowing() ? accessibleJGrid.getRowCount() : 0;
    }

    @Override
    public int getAccessibleColumnCount()
    {
        // Always a single column while showing.
        return isShowing() ? 1 : 0;
    }

    @Override
    public int getAccessibleIndex(int r, int c)
    {
        return r * getAccessibleColumnCount() + c;
    }

    @Override
    public Accessible getAccessibleAt(int r, int c)
    {
        if (r >= 0 && r < getAccessibleRowCount() && c >= 0 && c < getAccessibleColumnCount())
        {
            return new AccessibleJGridRowHeaderCell(accessibleJGrid, this, r, c, getAccessibleIndex(r, c), HEADING_COL_ID);
        }
        else {
            logger.error("Input parameters out of bounds r=" + r + "; c=" + c);
            return null;
        }
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getRowSelectorBounds();
    }

    public Point getLocation()
    {
        Rectangle bounds = this.getBounds();
        return bounds != null ? bounds.getLocation() : null;
    }

    public Point getLocationOnScreen()
    {
        if (accessibleJGrid.isShowing())
        {
            // Screen position is the grid's screen origin plus the selector's grid-relative
            // offset, e.g. a grid at (50, 60) and selector bounds at (0, 20) give (50, 80).
            Point point1 = accessibleJGrid.getLocationOnScreen();
            Point point2 = getLocation();
            if (point1 != null && point2 != null)
            {
                point1.translate(point2.x, point2.y);
                return point1;
            }
        }
        return null;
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

    @Override
    public Accessible getAccessibleAt(Point point)
    {
        Point location = getLocation();
        if (location == null)
        {
            return null;
        }

        // The point is moved in place by the header's offset, so the caller's Point object is
        // changed, and the grid is queried with the shifted coordinates.
        point.translate(location.x, location.y);
        Object cellPosition = this.accessibleJGrid.getCellLocationFromPoint(point);
        if (cellPosition != null)
        {
            try
            {
                // getRow and getColumn are called by name on whatever position object the grid
                // returns; non-Integer results fall through to null.
                Object row = ReflectionHelpers.callMethod(cellPosition, "getRow");
                Object col = ReflectionHelpers.callMethod(cellPosition, "getColumn");

                if (row instanceof Integer && col instanceof Integer)
                {
                    int currentRow = ((Integer)row).intValue();
                    int currentCol = ((Integer)col).intValue();

                    int cellIndex = this.getAccessibleIndex(currentRow, 0);
                    // Only hits in the heading column, reported as HEADING_COL_ID, with a
                    // non-negative row yield a cell; points over data cells or above the first row
                    // return null.
                    if (currentRow >= 0 && currentCol == HEADING_COL_ID)
                    {
                        logger.info("Building cell with from point shortcut " + currentRow + ", " + currentCol);
                        return new AccessibleJGridRowHeaderCell(accessibleJGrid, this, currentRow, 0, cellIndex, HEADING_COL_ID);
                    }
                }
            } catch (Exception ex)
            {
                // Reflection failures are logged and treated as no hit.
                logger.exception("Exception ", ex);
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        final AccessibleJGridRowHeader other = (AccessibleJGridRowHeader) o;
        // Equality depends only on the owning grid.
        return Objects.equals(accessibleJGrid, other.accessibleJGrid);
    }

}
