/*
 * One cell of the grid body, and the base of the header cells. The cell keeps its row and column
 * in its table or header, its index there and a grid id, and reads everything else from the grid
 * on each call: its name from the cell data, selection and editability, bounds relative to the
 * grid (the screen position is the grid's plus these bounds), and "click" selects the cell and
 * scrolls it into view. Header cells give other grid coordinates, names and clicks.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

public class AccessibleJGridCell extends AccessibleCustomComponent implements AccessibleAction
{
    protected AccessibleJGrid accessibleJGrid;
    protected Accessible parent;
    protected int row;
    protected int col;
    protected int indexInParent;
    /** Grid row or column that stands for a header's cells (unused by body cells). */
    protected int gridId;

    public AccessibleJGridCell(AccessibleJGrid accessibleJGrid, Accessible parent, int row, int col, int indexInParent, int gridId)
    {
        super(null);
        this.accessibleJGrid = accessibleJGrid;
        this.parent = parent;
        this.row = row;
        this.col = col;
        this.indexInParent = indexInParent;
        this.gridId = gridId;
    }

    /** The row the grid knows this cell by. */
    protected int getGridRow()
    {
        return row;
    }

    /** The column the grid knows this cell by. */
    protected int getGridColumn()
    {
        return col;
    }

    public String getAccessibleName()
    {
        return accessibleJGrid.getCellData(row, col);
    }

    public AccessibleRole getAccessibleRole()
    {
        return AccessibleRole.LABEL;
    }

    public Accessible getAccessibleParent()
    {
        return parent;
    }

    public int getAccessibleIndexInParent()
    {
        return indexInParent;
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
        AccessibleStateSet states = super.getAccessibleStateSet();
        states.add(AccessibleState.ENABLED);
        states.add(AccessibleState.SELECTABLE);
        states.add(AccessibleState.TRANSIENT);
        if (isVisible())
            states.add(AccessibleState.VISIBLE);
        if (isShowing())
            states.add(AccessibleState.SHOWING);
        if (accessibleJGrid.isCellSelected(getGridRow(), getGridColumn()))
            states.add(AccessibleState.SELECTED);
        if (accessibleJGrid.isCellEditable(getGridRow(), getGridColumn()))
            states.add(AccessibleState.EDITABLE);
        return states;
    }

    public boolean isVisible()
    {
        return accessibleJGrid.isCellVisible(getGridRow(), getGridColumn());
    }

    public boolean isShowing()
    {
        return accessibleJGrid.isShowing() && isVisible();
    }

    public boolean isEnabled()
    {
        return true;
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getCellBounds(getGridRow(), getGridColumn());
    }

    public Point getLocation()
    {
        Rectangle bounds = getBounds();
        return bounds != null ? bounds.getLocation() : null;
    }

    public Point getLocationOnScreen()
    {
        return toScreen(accessibleJGrid, getLocation());
    }

    /**
     * A location relative to the grid, moved onto the screen; null while the grid is not showing.
     */
    static Point toScreen(AccessibleJGrid accessibleJGrid, Point location)
    {
        Point point = accessibleJGrid.isShowing() ? accessibleJGrid.getLocationOnScreen() : null;
        if (point == null || location == null)
            return null;
        point.translate(location.x, location.y);
        return point;
    }

    public Dimension getSize()
    {
        Rectangle bounds = getBounds();
        return bounds != null ? bounds.getSize() : null;
    }

    public int getAccessibleActionCount()
    {
        return 1;
    }

    public String getAccessibleActionDescription(int i)
    {
        return i == 0 ? "click" : null;
    }

    public boolean doAccessibleAction(int i)
    {
        if (i != 0)
            return false;
        accessibleJGrid.clickCell(getGridRow(), getGridColumn());
        accessibleJGrid.ensureSelectionVisible();
        return true;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final AccessibleJGridCell other = (AccessibleJGridCell) o;
        return row == other.row && col == other.col && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode()
    {
        return row * 31 + col;
    }
}
