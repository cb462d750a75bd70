/*
 * Presents the grid's column heading area as a table of header cells, with rows taken from the
 * grid's header row count and columns from its column count. Children are numbered row-major, and
 * each index or row and column pair maps to a new cell object that also carries the heading row id
 * captured from the grid at construction. Geometry comes from the grid's heading bounds, which are
 * relative to the grid. When those bounds are missing or empty the header counts as hidden and
 * reports no rows, columns or children.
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

public class AccessibleJGridColHeader extends AccessibleCustomComponentWithTable
{
    /**
     * Copied once from the grid in the constructor and handed to every cell this header creates;
     * later changes on the grid are not picked up.
     */
    protected int headingRowId;
    private AccessibleJGrid accessibleJGrid;

    public AccessibleJGridColHeader(AccessibleJGrid accessibleJGrid)
    {
        super(null);
        this.accessibleJGrid = accessibleJGrid;
        this.headingRowId = accessibleJGrid.getHeadingRowId();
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
        return CustomAccessibleRole.TABLE_HEADER;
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
            return new AccessibleJGridColHeaderCell(accessibleJGrid, this, row, col, i, this.headingRowId);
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
        // Row-major split: with 5 columns, child 12 is row 12 / 5 = 2 and column 12 % 5 = 2; -1 is
        // returned when there are no columns, which also keeps the division from running on zero.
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
        // Counts drop to zero whenever isShowing is false, so a hidden header has no children and
        // every lookup logs an out-of-bounds error and returns null.
        return isShowing() ? accessibleJGrid.getHeaderRowCount() : 0;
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
        if (r >= 0 && r < getAccessibleRowCount() && c >= 0 && c < getAccessibleColumnCount())
        {
            return new AccessibleJGridColHeaderCell(accessibleJGrid, this, r, c, getAccessibleIndex(r, c), this.headingRowId);
        }
        else {
            logger.error("Input parameters out of bounds r=" + r + "; c=" + c);
            return null;
        }
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getHeadingBounds();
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
            // Screen position is the grid's screen origin moved by the heading offset, e.g. a grid
            // at (100, 200) with heading bounds at (0, 30) gives (100, 230).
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

        final AccessibleJGridColHeader other = (AccessibleJGridColHeader) o;
        // Equality depends only on the owning grid, so two header wrappers for the same grid
        // compare equal.
        return Objects.equals(accessibleJGrid, other.accessibleJGrid);
    }

}
