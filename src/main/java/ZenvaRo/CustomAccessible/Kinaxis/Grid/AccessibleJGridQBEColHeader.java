/*
 * Presents the grid's QBE row as a one-row table whose columns match the grid's column count.
 * Children are numbered row-major, so index i is simply column i of row 0, and each lookup builds
 * a new cell tagged with QBE_HEADER_ROW_ID. Size and position come from the grid's QBE row bounds,
 * relative to the grid. An absent or empty rectangle makes the row count as hidden, with no rows,
 * columns or children.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.CustomAccessibleRole;
import ZenvaRo.CustomAccessible.Helpers.AccessibleCustomComponentWithTable;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleTable;

public class AccessibleJGridQBEColHeader extends AccessibleCustomComponentWithTable
{
    private AccessibleJGrid accessibleJGrid;

    public AccessibleJGridQBEColHeader(AccessibleJGrid accessibleJGrid)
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

    /**
     * Row id given to every cell made here; it is a fixed -1 rather than a value read from the
     * grid.
     */
    protected static int QBE_HEADER_ROW_ID = -1;


    public AccessibleRole getAccessibleRole()
    {
        return CustomAccessibleRole.TABLE_HEADER_FILTER;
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
            return new AccessibleJGridQBEColHeaderCell(accessibleJGrid, this, row, col, i, QBE_HEADER_ROW_ID);
        }
        else {
            logger.error("Input parameter out of bounds i=" + i);
            return null;
        }
    }

    @Override
    public int getAccessibleRow(int i)
    {
        int totalColumns = getAccessibleColumnCount();
        if (totalColumns == 0)
        {
            return -1;
        }
        // With 8 columns, child 5 maps to row 0 and column 5; no child can reach row 1 because the
        // child count is exactly one row of columns.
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
        // Exactly one row while showing; both counts fall to zero when the QBE row bounds are null
        // or empty.
        return isShowing() ? 1 : 0;
    }

    @Override
    public int getAccessibleColumnCount()
    {
        return isShowing() ? accessibleJGrid.getColumnCount() : 0;
    }

    @Override
    public int getAccessibleIndex(int r, int c)
    {
        return r * getAccessibleColumnCount() + c;
    }

    @Override
    public Accessible getAccessibleAt(int r, int c)
    {
        // Bounds checks use the live counts, so a request made while the row is hidden is logged
        // and answered with null.
        if (r >= 0 && r < getAccessibleRowCount() && c >= 0 && c < getAccessibleColumnCount())
        {
            return new AccessibleJGridQBEColHeaderCell(accessibleJGrid, this, r, c, getAccessibleIndex(r, c), QBE_HEADER_ROW_ID);
        }
        else {
            logger.error("Input parameters out of bounds r=" + r + "; c=" + c);
            return null;
        }
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getQBERowBounds();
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
            Point point1 = accessibleJGrid.getLocationOnScreen();
            Point point2 = getLocation();
            if (point1 != null && point2 != null)
            {
                // Adds the QBE row's grid-relative offset to the grid's screen origin; null is
                // returned if the grid is not showing or either point is unavailable.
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

        final AccessibleJGridQBEColHeader other = (AccessibleJGridQBEColHeader) o;
        // Equality depends only on the owning grid.
        return Objects.equals(accessibleJGrid, other.accessibleJGrid);
    }

}
