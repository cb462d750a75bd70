/*
 * The selector cell at the left of the grid's QBE row. It has no data of its own; it reports the
 * grid's QBE row selector bounds, which are relative to the grid.
 */
package ZenvaRo.CustomAccessible.Kinaxis.Grid;

import ZenvaRo.CustomAccessible.AccessibleCustomComponent;
import ZenvaRo.CustomAccessible.Kinaxis.AccessibleJGrid;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;

/**
 * Stands for the QBE row's selector cell and keeps only its grid; it reads bounds and showing
 * state from the grid on each call, so it has no row, column or index of its own.
 */
public class AccessibleJGridQBERowSelector extends AccessibleCustomComponent
{
    private AccessibleJGrid accessibleJGrid;

    public AccessibleJGridQBERowSelector(AccessibleJGrid accessibleJGrid)
    {
        // With no source, the parent and geometry are answered from the grid rather than from a
        // component.
        super(null);
        this.accessibleJGrid = accessibleJGrid;
    }

    public Accessible getAccessibleParent()
    {
        return accessibleJGrid;
    }

    public AccessibleRole getAccessibleRole()
    {
        return AccessibleRole.PUSH_BUTTON;
    }

    public Rectangle getBounds()
    {
        return accessibleJGrid.getQBERowSelectorBounds();
    }

    public Point getLocation()
    {
        Rectangle bounds = getBounds();
        return bounds != null ? bounds.getLocation() : null;
    }

    public Point getLocationOnScreen()
    {
        // The bounds are relative to the grid, so a grid at (100, 200) with selector bounds at (0,
        // 40) gives (100, 240) on screen; the result is null while the grid is hidden or the
        // bounds are missing.
        return AccessibleJGridCell.toScreen(accessibleJGrid, getLocation());
    }

    public Dimension getSize()
    {
        Rectangle bounds = getBounds();
        return bounds != null ? bounds.getSize() : null;
    }

    public boolean isShowing()
    {
        Rectangle bounds = getBounds();
        // Null bounds and bounds with zero width or height both count as not showing.
        return accessibleJGrid.isShowing() && bounds != null && !bounds.isEmpty();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Equality rests only on the grid, so two selectors made for the same grid are equal.
        return Objects.equals(accessibleJGrid, ((AccessibleJGridQBERowSelector) o).accessibleJGrid);
    }
}
